/*
 * Draws three stroked sine curves across the view and animates them by advancing a shared phase.
 * startAni posts a frame runnable that adds to the phase, redraws and reposts itself while running
 * is set. stopAni, also called on detach from the window, clears the flag and removes the pending
 * runnable, so the loop ends.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音输入时的波浪动效：几条相位不同的正弦线，startAni 开始流动，stopAni 停止
 */
public class SineWave extends View {
    private static final int WAVES = 3;
    private float phase;
    private boolean running;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            phase += 0.15f;
            invalidate();
            // The runnable reposts itself about every 16 ms, and only while the running flag is
            // still set.
            if (running)
                postDelayed(this, 16);
        }
    };

    public SineWave(Context context) {
        this(context, null);
    }

    public SineWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(MAlertDialog.dp(context, 2));
    }

    public void startAni() {
        // The guard keeps a second call from starting a second loop, which would double the phase
        // speed.
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void stopAni() {
        running = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAni();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float cy = getHeight() / 2f;
        for (int k = 0; k < WAVES; k++) {
            // Amplitude shrinks per curve; with cy 50 the curves get 40, 26.7 and 13.3 pixels.
            float amplitude = cy * 0.8f * (WAVES - k) / WAVES;
            paint.setColor(MAlertDialog.COLOR_ACCENT);
            // Alpha drops by 70 per curve (255, 185, 115). It is set after setColor because
            // setColor replaces the alpha.
            paint.setAlpha(255 - k * 70);
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                // 两端收窄成纺锤形
                double fade = Math.sin(Math.PI * x / w);
                // Two full periods span the width. Each curve is shifted by 0.8 rad per index and
                // scaled by the fade envelope.
                float y = (float) (cy + amplitude * fade * Math.sin(2 * Math.PI * 2 * x / w + phase + k * 0.8));
                if (x == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
    }
}
