// Stand-in for the P2P camera SDK's P2PView: the view a camera stream is shown in; not the vendor's code.
package com.p2p.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.p2p.core.pano.Decoder;

/**
 * Black until frames come. In half screen an unconstrained height follows the stream's aspect
 * ratio (Decoder's frame size); full screen fills what the layout gives.
 */
public class P2PView extends View {
    private boolean full;

    public P2PView(Context context) {
        this(context, null);
    }

    public P2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void fullScreen() {
        full = true;
        requestLayout();
    }

    public void halfScreen() {
        full = false;
        requestLayout();
    }

    /** The view is ready: the session's stream starts. */
    public void sendStartBrod() {
        MediaPlayer.getInstance().play();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Decoder decoder = Decoder.getInstance();
        if (!full && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && decoder.getWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * decoder.getHeight() / decoder.getWidth());
        }
    }
}
