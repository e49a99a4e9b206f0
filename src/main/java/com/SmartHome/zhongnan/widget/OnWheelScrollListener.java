/*
 * Callback pair for when a wheel starts and stops scrolling.
 */
package com.SmartHome.zhongnan.widget;

/**
 * WheelView 开始滚动和停稳时回调
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
