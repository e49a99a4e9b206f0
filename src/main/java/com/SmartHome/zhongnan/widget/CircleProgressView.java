/*
 * Draws a grey ring, an accent arc proportional to mCurrent starting at the top, and the
 * percentage centred inside. setmCurrent clamps its input to 0..100 and requests a redraw. The
 * preferred size is 100dp each way, adjusted by the parent's measure spec.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度，mCurrent 为 0-100，中间显示百分比
 */
public class CircleProgressView extends View {
    private int mCurrent;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public void setmCurrent(int current) {
        // Example: 150 becomes 100 and -5 becomes 0.
        mCurrent = Math.max(0, Math.min(100, current));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the 100dp unless the spec is EXACTLY, or AT_MOST with a smaller limit.
        int size = MAlertDialog.dp(getContext(), 100);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is an eighth of the smaller half-size. The radius is pulled in by one full
        // stroke so the stroke, which is centred on the path, stays inside. Example: a 200px
        // square gives a stroke of 12.5 and a radius of 87.5, so the outer edge sits at 93.75.
        float stroke = Math.min(cx, cy) / 8;
        float radius = Math.min(cx, cy) - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(MAlertDialog.COLOR_ACCENT);
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise. Example: 25
        // sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * mCurrent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        // Moving the baseline by -(ascent+descent)/2 centres the text's glyph box on cy.
        canvas.drawText(mCurrent + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
