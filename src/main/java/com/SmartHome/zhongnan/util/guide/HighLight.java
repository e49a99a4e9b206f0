package com.SmartHome.zhongnan.util.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页高亮
 * Lays a dark mask over the activity's content with holes around the given views, an optional
 * border around each hole and a tip layout per view placed by its OnPosCallback. A tap dismisses
 * the mask and runs the OnClickCallback: anywhere when clickAll is set, otherwise only inside a
 * highlighted view.
 * Usage: new HighLight(activity).addHighLight(R.id.x, R.layout.tip, callback).show();
 */
public class HighLight {

    public enum MyShape {
        RECTANGULAR, CIRCULAR
    }

    //边框线型
    public enum MyType {
        FULL_LINE, DASH_LINE
    }

    public interface OnClickCallback {
        void onClick();
    }

    /**
     * rectF is the highlighted view in the mask's coordinates; rightMargin and bottomMargin are its
     * distances from the mask's right and bottom edges. Set the fields of marginInfo to place the
     * tip layout.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /**
     * Margins of the tip layout inside the mask. A field left unset does not count: the tip is
     * placed from the right edge only when rightMargin is set and leftMargin is not, and from the
     * bottom only when bottomMargin is set and topMargin is not.
     */
    public static class MarginInfo {
        public float topMargin = Float.NaN;
        public float leftMargin = Float.NaN;
        public float rightMargin = Float.NaN;
        public float bottomMargin = Float.NaN;
    }

    private static class ViewPosInfo {
        int viewId;
        int decorLayoutId;
        OnPosCallback onPosCallback;
        MyShape shape;
        RectF rectF;
    }

    private static final int MASK_COLOR = 0xAA000000;

    private Context context;
    private boolean intercept = true;
    private boolean shadow = true;
    private boolean needBorder;
    private boolean clickAll = true;
    private MyType borderType = MyType.FULL_LINE;
    private OnClickCallback onClickCallback;
    private List<ViewPosInfo> viewPosInfos = new ArrayList<>();
    private HighLightView highLightView;
    private ViewGroup anchor;

    public HighLight(Context context) {
        this.context = context;
    }

    //是否拦截遮罩下的点击
    public HighLight setIntercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    //高亮区域边缘是否带模糊阴影
    public HighLight setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public HighLight setIsNeedBorder(boolean needBorder) {
        this.needBorder = needBorder;
        return this;
    }

    //true: 点击任意位置关闭 false: 只有点击高亮区域才关闭
    public HighLight setIsClickAll(boolean clickAll) {
        this.clickAll = clickAll;
        return this;
    }

    public HighLight setMyBroderType(MyType type) {
        this.borderType = type;
        return this;
    }

    public HighLight setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback) {
        return addHighLight(viewId, decorLayoutId, onPosCallback, MyShape.RECTANGULAR);
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, MyShape shape) {
        ViewPosInfo info = new ViewPosInfo();
        info.viewId = viewId;
        info.decorLayoutId = decorLayoutId;
        info.onPosCallback = onPosCallback;
        info.shape = shape;
        viewPosInfos.add(info);
        return this;
    }

    /**
     * Shows the mask over the activity's content. If the content is not laid out yet (e.g. called
     * from onCreate), it is shown after the first layout pass.
     */
    public void show() {
        if (highLightView != null || !(context instanceof Activity)) {
            return;
        }
        anchor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (anchor == null) {
            return;
        }
        if (anchor.getWidth() > 0) {
            attach();
        } else {
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (anchor.getWidth() <= 0) {
                        return;
                    }
                    anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    attach();
                }
            });
        }
    }

    private void attach() {
        if (highLightView != null) {
            return;
        }
        highLightView = new HighLightView(context);
        int[] anchorLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ViewPosInfo info : viewPosInfos) {
            View view = anchor.findViewById(info.viewId);
            if (view == null) {
                // The view is not on screen; nothing to highlight for it.
                continue;
            }
            int[] viewLoc = new int[2];
            view.getLocationInWindow(viewLoc);
            float left = viewLoc[0] - anchorLoc[0];
            float top = viewLoc[1] - anchorLoc[1];
            info.rectF = new RectF(left, top, left + view.getWidth(), top + view.getHeight());

            MarginInfo marginInfo = new MarginInfo();
            if (info.onPosCallback != null) {
                info.onPosCallback.getPos(anchor.getWidth() - info.rectF.right,
                        anchor.getHeight() - info.rectF.bottom, info.rectF, marginInfo);
            }
            View tip = inflater.inflate(info.decorLayoutId, highLightView, false);
            highLightView.addView(tip, getTipParams(tip, marginInfo));
        }
        anchor.addView(highLightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FrameLayout.LayoutParams getTipParams(View tip, MarginInfo marginInfo) {
        ViewGroup.LayoutParams lp = tip.getLayoutParams();
        FrameLayout.LayoutParams params = lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(lp.width, lp.height);
        int gravity;
        if (Float.isNaN(marginInfo.leftMargin) && !Float.isNaN(marginInfo.rightMargin)) {
            gravity = Gravity.RIGHT;
            params.rightMargin = (int) marginInfo.rightMargin;
        } else {
            gravity = Gravity.LEFT;
            params.leftMargin = (int) value(marginInfo.leftMargin);
        }
        if (Float.isNaN(marginInfo.topMargin) && !Float.isNaN(marginInfo.bottomMargin)) {
            gravity |= Gravity.BOTTOM;
            params.bottomMargin = (int) marginInfo.bottomMargin;
        } else {
            gravity |= Gravity.TOP;
            params.topMargin = (int) value(marginInfo.topMargin);
        }
        params.gravity = gravity;
        return params;
    }

    private static float value(float margin) {
        return Float.isNaN(margin) ? 0 : margin;
    }

    //关闭引导
    private void remove() {
        if (highLightView != null && anchor != null) {
            anchor.removeView(highLightView);
        }
        highLightView = null;
    }

    private boolean isInHighLight(float x, float y) {
        for (ViewPosInfo info : viewPosInfos) {
            if (info.rectF != null && info.rectF.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    private void dismiss() {
        remove();
        if (onClickCallback != null) {
            onClickCallback.onClick();
        }
    }

    /**
     * The mask itself: drawn under its tip children, with a cleared hole per highlighted view.
     */
    private class HighLightView extends FrameLayout {
        private final float padding;
        private Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HighLightView(Context context) {
            super(context);
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            padding = 4 * density;
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (shadow) {
                // The blur filter is only drawn in software.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                erasePaint.setMaskFilter(new BlurMaskFilter(8 * density, BlurMaskFilter.Blur.SOLID));
            }
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(2 * density);
            if (borderType == MyType.DASH_LINE) {
                borderPaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(MASK_COLOR);
            for (ViewPosInfo info : viewPosInfos) {
                if (info.rectF != null) {
                    drawShape(canvas, info, erasePaint);
                }
            }
            canvas.restoreToCount(count);
            if (needBorder) {
                for (ViewPosInfo info : viewPosInfos) {
                    if (info.rectF != null) {
                        drawShape(canvas, info, borderPaint);
                    }
                }
            }
        }

        private void drawShape(Canvas canvas, ViewPosInfo info, Paint paint) {
            RectF r = info.rectF;
            if (info.shape == MyShape.CIRCULAR) {
                float radius = Math.max(r.width(), r.height()) / 2 + padding;
                canvas.drawCircle(r.centerX(), r.centerY(), radius, paint);
            } else {
                RectF rect = new RectF(r.left - padding, r.top - padding, r.right + padding, r.bottom + padding);
                canvas.drawRoundRect(rect, padding, padding, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (intercept) {
                // Every touch is eaten; the tap that lifts on a valid spot closes the guide.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (clickAll || isInHighLight(event.getX(), event.getY()))) {
                    dismiss();
                }
                return true;
            }
            // Not intercepting: the touch also reaches the views below.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (clickAll || isInHighLight(event.getX(), event.getY()))) {
                dismiss();
            }
            return false;
        }
    }
}
