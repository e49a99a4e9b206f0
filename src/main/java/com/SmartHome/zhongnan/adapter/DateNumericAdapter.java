package com.SmartHome.zhongnan.adapter;

import android.content.Context;

import com.SmartHome.zhongnan.widget.WheelViewAdapter;

import java.util.Locale;

/**
 * 日期/时间滚轮的数字适配器
 * Item i shows minValue + i, at least two digits wide, e.g. (1, 12) gives "01" to "12" and
 * (2015, 2100) gives "2015" to "2100".
 */
public class DateNumericAdapter implements WheelViewAdapter {

    private final int minValue;
    private final int maxValue;

    public DateNumericAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.format(Locale.US, "%02d", minValue + index);
    }
}
