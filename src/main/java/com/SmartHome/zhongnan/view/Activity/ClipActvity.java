/*
 * Lets the user place a picture inside a crop frame by dragging with one finger and pinching with
 * two. When imgType is "roomImg" it shows ClipViewRoom instead of ClipView, waits until that frame
 * has been laid out, and only then asks the presenter to set up the source picture. Touch events
 * rewrite the presenter's matrix from a snapshot taken at the start of each gesture and apply it
 * to the image. The OK button has the presenter produce the result for the same imgType.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.presenter.ClipPresenter;
import com.SmartHome.zhongnan.widget.ClipView;
import com.SmartHome.zhongnan.widget.ClipViewRoom;

public class ClipActvity extends BaseActivity implements View.OnTouchListener {
    public ImageView srcPic;
    /**
     * Taken from the side_length extra, 200 when it is absent.
     */
    public int side_length;
    public ClipView clipView;
    public ClipViewRoom clipViewroom;
    public String imgType;
    private Button btn_ok;
    /**
     * Snapshot of the presenter's matrix at the start of a gesture; every move is computed from
     * it, so changes do not pile up event by event.
     */
    private Matrix savedMatrix = new Matrix();
    private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the second finger lands, the divisor for the pinch scale.
     */
    private float oldDist = 1f;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no extras, imgType stays null and the ClipView branch is taken.
        try
        {
            imgType=getIntent().getExtras().getString("imgType");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        setContentView(R.layout.layout_clip);

        setPresenter(new ClipPresenter());
        InitUI();
    }

    @Override
    public ClipPresenter getPresenter() {
        return (ClipPresenter)super.getPresenter();
    }

    private void InitUI() {
        side_length = getIntent().getIntExtra("side_length", 200);

        srcPic = (ImageView) findViewById(R.id.src_pic);
        clipView = (ClipView) findViewById(R.id.clipview);
        clipViewroom=(ClipViewRoom)findViewById(R.id.clipviewroom);
        srcPic.setOnTouchListener(this);
        // The constant comes first, so a null imgType compares false instead of throwing.
        if("roomImg".equals(imgType))
        {
            clipViewroom.setVisibility(View.VISIBLE);
            clipView.setVisibility(View.GONE);
            // Frame sizes are known only after layout; the listener removes itself on its first
            // call so initSrcPic runs exactly once.
            clipViewroom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    clipViewroom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    getPresenter().initSrcPic();
                }
            })  ;
        }else {
            clipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    clipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    getPresenter().initSrcPic();
                }
            });
        }
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().generateUri(imgType);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
            // ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(getPresenter().matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Pinch starts only when the fingers are more than 10 px apart, which keeps a
                    // tiny divisor from producing a huge scale.
                    oldDist = getPresenter().spacing(event);
                    if (oldDist > 10f) {
                        savedMatrix.set(getPresenter().matrix);
                        getPresenter().midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger ends the gesture; moves by the remaining finger are
                    // ignored until a new ACTION_DOWN.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        getPresenter().matrix.set(savedMatrix);
                        // Translates by the total offset from the touch-down point; from (100,100)
                        // to (130,90) the image shifts by (30,-10).
                        getPresenter().matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (mode == ZOOM) {
                        float newDist = getPresenter().spacing(event);
                        if (newDist > 10f) {
                            getPresenter().matrix.set(savedMatrix);
                            // Ratio of current spacing to starting spacing; fingers moving from
                            // 100 px to 150 px apart scale by 1.5 about their midpoint.
                            float scale = newDist / oldDist;
                            getPresenter().matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;

            }
            view.setImageMatrix(getPresenter().matrix);

        // Consuming every event keeps the following move and up events coming to this listener.
        return true;
    }
}
