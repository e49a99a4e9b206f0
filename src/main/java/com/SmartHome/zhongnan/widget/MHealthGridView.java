/*
 * Measures to full content height like MGridView and, after the children are drawn, strokes a
 * semi-transparent white 1px outline around each child cell. The outlines use the children's own
 * bounds, so they follow whatever column width and spacing the grid is given.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 健康数据表格：显示全部行，并在每个格子四周画表格线
 */
public class MHealthGridView extends GridView {
    private Paint linePaint = new Paint();

    public MHealthGridView(Context context) {
        // Delegates to the two-argument constructor so the paint is set up in one place.
        this(context, null);
    }

    public MHealthGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x99 is 153 out of 255, about 60% opaque white.
        linePaint.setColor(0x99FFFFFF);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MGridView.expandSpec(heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the lines after the children so they appear on top of the cell content.
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // Child bounds are in this view's coordinates, which match the canvas passed to
            // dispatchDraw.
            float l = cell.getLeft(), t = cell.getTop(), r = cell.getRight(), b = cell.getBottom();
            canvas.drawLine(l, t, r, t, linePaint);
            canvas.drawLine(l, b, r, b, linePaint);
            canvas.drawLine(l, t, l, b, linePaint);
            canvas.drawLine(r, t, r, b, linePaint);
        }
    }
}
