/*
 * Shows the signed-in user's account page. It fills the account and name labels from the current
 * user, asks the UserPresenter to load the avatar, and subscribes to the event bus through the
 * presenter. Button taps are routed by view id to matching presenter calls such as
 * toUserinfoActivity or logout. setUserHead refreshes the avatar and setNick refreshes the name.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.UserContract;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.presenter.UserPresenter;
import com.SmartHome.zhongnan.util.Manager.GlideImgManager;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserActivity extends BaseActivity implements UserContract.View, View.OnClickListener {

    public CircleImageView user_img;
    private TextView user_nick;
    private TextView tvName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new UserPresenter());
        setContentView(R.layout.activity_user);
        // Views are bound before the presenter is used, so later callbacks find user_img and
        // tvName already set.
        InitUI();
        getPresenter().setUserHead();
        //注册EventBus
        getPresenter().registerEventBus();
    }

    @Override
    public UserPresenter getPresenter() {
        return (UserPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnUserinfo:
                getPresenter().toUserinfoActivity();
                break;
            case R.id.btnEditPass:
                getPresenter().toEditPassActivity();
                break;
            case R.id.btnForgetPass:
                getPresenter().toForgetPassActivity();
                break;
            case R.id.btnLogout:
                getPresenter().logout();
                break;
            case R.id.btnMyCard:
                getPresenter().createMyCard();
                break;

        }
    }

    private void InitUI() {
        user_img= (CircleImageView) findViewById(R.id.ivAvatar);
        user_nick= (TextView) findViewById(R.id.tvAccount);
        UserModel userBean = UserManager.getUserManager().getCurrentUser(this);
        // The account label shows username while tvName shows name; setNick later overwrites only
        // tvName.
        user_nick.setText(userBean.username);
        tvName= (TextView) findViewById(R.id.tvName);
        tvName.setText(userBean.name);
    }

    @Override
    public void setUserHead(byte[] result) {
        UserModel user = UserManager.getUserManager().getCurrentUser(this);
        // The image comes from the current user's stored head value and is loaded into the round
        // avatar view by GlideImgManager.
        GlideImgManager.loadImage(this,user.head,user_img);
    }

    @Override
    public void setNick(String nick) {
        tvName.setText(nick);
    }

    @Override
    protected void onDestroy() {
        //取消注册
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }
}
