/*
 * Each query answers, at the moment it is asked, whether that pull may start.
 */
package com.SmartHome.zhongnan.widget;

/**
 * PullToRefreshLayout 里的内容视图实现它，告诉布局现在能否下拉或上拉
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
