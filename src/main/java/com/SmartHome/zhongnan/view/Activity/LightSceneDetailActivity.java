/*
 * Shows a scene picture stretched to the screen and turns a touch on it into a colour for the
 * current light group. startSceneDetail passes the picture index as the position extra, and
 * onCreate reads it with 0 as default. initView decodes that raw resource from LightSceneModel's
 * picture list at reduced size, scales it to the display and installs a touch listener that reads
 * the pixel under the finger. The bitmap is recycled in onDestroy.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.LightSceneModel;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.LightManager;
import com.antheroiot.mesh.IotApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * 灯光情景
 */

public class LightSceneDetailActivity extends Activity {

    private ImageView light_detail;
	private Bitmap mBitmap;
    private int position ;
    private int screenWidth; // 屏幕宽（像素）
    private int screenHight; // 屏幕高（像素）
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_detail);
        ActivityManager.getActivityManager().addActivity(this);
        position = getIntent().getIntExtra("position",0);
        initView();
    }

    public void initView(){
        light_detail = (ImageView) findViewById(R.id.light_detail);
        WindowManager wm ;
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The bitmap is stretched to exactly this size, so view coordinates can index the bitmap
        // directly when the view shows it unscaled from its top-left corner.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHight = wm.getDefaultDisplay().getHeight();


        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes one pixel in four along each axis, so a 2000×1200 image loads as 500×300, using
        // one sixteenth of the memory before it is scaled up.
        opts.inSampleSize = 4;
		InputStream is = this.getResources().openRawResource(new LightSceneModel().getPiclist()[position]);
		try {
			mBitmap = BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        mBitmap = resizeBitmap(mBitmap, screenWidth, screenHight);
        light_detail.setImageBitmap(mBitmap);
		light_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y= (int) event.getY();
				// Points outside the bitmap are skipped; every event type inside it, moves
				// included, sends a colour, and each event is consumed.
				if(!(x < 0 || x >= mBitmap.getWidth() || y < 0 || y >= mBitmap.getHeight())) {
					int pixel = mBitmap.getPixel(x, y);
					// The ARGB pixel value goes straight to the group held by LightManager.
					IotApplication.getInstance().setColor(LightManager.getLightManager().getGroupId(), pixel, null);//更改灯组颜色
				}
				return true;
			}
		});
    }


	/**
	 * 缩放Bitmap图片
	 * @param bmp 源图
	 * @param newWidth 宽缩放值
	 * @param newHeight 高缩放值
	 */
	public Bitmap resizeBitmap(Bitmap bmp, int newWidth, int newHeight) {
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			float wScale = (float) ((float) newWidth / width);
			float hScale = (float) ((float) newHeight / height);
			Matrix matrix = new Matrix();
			matrix.postScale(wScale, hScale);
			bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
			return bmp;
		}
		return null;

	}

    public static void startSceneDetail(Context context, int position) {
        Intent intent = new Intent(context, LightSceneDetailActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!"".equals(mBitmap) && mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
	}
}
