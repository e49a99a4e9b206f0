/*
 * Reports whether a pull may start, judged from the list's scroll position. Two flags set from
 * outside gate the checks. While a flag is false, the matching query returns false wherever the
 * list is scrolled.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView，两者默认关闭，用 setPullDown/setPullUp 打开
 */
public class PullableListView extends ListView implements Pullable {
    private boolean pullDown;
    private boolean pullUp;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public void setPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }

    /** 列表为空或已滑到顶 */
    @Override
    public boolean canPullDown() {
        if (!pullDown)
            return false;
        // With no adapter items or no laid-out rows there is nothing to measure, so an enabled
        // pull is allowed.
        if (getCount() == 0 || getChildCount() == 0)
            return true;
        // The list is at the top only when row 0 is visible and its top edge sits at or below the
        // top padding, so it is not partly scrolled out.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    /** 列表为空或已滑到底 */
    @Override
    public boolean canPullUp() {
        if (!pullUp)
            return false;
        if (getCount() == 0 || getChildCount() == 0)
            return true;
        View last = getChildAt(getChildCount() - 1);
        // Mirror of the top check: the last adapter item must be visible and its bottom must fit
        // inside the bottom padding.
        return getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
