/*
 * Draws a dial whose tick ring runs 270° clockwise from the lower left and turns the finger's
 * angle into a whole temperature within minTemp..maxTemp. The range, angleRate and temp fields are
 * shared state: the setters clamp them and redraw, and onDraw derives tick counts from them.
 * onTouchEvent maps each down or move to a temperature and calls setTemp, notifying the change
 * listener only when the value differs. The changed flag, reset on each down, decides whether the
 * release fires the completion listener.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 空调遥控的温度表盘：270° 的刻度环，已到达的刻度高亮，中间显示温度和模式。
 * 手指绕表盘转动改变温度，转动中回调 OnTempChangeListener，改过温度时松手回调 OnTempChangeCompleteListener。
 * addTemp/duceTemp/setTemp 只改显示，不回调。
 */
public class TempControlView extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnTempChangeListener {
        void change(int temp);
    }

    public interface OnTempChangeCompleteListener {
        void changeComplete(int temp);
    }

    /**
     * The defaults give a range of 16 to 30, which is 14 degrees across the sweep.
     */
    private int minTemp = 16, maxTemp = 30, temp = 16;
    // 每一度对应的刻度格数
    private int angleRate = 1;
    private String statu = "";
    private OnTempChangeListener onTempChangeListener;
    private OnTempChangeCompleteListener onTempChangeCompleteListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 这次触摸是否改过温度
    private boolean changed;

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setAngleRate(int angleRate) {
        this.angleRate = Math.max(1, angleRate);
        invalidate();
    }

    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        // Forces max to be at least min + 1, so the tick count in onDraw is never zero; the
        // current value is then clamped into the new range.
        this.maxTemp = Math.max(minTemp + 1, maxTemp);
        setTemp(temp);
    }

    public void setTemp(int temp) {
        // Out-of-range values go to the nearest end, so addTemp at maxTemp leaves the value
        // unchanged.
        this.temp = Math.max(minTemp, Math.min(maxTemp, temp));
        invalidate();
    }

    public void addTemp() {
        setTemp(temp + 1);
    }

    public void duceTemp() {
        setTemp(temp - 1);
    }

    /** 表盘中间温度下面的模式文字 */
    public void setStatu(String statu) {
        this.statu = statu;
        invalidate();
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.onTempChangeListener = listener;
    }

    public void setOnTempChangeCompleteListener(OnTempChangeCompleteListener listener) {
        this.onTempChangeCompleteListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MAlertDialog.dp(getContext(), 240);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        // With a range of 16 to 30 and angleRate 2, there are 28 ticks, and a temp of 20 reaches
        // tick 8.
        int ticks = (maxTemp - minTemp) * angleRate;
        int reached = (temp - minTemp) * angleRate;
        paint.setStrokeWidth(radius / 40);
        for (int i = 0; i <= ticks; i++) {
            // Ticks are spread evenly from 135° to 405°; canvas angles grow clockwise because y
            // points down, which leaves the gap at the bottom.
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / ticks);
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            // Ticks on whole degrees start further in, so they look longer than the ticks in
            // between.
            float inner = radius * (i % angleRate == 0 ? 0.78f : 0.84f);
            // Every tick up to and including the current one is highlighted.
            paint.setColor(i <= reached ? 0xFFFF9A2E : 0xFFCCCCCC);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + radius * cos, cy + radius * sin, paint);
        }
        // 当前温度处的指示点
        double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * reached / ticks);
        paint.setColor(MAlertDialog.COLOR_ACCENT);
        canvas.drawCircle(cx + radius * 0.68f * (float) Math.cos(a), cy + radius * 0.68f * (float) Math.sin(a),
                radius / 18, paint);
        paint.setColor(0xFF333333);
        paint.setTextSize(radius * 0.4f);
        canvas.drawText(temp + "°C", cx, cy + radius * 0.12f, paint);
        paint.setTextSize(radius * 0.13f);
        paint.setColor(0xFF666666);
        // setStatu accepts null; the mode line is then skipped.
        if (statu != null)
            canvas.drawText(statu, cx, cy + radius * 0.4f, paint);
        paint.setTextSize(radius * 0.11f);
        canvas.drawText(String.valueOf(minTemp), cx - radius * 0.5f, cy + radius * 0.85f, paint);
        canvas.drawText(String.valueOf(maxTemp), cx + radius * 0.5f, cy + radius * 0.85f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Each new gesture starts as unchanged, so a tap that lands on the current value fires no
        // completion.
        if (action == MotionEvent.ACTION_DOWN)
            changed = false;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over the drag.
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            // 手指相对圆心的角度，换算到表盘起点之后的角度
            float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                    event.getX() - getWidth() / 2f));
            // The double modulo turns a possibly negative angle into 0..360, measured from the
            // dial start. E.g. a finger straight up is −90°, which gives (−225 % 360 + 360) % 360
            // = 135, the middle of the sweep.
            angle = ((angle - START_ANGLE) % 360 + 360) % 360;
            // Angles past 270 lie in the bottom gap: those up to 315 snap to the maximum end and
            // those above it to the minimum. Straight down gives 315 and so the maximum.
            if (angle > SWEEP_ANGLE) {
                // 落在底部缺口里时就近取两端
                angle = angle > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
            }
            // Rounds to the nearest whole degree; with a range of 16 to 30, an angle of 135 gives
            // 16 + round(7) = 23. angleRate affects only drawing, not touch resolution.
            int newTemp = minTemp + Math.round(angle / SWEEP_ANGLE * (maxTemp - minTemp));
            if (newTemp != temp) {
                setTemp(newTemp);
                changed = true;
                if (onTempChangeListener != null)
                    onTempChangeListener.change(temp);
            }
        } else if (action == MotionEvent.ACTION_UP && changed) {
            if (onTempChangeCompleteListener != null)
                onTempChangeCompleteListener.changeComplete(temp);
        }
        return true;
    }
}
