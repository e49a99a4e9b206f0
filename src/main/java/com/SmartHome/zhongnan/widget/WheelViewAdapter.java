/*
 * Row count and per-row text that a wheel picker reads while drawing.
 */
package com.SmartHome.zhongnan.widget;

/**
 * WheelView 的数据：项数和每一项显示的文字
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
