/*
 * A GridView that asks for its full content height when the parent gives no height limit, so every
 * row is laid out instead of scrolling inside the grid. MHealthGridView reuses the same
 * measure-spec rewrite.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里也能显示全部行的 GridView
 */
public class MGridView extends GridView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, expandSpec(heightMeasureSpec));
    }

    /** 高度不受限时（在 ScrollView 里）改为按全部内容计算高度 */
    static int expandSpec(int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            return MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Exact or bounded heights are passed through unchanged.
        return heightMeasureSpec;
    }
}
