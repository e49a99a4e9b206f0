/*
 * Maps chart x-axis values to labels in a list by rounding to the nearest index; for example, 2.6
 * shows entry 3. A null list or an index out of range gives an empty label.
 */
package com.SmartHome.zhongnan.widget;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * 健康曲线 x 轴的标签：x 值是记录序号，显示该记录的时间
 */
public class MyXFormatter implements IAxisValueFormatter {
    private List<String> values;

    public MyXFormatter(List<String> values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (values == null || index < 0 || index >= values.size())
            return "";
        return values.get(index);
    }
}
