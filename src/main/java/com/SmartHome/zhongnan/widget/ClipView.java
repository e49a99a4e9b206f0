/*
 * Darkens the whole view with a translucent mask except for a centred frame, and outlines that
 * frame in white. getClipRect computes the frame from the view size and frameRatio, and onDraw
 * draws from that same rect, so the visible hole always matches what getClipRect returns.
 * Subclasses change only frameRatio.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪图片时盖在图片上的取景框：中间方框透明，四周压暗。
 * 应与图片 ImageView 同大小同位置，getClipRect 就是图片视图里要裁的区域。
 */
public class ClipView extends View {
    private Paint maskPaint = new Paint();
    private Paint borderPaint = new Paint();

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(MAlertDialog.dp(context, 1));
    }

    /** 取景框的高宽比 */
    protected float frameRatio() {
        return 1f;
    }

    public Rect getClipRect() {
        int w = getWidth(), h = getHeight();
        // The frame takes 85% of the largest box with the given height-to-width ratio that fits.
        // Example: a 1000x800 view with ratio 1 gives min(1000, 800) * 0.85 = 680, so the frame
        // sits at left 160, top 60.
        int frameW = (int) (Math.min(w, h / frameRatio()) * 0.85f);
        int frameH = (int) (frameW * frameRatio());
        int left = (w - frameW) / 2, top = (h - frameH) / 2;
        return new Rect(left, top, left + frameW, top + frameH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getClipRect();
        int w = getWidth(), h = getHeight();
        // Four strips cover the areas above, below, left and right of the frame, leaving the frame
        // itself uncovered.
        canvas.drawRect(0, 0, w, r.top, maskPaint);
        canvas.drawRect(0, r.bottom, w, h, maskPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, maskPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, maskPaint);
        canvas.drawRect(r, borderPaint);
    }
}
