/*
 * Lets the user crop a picked image and hands the crop to other screens as Base64 over EventBus.
 * initSrcPic decodes the image from the intent's URI and fits it into srcPic with the shared
 * matrix. generateUri cuts the area under the active clip view out of srcPic's drawing cache,
 * writes it as JPEG to the cache directory, and posts it before closing the screen. spacing and
 * midPoint give the distance and midpoint of two touch pointers for pinch gestures.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.ClipContract;
import com.SmartHome.zhongnan.util.BitmapUtil;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.ClipActvity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

public class ClipPresenter extends BasePresenter implements ClipContract.Presenter {
    /**
     * Public and kept across calls, so postScale and postTranslate stack onto whatever transform
     * the view has already applied.
     */
    public Matrix matrix = new Matrix();
    private Bitmap bitmap;

    @Override
    public ClipActvity getView() {
        return (ClipActvity) super.getView();
    }

    @Override
    public void initSrcPic() {
        Uri uri = getView().getIntent().getData();
        String s = new Tools().getRealFilePathFromUri(getView().getApplicationContext(), uri);
        // Returns silently when the URI cannot be resolved to a file path, leaving srcPic empty.
        if ("".equals(s) || s == null || s.length() <= 0) {
            return;
        }
        int screenWidth = 720;
        int screenHeight = 1280;
        // 720×1280 is the size requested from decodeSampledBitmap, not the real screen size.
        bitmap = BitmapUtil.decodeSampledBitmap(s, screenWidth, screenHeight);
        if (bitmap == null) {
            return;
        }
        float scale;
        // Scales the shorter side to fill the view; for a 1000×500 bitmap in a 720×720 view, scale
        // = 720/500 = 1.44, giving 1440×720 with the width overflowing.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            scale = (float) getView().srcPic.getHeight() / bitmap.getHeight();
        } else {
            scale = (float) getView().srcPic.getWidth() / bitmap.getWidth();
        }

        matrix.postScale(scale, scale);
        int left = getView().srcPic.getWidth() / 2;
        int top = getView().srcPic.getHeight() / 2;
        int x = (int) (scale * bitmap.getWidth() / 2);
        int y = (int) (scale * bitmap.getHeight() / 2);
        // Centers the scaled image; in the same example, left − x = 360 − 720 = −360 and top − y =
        // 360 − 360 = 0.
        matrix.postTranslate(left - x, top - y);
        // setImageMatrix has an effect only while the scale type is MATRIX.
        getView().srcPic.setScaleType(ImageView.ScaleType.MATRIX);   //required
        getView().srcPic.setImageMatrix(matrix);
        getView().srcPic.setImageBitmap(bitmap);
    }

    private Bitmap getZoomedCropBitmap() {
        // The drawing cache captures srcPic as displayed, including the matrix, so the crop
        // matches what the user sees under the clip frame.
        getView().srcPic.setDrawingCacheEnabled(true);
        getView().srcPic.buildDrawingCache();
        Rect rect;
        if ("roomImg".equals(getView().imgType)) {
            rect = getView().clipViewroom.getClipRect();
        } else {
            rect = getView().clipView.getClipRect();
        }

        Bitmap bm = null;
        Bitmap retBitmap = null;
        try {
            // Room images keep the clip rect's pixel size; other crops are scaled to a side_length
            // square.
            if ("roomImg".equals(getView().imgType)) {
                retBitmap = Bitmap.createBitmap(getView().srcPic.getDrawingCache(), rect.left, rect.top, rect.width(),
                        rect.height());
            } else {
                bm = Bitmap.createBitmap(getView().srcPic.getDrawingCache(), rect.left, rect.top, rect.width(),
                        rect.height());
                retBitmap = BitmapUtil.zoomBitmap(bm, getView().side_length, getView().side_length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the intermediate crop is recycled; in the room branch bm stays null, so the
        // returned bitmap survives.
        if (bm != null) {
            bm.recycle();
        }
        // Dropping the cache forces the next crop to capture the view's current matrix again.
        getView().srcPic.destroyDrawingCache();
        return retBitmap;
    }

    public void generateUri(String imgType) {
        Bitmap bitmap = getZoomedCropBitmap();
        if (bitmap == null) {
            return;
        }
        // The timestamp keeps successive crops from overwriting one another in the cache
        // directory.
        Uri uri = Uri.fromFile(new File(getView().getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        //通过uri将Bitmap存放到指定路径
        if (uri != null) {
            OutputStream os = null;
            String result = "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                os = getView().getContentResolver().openOutputStream(uri);
                if (os != null) {
                    // Compressed twice at quality 70: once into the file and once into memory for
                    // the Base64 payload; when no stream opens, neither happens.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                }
                result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        // The bitmap is recycled only when the file stream was opened.
                        bitmap.recycle();
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Intent i = new Intent();
            i.setData(uri);
            //将剪切好的图片以Base64发送出去
            EventMessage message = new EventMessage("roomImg".equals(imgType) ? "com.SmartHome.zhongnanGET_ROOM_PIC_COMPLETE" : "com.SmartHome.zhongnanGET_HEAD_COMPLETE");
            message.put("result", result);
            EventBus.getDefault().post(message);
            getView().finish();
        }
    }

    /**
     * 两个触摸点的距离
     */
    public float spacing(MotionEvent event) {
        // Needs at least two pointers in the event; for example, pointers at (0,0) and (3,4) give
        // 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两个触摸点的中点
     */
    public void midPoint(PointF point, MotionEvent event) {
        // Writes into the caller's PointF; pointers at (0,0) and (4,6) set it to (2,3).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
