/*
 * Passes long presses to an outside listener, or, in drag mode, lifts the pressed cell as a bitmap
 * and reorders a DeviceAdapter as the finger passes over other cells. dispatchTouchEvent records
 * every touch position. While a drag is active it consumes all events, calls moveItem whenever the
 * finger enters another cell, and ends the drag on up or cancel. dragPosition and dragBitmap
 * together mark a drag in progress. Drawing skips the cell at dragPosition and paints the bitmap
 * under the finger.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.SmartHome.zhongnan.adapter.DeviceAdapter;

/**
 * 设备格子。平时长按交给 DrageOnItemLongClickListener；
 * changeDrage(true) 后长按拿起格子，拖到别的格子上就和 DeviceAdapter 的顺序一起调整。
 */
public class DragGridView extends GridView {

    public interface DrageOnItemLongClickListener {
        boolean onDrageItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    private DrageOnItemLongClickListener drageOnItemLongClickListener;
    private boolean drageEnable;
    /**
     * INVALID_POSITION means no drag is in progress.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    // 最近一次触摸位置，以及手指在被拖格子里的位置
    private float touchX, touchY, offsetX, offsetY;
    private final Paint dragPaint = new Paint();

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 200 out of 255 makes the lifted cell slightly see-through.
        dragPaint.setAlpha(200);
        // The grid installs its own long-click listener. Setting another one from outside replaces
        // it and turns off dragging, so outside code registers through
        // setDrageOnItemLongClickListener instead.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (drageEnable) {
                    startDrag(view, position);
                    return true;
                }
                // Returns false when no listener is set, leaving the long press unconsumed.
                return drageOnItemLongClickListener != null
                        && drageOnItemLongClickListener.onDrageItemLongClick(parent, view, position, id);
            }
        });
    }

    public void setDrageOnItemLongClickListener(DrageOnItemLongClickListener listener) {
        this.drageOnItemLongClickListener = listener;
    }

    /** 打开或关闭拖动排序 */
    public void changeDrage(boolean enable) {
        drageEnable = enable;
        // Turning drag mode off also ends any drag in progress.
        if (!enable)
            stopDrag();
    }

    /** 放弃拖动结果，恢复原来的顺序 */
    public void restoreDrage() {
        if (getAdapter() instanceof DeviceAdapter)
            ((DeviceAdapter) getAdapter()).restoreItem();
    }

    private void startDrag(View view, int position) {
        dragPosition = position;
        // Each side is at least 1 because createBitmap throws for a zero width or height.
        dragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // touchX and touchY still hold the last dispatched event, the press that led to the long
        // click. The offset is therefore where the finger sits inside the cell.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        // Keeps an enclosing scroll container from taking over the move events.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        dragBitmap = null;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before branching so startDrag and dispatchDraw always see the latest position.
        touchX = ev.getX();
        touchY = ev.getY();
        if (dragPosition == INVALID_POSITION)
            return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: dragging item 2 over item 5 calls moveItem(2, 5) and sets dragPosition
                // to 5, so the hidden cell follows the moved item.
                int to = pointToPosition((int) touchX, (int) touchY);
                if (to != INVALID_POSITION && to != dragPosition && getAdapter() instanceof DeviceAdapter) {
                    ((DeviceAdapter) getAdapter()).moveItem(dragPosition, to);
                    dragPosition = to;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        // While dragging, every event is consumed here and the GridView's own handling never sees
        // it.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed through MGridView.expandSpec before the normal GridView
        // measure.
        super.onMeasure(widthMeasureSpec, MGridView.expandSpec(heightMeasureSpec));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // 被拿起的格子原位置留空
        if (dragBitmap != null && getFirstVisiblePosition() + indexOfChild(child) == dragPosition)
            return false;
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bitmap is drawn after the children so it lies on top, offset so the finger keeps the
        // same spot inside the cell.
        super.dispatchDraw(canvas);
        if (dragBitmap != null)
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
    }
}
