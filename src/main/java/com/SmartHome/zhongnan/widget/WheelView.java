/*
 * Draws a vertical picker of five rows around a centre band and scrolls it by finger or by
 * animation. Position is currentItem plus a pixel offset from the centre line. doScroll is the one
 * place that moves them: it steps currentItem whenever the offset passes half a row and pins at
 * the ends unless cyclic. Drags call doScroll directly. On release, scroll animates the leftover
 * offset and the fling, feeding frame deltas to doScroll and zeroing the offset at the end.
 * Listeners hear one start and one finish per run.
 */
package com.SmartHome.zhongnan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动选择的滚轮，中间一行是当前项。数据来自 WheelViewAdapter，可设为循环。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    /**
     * Kept within 0..count−1 by normalize and setViewAdapter.
     */
    private int currentItem;
    // 当前项偏离中线的像素，向下为正
    private float offset;
    private boolean cyclic;
    /**
     * True between startScrolling and finishScrolling, so each listener hears one start and one
     * finish per run.
     */
    private boolean scrolling;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    /**
     * The finger y of the previous event, so each move scrolls by the distance since the last one.
     */
    private float lastY;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(MAlertDialog.dp(context, 18));
        linePaint.setColor(MAlertDialog.COLOR_ACCENT);
    }

    /** 换数据后当前项超出范围时停在最后一项 */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        int count = getCount();
        if (currentItem >= count)
            currentItem = Math.max(0, count - 1);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Cancels a running animation first so it cannot move the wheel after the jump; setting
        // the index also ends any open scroll run.
        stopAnimation();
        currentItem = normalize(index);
        offset = 0;
        invalidate();
        finishScrolling();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** 用 time 毫秒滚动 itemsToScroll 项，正数向后 */
    public void scroll(int itemsToScroll, int time) {
        startScrolling();
        stopAnimation();
        // The distance first removes the current offset, then moves itemsToScroll rows; going
        // forward moves the content up, so the distance is negative. E.g. offset 10, 40-pixel rows
        // and 2 items give −10 − 80 = −90.
        final float distance = -offset - itemsToScroll * itemHeight();
        animator = ValueAnimator.ofFloat(0, distance);
        animator.setDuration(Math.max(time, 1));
        animator.setInterpolator(new DecelerateInterpolator());
        // The animator yields the total distance so far; the listener passes doScroll only the
        // part since the previous frame, tracked in done.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                doScroll(value - done);
                done = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also triggers onAnimationEnd; this flag stops a cancelled animation from
            // zeroing the offset or finishing the run.
            boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled)
                    return;
                // Snapping the offset to zero covers float rounding and a run that ended pinned at
                // half a row at either end.
                offset = 0;
                invalidate();
                finishScrolling();
            }
        });
        animator.start();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = getCount();
        if (count == 0)
            return 0;
        // Cyclic mode wraps both ways (e.g. −1 with 10 items gives 9); otherwise the index is
        // clamped.
        if (cyclic)
            return (index % count + count) % count;
        return Math.max(0, Math.min(count - 1, index));
    }

    private int itemHeight() {
        // Falls back to a fixed height before layout, while getHeight is still 0.
        int h = getHeight() / VISIBLE_ITEMS;
        return h > 0 ? h : MAlertDialog.dp(getContext(), 40);
    }

    private void stopAnimation() {
        if (animator != null)
            animator.cancel();
        animator = null;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            // Iterates over a copy so that a listener may add listeners during its callback
            // without a ConcurrentModificationException.
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners))
                l.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners))
                l.onScrollingFinished(this);
        }
    }

    /** 内容移动 delta 像素，越过半项时换当前项；不循环时在两端停住 */
    private void doScroll(float delta) {
        int count = getCount();
        if (count == 0)
            return;
        float half = itemHeight() / 2f;
        offset += delta;
        // An offset past half a row means the previous row is nearer the centre, so the offset
        // drops by a full row and the index steps back. E.g. with 40-pixel rows, offset 25 becomes
        // −15. Without cyclic, item 0 pins the offset at +half instead.
        while (offset > half) {
            if (!cyclic && currentItem == 0) {
                offset = half;
                break;
            }
            offset -= 2 * half;
            currentItem = normalize(currentItem - 1);
        }
        // Mirror for moving forward, pinned at −half on the last item.
        while (offset < -half) {
            if (!cyclic && currentItem == count - 1) {
                offset = -half;
                break;
            }
            offset += 2 * half;
            currentItem = normalize(currentItem + 1);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are consumed and ignored.
        if (getCount() == 0)
            return true;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                doScroll(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // 松手时按速度多滚几项，再对齐到整项
                int items = Math.round(-velocityTracker.getYVelocity() / itemHeight() / 4);
                velocityTracker.recycle();
                velocityTracker = null;
                // A touch that neither moved nor left an offset starts no animation, so no scroll
                // events fire.
                if (scrolling || offset != 0)
                    scroll(items, 200 + Math.abs(items) * 50);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(MAlertDialog.dp(getContext(), 60), widthMeasureSpec),
                resolveSize(MAlertDialog.dp(getContext(), 40) * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float cy = getHeight() / 2f;
        canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, linePaint);
        canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, linePaint);
        int count = getCount();
        if (count == 0)
            return;
        // One row beyond each visible edge is drawn (range 3 with five rows), so rows slide in
        // instead of appearing suddenly.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            if (cyclic)
                index = normalize(index);
            else if (index < 0 || index >= count)
                continue;
            float y = cy + i * h + offset;
            // 离中线越远越淡
            float far = Math.min(1f, Math.abs(y - cy) / (h * range));
            textPaint.setColor(0xFF333333);
            textPaint.setAlpha((int) (255 * (1 - far * 0.8f)));
            CharSequence text = adapter.getItemText(index);
            if (text != null)
                canvas.drawText(text.toString(), getWidth() / 2f, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
