/*
 * Holds the camera open while the screen is resumed and feeds each preview frame to a QR reader.
 * It finishes as soon as a frame decodes, or when a code is found but can't be read. Preview
 * starts either in onResume, if the surface already exists, or in surfaceCreated, if the surface
 * arrives later, so both paths are needed. finishWithResult releases the camera and returns
 * result_type and result_string. When no caller is waiting for a result, it hands the same intent
 * to MainActivity's onActivityResult with request code 2.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.view.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：从摄像头预览画面中识别二维码
 * 识别成功返回result_type=1和result_string，二维码无法解析返回result_type=2
 */
public class ZxingActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback, View.OnClickListener {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is reused for every frame.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zxing);
        surfaceHolder = ((SurfaceView) findViewById(R.id.svPreview)).getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null if there is none.
            // The next call then throws into the catch, which shows the toast.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // If the surface isn't ready yet, surfaceCreated starts the preview once it is.
            if (surfaceHolder.getSurface().isValid()) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("无法打开摄像头");
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before stopping so no frame is delivered after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview format isn't set, so frames come in the camera's default NV21 format. Its
        // first width*height bytes are the luminance plane that PlanarYUVLuminanceSource reads
        // over the full frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // NotFoundException means there is no code in this frame. ChecksumException or
            // FormatException means a code was found but its content was unreadable.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            finishWithResult(1, result.getText());
        } catch (NotFoundException e) {
            // 这一帧里没有二维码，继续扫描下一帧
        } catch (ChecksumException | FormatException e) {
            // For type 2 the result_string extra is null.
            finishWithResult(2, null);
        }
    }

    private void finishWithResult(int type, String text) {
        // Frames arrive on the main thread because the camera was opened there. Releasing it first
        // therefore stops any later frame from reaching onPreviewFrame and finishing a second
        // time.
        releaseCamera();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", type);
        bundle.putString("result_string", text);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // 从"还没有家庭"弹窗直接打开时没有页面等结果，交给主页面按扫码结果处理
        if (getCallingActivity() == null)
            ((MainActivity) ActivityManager.getActivityManager().getActivity(MainActivity.class)).onActivityResult(2, RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // camera is null when opening failed in onResume, so there is nothing to attach.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("无法打开摄像头");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack)
            finish();
    }
}
