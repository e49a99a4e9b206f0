/*
 * Paints a hue wheel whose centre fades to white, and turns a touch point into a colour: the angle
 * around the centre sets hue, the distance from it sets saturation, and brightness stays full.
 * onSizeChanged builds the radius and the two shaders that onDraw and onTouchEvent then share.
 * Touch updates the mark and colour fields that onDraw reads. Only a gesture that started inside
 * the circle reports its last colour, on release, to the listener set through getColor.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形取色盘：角度是色相，离圆心越远越饱和。手指在盘内按下、拖动，松手时把选中的颜色交给监听。
 */
public class RainbowPalette extends View {

    public interface onColorLinstern {
        void getcolor(int color);
    }

    private onColorLinstern linstern;
    private Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    /**
     * A negative value means no point has been picked yet, so onDraw skips the mark.
     */
    private float markX = -1, markY = -1;
    /**
     * True only for a gesture whose down event landed inside the circle.
     */
    private boolean picking;
    private int color = Color.WHITE;

    public RainbowPalette(Context context) {
        this(context, null);
    }

    public RainbowPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(MAlertDialog.dp(context, 2));
        markPaint.setColor(Color.WHITE);
    }

    /** 设置取色监听 */
    public void getColor(onColorLinstern linstern) {
        this.linstern = linstern;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MAlertDialog.dp(getContext(), 200);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is 95% of half the shorter side, leaving room at the edge; e.g. a 200×180
        // view gives 90 × 0.95 = 85.5.
        radius = Math.min(w, h) / 2f * 0.95f;
        // Seven stops at 0°, 60° … 300° and (6 × 60) % 360 = 0°, so the last stop is red again and
        // the sweep closes without a seam.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        wheelPaint.setShader(new SweepGradient(w / 2f, h / 2f, hues, null));
        // White at the centre fading to transparent white at the rim lowers the visible saturation
        // toward the middle. Math.max keeps the radius at least 1 for a zero-size view, since
        // RadialGradient rejects a non-positive radius.
        centerPaint.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(1, radius),
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        canvas.drawCircle(cx, cy, radius, centerPaint);
        if (markX >= 0)
            canvas.drawCircle(markX, markY, MAlertDialog.dp(getContext(), 8), markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                picking = distance <= radius;
                // Returning false on a down outside the circle passes the gesture on, and this
                // view receives none of its later events.
                if (!picking)
                    return false;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            // A down inside the circle falls through on purpose, so the first touch already picks
            // a colour and places the mark.
            case MotionEvent.ACTION_MOVE:
                if (picking) {
                    // 超出圆盘时取边上的点
                    float scale = distance > radius ? radius / distance : 1f;
                    markX = getWidth() / 2f + dx * scale;
                    markY = getHeight() / 2f + dy * scale;
                    // atan2 gives −180..180 with y pointing down; adding 360 and taking the
                    // remainder maps it to 0..360. E.g. a point straight above the centre gives
                    // −90 → 270.
                    float hue = ((float) Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
                    // Saturation is distance over radius, capped at 1 for a finger dragged
                    // outside; halfway out gives 0.5.
                    color = Color.HSVToColor(new float[]{hue, Math.min(1f, distance / radius), 1f});
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that began inside the circle reports on release; a cancel clears
                // the flag without reporting.
                if (picking && linstern != null)
                    linstern.getcolor(color);
                picking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                picking = false;
                break;
        }
        return true;
    }
}
