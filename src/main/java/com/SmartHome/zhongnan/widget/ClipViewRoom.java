/*
 * Uses the same crop frame as ClipView, but with the height half the width.
 */
package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 房间图片的取景框，宽是高的两倍
 */
public class ClipViewRoom extends ClipView {

    public ClipViewRoom(Context context) {
        super(context);
    }

    public ClipViewRoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float frameRatio() {
        return 0.5f;
    }
}
