/*
 * Controls one curtain device, found in the current family by the mac and lightIndex that
 * startIntent puts into the intent. The open, stop and close buttons send MQTT commands and switch
 * the arrow images and animations; the seek bar sends a target position only when the user lets go
 * of it. old_view holds the control used last, so tapping the same button twice in a row sends
 * nothing the second time. The seek bar is hidden when the stored curtain position equals 255.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;

import java.util.ArrayList;

public class CurtainActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout layout_open,layout_stop,layout_close;
    /**
     * Starts as a new View with no id, so the first tap on any button passes the repeat check in
     * onClick.
     */
    private View old_view;
    /**
     * Only the two arrow images, the ones that get animated; the stop image never does.
     */
    private ArrayList<View> viewlist;
    private ImageView imageView_left,imageview_stop,imageview_right;
    private Animation left_anim,right_anim;
    private SeekBar curtain_position;
    private TextView seek_tip,text_curtainname;
    private String mac, type, roomName,device_name;
    private int lightIndex;
    private DeviceModel deviceModel;
    private TextView title_curtain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain);
        getIntentData();
        initView();
        initData();
    }
    public void initView(){
        title_curtain=(TextView)findViewById(R.id.curtain_title);
        text_curtainname=(TextView)findViewById(R.id.text_curtainname);
        title_curtain.setText(device_name);
        text_curtainname.setText(roomName);
        imageView_left=(ImageView)findViewById(R.id.image_left);
        imageview_stop=(ImageView)findViewById(R.id.image_stop);
        imageview_right=(ImageView)findViewById(R.id.image_right);
        layout_open=(RelativeLayout) findViewById(R.id.layout_open);
        layout_stop=(RelativeLayout) findViewById(R.id.layout_stop);
        layout_close=(RelativeLayout) findViewById(R.id.layout_close);
        curtain_position = (SeekBar)findViewById(R.id.curtain_position);
        layout_open.setOnClickListener(this);
        layout_stop.setOnClickListener(this);
        layout_close.setOnClickListener(this);
        old_view=new View(this);
        viewlist=new ArrayList<>();
        viewlist.add(imageView_left);
        viewlist.add(imageview_right);
    }

    public void initData(){
        // The device must exist in the current family, because the result is used without a null
        // check.
        deviceModel=FamilyManager.getFamilyManager().getCurrentFamily().getDevice(mac,lightIndex);
        // A stored position of 255 hides the slider; any other value becomes its starting
        // progress.
        if(deviceModel.getCurtainPosition()==255){
            if (seek_tip != null) {
                seek_tip.setVisibility(View.INVISIBLE);
            }
            curtain_position.setVisibility(View.INVISIBLE);
        }else {
            curtain_position.setProgress(deviceModel.getCurtainPosition());
        }
        curtain_position.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marking the seek bar as the last control means the next button press is sent
                // even if it repeats the button used before the drag.
                old_view = seekBar;
                clearAnimation(viewlist);//停止动画
                changeAnimation(2);//隐藏所有动画图片
                // Sent once per release, not on every progress change, using the gateway uuid,
                // mac, type and the final progress.
                MqttManager.getMqttManager().operateCurtain(deviceModel.gateway.uuid,deviceModel.getMac(),deviceModel.getType(),  curtain_position.getProgress());
            }
        });
    }

    /**
     * Packs the extras that getIntentData reads back; lightIndex there defaults to 0.
     */
    public static void startIntent(Context context, String mac, String type, String roomName, String deviceName, int lightIndex) {
        Intent intent = new Intent(context, CurtainActivity.class);
        intent.putExtra("mac", mac);
        intent.putExtra("type", type);
        intent.putExtra("roomName", roomName);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("lightIndex", lightIndex);
        context.startActivity(intent);
    }

    public void getIntentData() {
        mac = getIntent().getStringExtra("mac");
        type = getIntent().getStringExtra("type");
        roomName = getIntent().getStringExtra("roomName");
        device_name = getIntent().getStringExtra("device_name");
        lightIndex = getIntent().getIntExtra("lightIndex", 0);
    }


    @Override
    public void onClick(View v) {
        // A repeat tap on the same control neither restarts the animation nor resends the command;
        // old_view is updated either way.
        if(old_view.getId()!=v.getId()){
            clearAnimation(viewlist);//停止动画
            switch (v.getId()){
                case R.id.layout_open:
                    changeAnimation(1);//打开动画
                    MqttManager.getMqttManager().operate(deviceModel,1);
                    break;
                case R.id.layout_stop:
                    //隐藏左右动画图片，显示停止图片
                    imageview_right.setVisibility(View.GONE);
                    imageView_left.setVisibility(View.GONE);
                    imageview_stop.setVisibility(View.VISIBLE);
                    // Stop sends two operations together, "touch" and "touch_1", each with value
                    // 0.
                    MqttOperation mqttOperation=new MqttOperation("touch",0);
                    MqttOperation mqttOperation1=new MqttOperation("touch_1",0);
                    MqttManager.getMqttManager().operate(deviceModel,mqttOperation,mqttOperation1);

                    break;
                case R.id.layout_close:
                    changeAnimation(0);//关闭动画
                    // Open sends 1 and close sends 0 through the same operate call.
                    MqttManager.getMqttManager().operate(deviceModel,0);
                    break;
            }
        }
        old_view=v;
    }

    /**
     * 改变窗帘开关动画方向
     */
    private void changeAnimation(int i) {


            // Case 1 gives each arrow image its own drawable and animation; case 0 swaps both
            // drawables and animations so the arrows move the other way; case 2 hides all three
            // images.
            switch (i) {
                case 0:
                    // 改变动画方向
                    imageview_right.setVisibility(View.VISIBLE);
                    imageView_left.setVisibility(View.VISIBLE);
                    imageView_left.setImageResource(R.mipmap.curtain_right);
                    imageview_right.setImageResource(R.mipmap.curtain_left);
                    imageview_stop.setVisibility(View.GONE);
                    leftAnimation(imageview_right);
                    rightAnimation(imageView_left);
                    break;
                case 1:
                    imageview_right.setVisibility(View.VISIBLE);
                    imageView_left.setVisibility(View.VISIBLE);
                    imageView_left.setImageResource(R.mipmap.curtain_left);
                    imageview_right.setImageResource(R.mipmap.curtain_right);
                    imageview_stop.setVisibility(View.GONE);
                    leftAnimation(imageView_left);
                    rightAnimation(imageview_right);
                    break;
                case 2:
                    imageview_right.setVisibility(View.GONE);
                    imageView_left.setVisibility(View.GONE);
                    imageview_stop.setVisibility(View.GONE);
                    break;

            }

    }

    /**
     * Loads a new Animation on every call; the field holds only the last one loaded.
     */
    public void leftAnimation(View filletImageView){
        left_anim = AnimationUtils.loadAnimation(this,R.anim.anim_curtainleft);
        filletImageView.startAnimation(left_anim);
    }

    public void rightAnimation(View filletImageView){
        right_anim = AnimationUtils.loadAnimation(this,R.anim.anim_curtainright);
        filletImageView.startAnimation(right_anim);
    }

    /**
     * Stops the animations but leaves the images visible; hiding them is done separately by
     * changeAnimation(2) or the stop branch.
     */
    public void clearAnimation(ArrayList<View> animList){
        for(View filletImageView:animList){
            filletImageView.clearAnimation();
        }
    }
}
