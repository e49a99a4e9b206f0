/*
 * Shows an alarm snapshot for a camera. It displays an error description from CameraManager,
 * replaced by the image when the intent names an existing jpg file, plus the camera's room and
 * name. getData runs first on the launching intent and again on each ordered broadcast announcing
 * that a camera image is complete. The receiver is registered in onCreate after the views are
 * bound and removed in onDestroy.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.ImageContract;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.presenter.ImagePresenter;

import java.io.File;

public class ImageActivity extends BaseActivity implements ImageContract.View, View.OnClickListener {

    private ImageView ivImage;
    private TextView tvRoom;
    private TextView tvCamera;
    private TextView tvInfo;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new ImagePresenter());
        setContentView(R.layout.activity_image);
        initUI();
        getData(getIntent());
        registerBroadcast();
    }

    private void initUI() {
        ivImage = (ImageView) findViewById(R.id.ivAlarm);
        tvRoom = (TextView) findViewById(R.id.tvRoomName);
        tvCamera = (TextView) findViewById(R.id.tvCameraName);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvError = (TextView) findViewById(R.id.tvError);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void getData(Intent intent) {
        // Starts from the error state: the text for the error code (default 0) is shown and any
        // earlier image is cleared. This way a later intent without a usable file never leaves an
        // old picture on screen.
        int error = intent.getIntExtra("errorCode", 0);
        String errorDesc = CameraManager.getCameraManager().getCameraAlarmErrorDesc(error);
        tvInfo.setText(errorDesc);
        tvInfo.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.VISIBLE);
        ivImage.setImageDrawable(null);

        String fileName = intent.getStringExtra("fileName");
        if (fileName != null) {
            File imageFile = new File(fileName);
            // Only a file that exists and whose name ends in jpg is shown, and then the error
            // views are hidden. For example, a path ending in a.png keeps the error text.
            if (imageFile.exists() && imageFile.getName().endsWith("jpg")) {
                ivImage.setImageURI(Uri.fromFile(imageFile));
                tvError.setVisibility(View.GONE);
                tvInfo.setText("");
                tvInfo.setVisibility(View.GONE);
            }
        }
        // Uses camera id 1 when the intent has none. If no camera is found, the room and camera
        // labels keep their previous text.
        int cameraId = intent.getIntExtra("id", 1);
        CameraModel camera = CameraManager.getCameraManager().getCamera(cameraId);
        if (camera != null) {
            tvRoom.setText(camera.room.name);
            tvCamera.setText(camera.name);
        }
    }

    @Override
    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SmartHome.zhongnanGET_CAMERA_IMAGE_COMPLETE");
        // Priority 2 sets this receiver's place in the ordered broadcast. abortBroadcast in
        // onReceive then stops lower-priority receivers from getting it.
        intentFilter.setPriority(2);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void unregisterBroadcast() {
        unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.SmartHome.zhongnanGET_CAMERA_IMAGE_COMPLETE")) {
                // getData reads errorCode, fileName and id from the broadcast intent just as it
                // does from the launching intent.
                ImageActivity.this.getData(intent);
                abortBroadcast();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, matching the single registration made in onCreate.
        unregisterBroadcast();
        super.onDestroy();
    }

}
