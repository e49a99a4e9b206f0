/*
 * Lays 27 index labels evenly down the view's height and maps a touch's vertical position to one
 * of them. Every touch event, including the release, goes to the listener with the label under the
 * finger. The choose field holds the pressed row so that onDraw can highlight it and tint the
 * background until the finger lifts or the gesture is cancelled.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表旁边的 A-Z 索引条，按住或滑过时把当前字母连同触摸事件交给监听；# 表示其他
 */
public class SlideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String s);
    }

    private OnTouchLetterChangeListenner listenner;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is the index of the highlighted row, or −1 when nothing is pressed.
     */
    private int choose = -1;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(MAlertDialog.dp(context, 12));
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(MAlertDialog.dp(getContext(), 24), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (choose >= 0)
            canvas.drawColor(0x22000000);
        // Each label gets an equal slot of the current height, so the bar stretches to whatever
        // height the layout gives it.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? MAlertDialog.COLOR_ACCENT : 0xFF666666);
            // Centres the text baseline vertically in its slot; ascent is negative, so subtracting
            // it moves the baseline down.
            float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The row comes from the touch y; e.g. y 150 on a 270-pixel bar gives 150 / 270 × 27 = 15,
        // which is "P". Clamping maps drags above or below the bar to the first or last row.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        int action = event.getActionMasked();
        // The highlight clears on up or cancel, but the listener still receives that event
        // together with the letter under the finger.
        choose = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -1 : index;
        if (listenner != null)
            listenner.onTouchLetterChange(event, LETTERS[index]);
        invalidate();
        return true;
    }
}
