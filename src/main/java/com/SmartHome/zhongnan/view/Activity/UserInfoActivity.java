/*
 * Shows the current user's editable profile and sends each edit to a UserInfoPresenter. InitUi
 * binds the rows and labels, fills them from the stored user, and makes the activity the click
 * listener for four rows and the back button; onClick maps each of these to a presenter call. A
 * new avatar arrives either as a gallery pick or as a camera capture written to tempFile, and
 * onActivityResult hands the resulting Uri to the presenter for cropping. The activity subscribes
 * itself to EventBus in onCreate to receive a head-complete message, passes its result to the
 * presenter, and unsubscribes in onDestroy.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.UserInfoContract;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.presenter.UserInfoPresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.GlideImgManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserInfoActivity extends BaseActivity implements UserInfoContract.view, View.OnClickListener{


    private ImageView btn_back;
    //用于展示头像
    public CircleImageView tv_img;
    //内容
    public TextView tv_nick;
    public TextView tv_sex;
    private TextView tv_account;
    public TextView tvEmail;
    //布局抽屉
    public DrawerLayout DL;
    //关闭按钮
    public Button close_btn;
    //选择方式按钮
    public Button select_btn;
    //流控件，用于选择头像
    public GridView IvHead_gv;
    //RelativeLayout，用于各个按钮跳转页面
    private RelativeLayout User_img;
    private RelativeLayout User_nick;
    private RelativeLayout User_sex;
    private RelativeLayout User_email;
    /**
     * Request codes checked in onActivityResult: RESULT_CAPTURE is the camera and RESULT_PICK is
     * the gallery.
     */
    public static final int RESULT_CAPTURE = 100;
    public static final int RESULT_PICK = 101;
    public static final int CROP_PHOTO = 102;
    /**
     * Target file for a camera capture. On a RESULT_CAPTURE result, its Uri is used instead of the
     * returned intent, and onSaveInstanceState puts it into the saved bundle under "tempFile".
     */
    public File tempFile;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new UserInfoPresenter());
        setContentView(R.layout.activity_editinfo);
        InitUi();
        //注册EvetnBus
        EventBus.getDefault().register(this);
        getPresenter().setUserHead();
        // The saved state bundle, which may hold "tempFile" from onSaveInstanceState, is passed on
        // to the presenter here.
        getPresenter().initData(savedInstanceState);
    }

    //绑定控件、
    private void InitUi() {
        //各个RelativeLayout
        User_img= (RelativeLayout) findViewById(R.id.User_img);
        User_nick= (RelativeLayout) findViewById(R.id.User_nick);
        User_sex= (RelativeLayout) findViewById(R.id.User_sex);
        User_email= (RelativeLayout) findViewById(R.id.User_email);
        //返回键
        btn_back= (ImageView) findViewById(R.id.iv_Back);
        //各个内容控件
        tv_img= (CircleImageView) findViewById(R.id.self_img);
        tv_nick= (TextView) findViewById(R.id.tv_nick);
        tv_sex= (TextView) findViewById(R.id.tv_sex);
        tv_account= (TextView) findViewById(R.id.tv_account);
        //抽屉布局，关闭，选择方式按钮，流控件
        DL= (DrawerLayout) findViewById(R.id.IvHead_DL);
        close_btn= (Button) findViewById(R.id.btnCloseAvatar);
        select_btn= (Button) findViewById(R.id.btnEditAvatar);
        IvHead_gv= (GridView) findViewById(R.id.gvAvatar);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        //InitData
        UserModel user = UserManager.getUserManager().getCurrentUser(this);
        // With no stored user, the labels keep their layout text.
        if(user!=null){
            tv_nick.setText(user.name);
            tv_sex.setText(user.sex);
            tv_account.setText(user.username);
            tvEmail.setText(user.email);
        }

        // All five listeners point at this activity, so onClick must handle each of their ids.
        User_img.setOnClickListener(this);
        User_nick.setOnClickListener(this);
        User_sex.setOnClickListener(this);
        User_email.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public UserInfoPresenter getPresenter() {
        return (UserInfoPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_Back:
                finish();
                break;
            case R.id.User_img:
                getPresenter().modifyImg();
                break;
            case R.id.User_nick:
                getPresenter().modifyNickNmae();
                break;
            case R.id.User_sex:
                getPresenter().modifySex();
                break;
            case R.id.User_email:
                getPresenter().modifyEmail();
                break ;
        }
    }

    @Override
    public void setUserHead(byte[] result) {
        UserModel user = UserManager.getUserManager().getCurrentUser(this);
        GlideImgManager.loadImage(this,user.head,tv_img);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile",tempFile);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_PICK){
            //设置头像，这里为相册选取
            if(resultCode == RESULT_OK){
                // Only a RESULT_OK pick is handled; a cancelled pick falls through to super
                // without cropping.
                Uri uri = data.getData();
                getPresenter().startCropPhoto(uri);
            }
        }else if(requestCode == RESULT_CAPTURE){
            if(resultCode == RESULT_OK){
                // The camera result is read from tempFile, so tempFile must be set before the
                // capture starts.
                getPresenter().startCropPhoto(Uri.fromFile(tempFile));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg){
        // Only messages with this exact action are handled. String.valueOf turns the result object
        // into text, so an Integer 7 reaches setUserImg as "7".
        if(msg.getAction().equals("com.SmartHome.zhongnanGET_HEAD_COMPLETE")){
            Object result = msg.get("result", Integer.valueOf(-1));
            getPresenter().setUserImg(String.valueOf(result));
        }
    }
    @Override
    protected void onDestroy() {
        //解除注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
