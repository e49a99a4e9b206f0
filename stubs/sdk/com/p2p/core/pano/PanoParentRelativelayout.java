// Stand-in for the P2P camera SDK's PanoParentRelativelayout: the plain layout around a panorama view; not the vendor's code.
package com.p2p.core.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PanoParentRelativelayout extends RelativeLayout {

    public PanoParentRelativelayout(Context context) {
        super(context);
    }

    public PanoParentRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
