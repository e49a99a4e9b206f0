/*
 * Stacks a header tip, the content child and a footer tip, and shifts all three by the current
 * pull distance. dispatchTouchEvent turns finger movement into pullDownY or pullUpY through a
 * small state machine, asking the Pullable child whether a pull may start. On release past the
 * threshold it starts a refresh or load and calls the listener. The springBack runnable moves the
 * offsets toward their resting positions in steps every 10ms, relaying out each step. The finish
 * methods switch to DONE so that springBack only collapses the view after the result text has
 * shown.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局。XML 里只放一个实现了 Pullable 的子视图（如 PullableListView），
 * 头部和底部的提示在代码里加。松手超过提示高度时回调监听，
 * 加载完后调用 refreshFinish/loadmoreFinish 显示结果，一秒后收回。
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * INIT is idle; the RELEASE states are reached by pulling past tipHeight; REFRESHING and
     * LOADING last while the listener works; DONE lasts while the result text shows.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /** 手指移动距离与视图移动距离之比 */
    private static final float RATIO = 2f;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    /**
     * Shared by touch handling, finish and springBack; each of them reads it to decide where the
     * offsets should go.
     */
    private int state = INIT;
    // 下拉距离（>=0）和上拉距离（<=0）
    private float pullDownY, pullUpY;
    /**
     * Updated on every move, so dy is always the change since the previous event.
     */
    private float lastY;
    private boolean touching;
    // 多指按下或抬起后跳过一次移动，防止跳动
    private boolean skipMove;
    private TextView headView, footView;
    /**
     * Serves as both the measured height of each tip and the pull distance needed to arm a refresh
     * or load.
     */
    private int tipHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 把头部或底部一步步收回到该停的位置 */
    private final Runnable springBack = new Runnable() {
        @Override
        public void run() {
            // The header rests fully shown at tipHeight while refreshing if it was pulled out, and
            // otherwise at 0; the footer rests at -tipHeight while loading in the same way.
            float downTarget = state == REFRESHING && pullDownY > 0 ? tipHeight : 0;
            float upTarget = state == LOADING && pullUpY < 0 ? -tipHeight : 0;
            pullDownY = approach(pullDownY, downTarget);
            pullUpY = approach(pullUpY, upTarget);
            requestLayout();
            // Reposts every 10ms until both offsets reach their targets; once both are 0 and no
            // work is running, returning to INIT also replaces the DONE result text.
            if (pullDownY != downTarget || pullUpY != upTarget) {
                handler.postDelayed(this, 10);
            } else if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
                changeState(INIT);
            }
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp, so at density 3 a pull of more than 180px arms the action.
        tipHeight = MAlertDialog.dp(context, 60);
        headView = newTipView(context);
        footView = newTipView(context);
    }

    private static TextView newTipView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(0xFF999999);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the layout is inflated from XML, so a layout built in code gets no tips;
        // the header goes before the inflated child and the footer after it.
        addView(headView, 0);
        addView(footView);
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 刷新结束，result 为 SUCCEED 或 FAIL；正在加载更多时同样结束加载 */
    public void refreshFinish(int result) {
        finish(result);
    }

    /** 加载更多结束，result 为 SUCCEED 或 FAIL */
    public void loadmoreFinish(int result) {
        finish(result);
    }

    /** 页面销毁时清掉还没执行的收回动作 */
    public void clearHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    private void finish(int result) {
        // Outside REFRESHING or LOADING the call is ignored; for example, a second finish call
        // after DONE does nothing.
        if (state == REFRESHING) {
            changeState(DONE);
            headView.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
        } else if (state == LOADING) {
            changeState(DONE);
            footView.setText(result == SUCCEED ? "加载成功" : "加载失败");
        } else {
            return;
        }
        // Cancels any queued springBack first, so a zero-delay one queued at release cannot
        // collapse the view before the result has shown for a second.
        handler.removeCallbacks(springBack);
        handler.postDelayed(springBack, 1000);
    }

    private void changeState(int newState) {
        state = newState;
        // DONE has no case here because finish writes the result text straight after the state
        // change.
        switch (newState) {
            case INIT:
                headView.setText("下拉刷新");
                footView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("释放立即加载");
                break;
            case LOADING:
                footView.setText("正在加载...");
                break;
        }
    }

    private boolean canPull(boolean down) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the first Pullable child is asked; if there is none, no pull can start.
            if (child instanceof Pullable)
                return down ? ((Pullable) child).canPullDown() : ((Pullable) child).canPullUp();
        }
        return false;
    }

    private static float approach(float value, float target) {
        float diff = Math.abs(value - target);
        // Moves a quarter of the remaining distance but at least 4px per step: from 100 toward 0
        // it goes 75, 56.25, 42.19 and so on, and it snaps to the target once the gap is no more
        // than one step.
        float step = Math.max(diff / 4, 4);
        if (diff <= step)
            return target;
        return value > target ? value - step : value + step;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                touching = true;
                skipMove = false;
                // The finger takes over from the current offset, stopping any spring in progress.
                handler.removeCallbacks(springBack);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                skipMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halves the finger movement: a 30px move gives 15px.
                float dy = (ev.getY() - lastY) / RATIO;
                // lastY is updated even on a skipped move, so the next delta is measured from the
                // new pointer position.
                lastY = ev.getY();
                if (skipMove) {
                    skipMove = false;
                    break;
                }
                // An open header keeps taking movement in either direction. A new downward pull
                // needs the footer closed, no load or result showing, and the child's permission.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && state != DONE && canPull(true))) {
                    // Keeps the header offset between 0 and this view's measured height.
                    pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
                    // Labels change only in the INIT and RELEASE states; dragging during a refresh
                    // moves the view but leaves the state alone.
                    if (state == INIT || state == RELEASE_TO_REFRESH)
                        changeState(pullDownY > tipHeight ? RELEASE_TO_REFRESH : INIT);
                } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && state != DONE && canPull(false))) {
                    // Mirror of the header branch for the footer, clamped between minus the
                    // measured height and 0.
                    pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
                    if (state == INIT || state == RELEASE_TO_LOAD)
                        changeState(-pullUpY > tipHeight ? RELEASE_TO_LOAD : INIT);
                }
                if (pullDownY > 0 || pullUpY < 0) {
                    requestLayout();
                    // 拉动时列表不再响应点击和长按
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // ACTION_CANCEL is handled like a release, so a cancelled gesture that is past the
                // threshold still starts the refresh or load.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (listener != null)
                        listener.onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (listener != null)
                        listener.onLoadMore(this);
                }
                // 监听里可能已经 finish，这时结果提示先留一秒
                handler.removeCallbacks(springBack);
                // With no delay, the spring starts at once: to tipHeight while refreshing, to
                // -tipHeight while loading, or to 0 otherwise.
                handler.postDelayed(springBack, state == DONE ? 1000 : 0);
                break;
        }
        // Always passes the event to the children and reports it handled, so this layout receives
        // the rest of the gesture even if no child consumed the down event.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the parent's sizes as given, whatever the measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean tip = child == headView || child == footView;
            // Each tip gets exactly tipHeight, while the content child gets the full height of the
            // layout.
            child.measure(ws, MeasureSpec.makeMeasureSpec(tip ? tipHeight : height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The move logic keeps at most one of the two offsets non-zero, so their sum is the single
        // shift applied to every child.
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView) {
                // The header sits just above the content: hidden at offset 0 and fully visible at
                // offset tipHeight.
                child.layout(0, offset - tipHeight, width, offset);
            } else if (child == footView) {
                // The footer sits just below the content and comes into view as the offset goes
                // negative.
                child.layout(0, offset + height, width, offset + height + tipHeight);
            } else {
                // The content child moves by the same offset as the tips.
                child.layout(0, offset, width, offset + height);
            }
        }
    }
}
