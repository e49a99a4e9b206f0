/*
 * Drives the user account screen. It reads the current user from UserManager and turns the
 * activity's actions into logout, a password-change dialog, a QR-code business card and moves to
 * other screens. A password change runs in an AsyncTask that shows a loading state, calls
 * NetManager off the main thread and turns the returned string into a toast or a move to the login
 * screen. Head and nickname refreshes arrive as EventBus messages, so registerEventBus must be
 * called before they can be received and unregisterEventBus when the screen goes away. All UI work
 * goes through getView(), cast to UserActivity.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.UserContract;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.ForgetPassActivity;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.UserActivity;
import com.SmartHome.zhongnan.view.Activity.UserInfoActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.bumptech.glide.Glide;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserPresenter extends BasePresenter implements UserContract.Presenter {
    //获取View对象
    @Override
    public UserActivity getView() {
        // The cast expects the attached view to be a UserActivity; any other view type throws
        // ClassCastException here, in every method that calls getView().
        return (UserActivity) super.getView();
    }

    //登出操作
    @Override
    public void logout() {
        //清除保存的登陆状态
        UserModel user = UserManager.getUserManager().getCurrentUser(getView());
        // The username is read before UserManager's logout is called, and the entry stored under
        // it is overwritten with an empty second value.
        SPManager.getSPManager().saveUser(getView(), user.username, "");
        UserManager.getUserManager().logout(null);
        getView().showToast(R.string.relogin);
        // Result code 1 is handed back to the activity that started this screen, just before it
        // finishes.
        getView().setResult(1);
        getView().finish();
    }

    //点击修改密码按钮
    @Override
    public void toEditPassActivity() {
        final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
        LayoutInflater inflater = getView().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_edit_user_pass, null);
        Tools tools = new Tools();
        final EditText oldpass, newpass, ensurepass;
        //设置不输入特殊字符串
        oldpass = (EditText) view.findViewById(R.id.edit_oldpass);
        tools.setEditTextInhibitInputSpeChat(getView(), oldpass);
        newpass = (EditText) view.findViewById(R.id.edit_newpass);
        tools.setEditTextInhibitInputSpeChat(getView(), newpass);
        ensurepass = (EditText) view.findViewById(R.id.edit_enturepass);
        tools.setEditTextInhibitInputSpeChat(getView(), ensurepass);
        builder.setContentView(view);
        builder.setTitle(getView().getString(R.string.btn_edit_password));
        builder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserModel currentUser = UserManager.getUserManager().getCurrentUser(getView());
                // All three inputs are trimmed first, so a value like " 12345 " counts as 5
                // characters and fails the length check below.
                String oldPass = oldpass.getText().toString().trim();
                String newPass = newpass.getText().toString().trim();
                String ensurePass = ensurepass.getText().toString().trim();
                // Length is checked before the match. A new password of "12345" marks the
                // new-password field, and "123456" with confirmation "123457" marks the
                // confirmation field. Only "123456" typed twice reaches the task. The old password
                // is not checked here.
                if (newPass.length() < 6) {
                    newpass.setError(getView().getString(R.string.password_length_incorrect));
                } else {
                    if (newPass.equals(ensurePass)) {
                        new editPassTask(currentUser.username, oldPass, newPass).execute();
                        // dismiss is called only after the task has been started; the two error
                        // branches only set a field error.
                        dialog.dismiss();
                    } else {
                        ensurepass.setError(getView().getString(R.string.password_not_confirm));
                    }
                }
            }
        });
        builder.setNegativeButton(getView().getString(R.string.btn_cancel), null);
        builder.create().show();
    }

    @Override
    public void toForgetPassActivity() {
        toActivity(ForgetPassActivity.class);
    }

    @Override
    public void setUserHead() {
        // Always passes an empty byte array, the same call made when an EDIT_HEAD_COMPLETE event
        // arrives.
        getView().setUserHead(new byte[0]);
    }

    @Override
    public void createMyCard() {
        String qrid = UserManager.getUserManager().getCurrentUser(getView()).qrId;
        // Without a qrId no card is built, and only a toast is shown.
        if (qrid != null) {
            MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
            LayoutInflater inflater = getView().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_mycard, null);
            builder.setContentView(view);
            builder.setTitle("我的二维码名片");
            ImageView iv_mycard = (ImageView) view.findViewById(R.id.iv_mycard);
            Tools tools = new Tools();
            Bitmap bitmap = null;
            UserModel user = UserManager.getUserManager().getCurrentUser(getView());
            // The stored head is looked up only when the user's head value is non-empty. The file
            // is named by the username, and any read error is printed and handled like a missing
            // image.
            if (user.head.length() > 0) {
                String headBit = null;
                try {
                    headBit = Tools.readFile(getView(), user.username);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (headBit != null && !"".equals(headBit)) {
                    bitmap = new Tools().convertString(headBit);//Base64转换为bitmap
                }
                //如果获取头像成功，显示带有头像的二维码
                if (bitmap != null) {
                    // The QR payload is the text {type:userinfo,qr_id:<qrid>}, drawn 200dp square
                    // after dp2px conversion, with the decoded head bitmap passed as the logo
                    // image.
                    iv_mycard.setImageBitmap(CodeUtils.createImage("{type:userinfo,qr_id:" + qrid + "}",
                            tools.dp2px(getView(), 200), tools.dp2px(getView(), 200), bitmap));
                    // The head bitmap is recycled right after the QR image is created from it, so
                    // it must not be used past this line.
                    bitmap.recycle();
                } else {//未获取到头像，显示默认二维码
                    // Reached when the file was empty, unreadable or did not decode; the avatar_1
                    // resource is used in place of the head.
                    iv_mycard.setImageBitmap(CodeUtils.createImage("{type:userinfo,qr_id:" + qrid + "}",
                            tools.dp2px(getView(), 200), tools.dp2px(getView(), 200),
                            BitmapFactory.decodeResource(getView().getResources(), R.mipmap.avatar_1)));
                }
            } else {//未获取到头像，显示默认二维码
                iv_mycard.setImageBitmap(CodeUtils.createImage("{type:userinfo,qr_id:" + qrid + "}",
                        tools.dp2px(getView(), 200), tools.dp2px(getView(), 200),
                        BitmapFactory.decodeResource(getView().getResources(), R.mipmap.avatar_1)));
            }
            builder.setCanceledOnTouchOutside(true);
            builder.create().show();
        } else
            getView().showToast("未获取到您的uid");
    }

    @Override
    public void toUserinfoActivity() {
        toActivity(UserInfoActivity.class);
    }

    /**
     * Starts the given activity with a plain Intent that has no extras. It is shared by the
     * forget-password, user-info and after-password-change paths.
     */
    private void toActivity(Class cls) {
        Intent intent = new Intent(getView(), cls);
        getView().startActivity(intent);
    }

    //注册eventbus事件
    @Override
    public void registerEventBus() {
        // Must be paired with unregisterEventBus; until registration, onEventMainThread receives
        // nothing.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage message) {
        // Actions are matched by exact string, and any other action is ignored. A head edit
        // refreshes with an empty byte array like setUserHead, and a nick edit reads the name
        // again from the current user.
        if (message.getAction().equals("com.SmartHome.zhongnanEDIT_HEAD_COMPLETE"))
            getView().setUserHead(new byte[0]);
        else if (message.getAction().equals("com.SmartHome.zhongnanEDIT_NICK_COMPLETE")) {
            getView().setNick(UserManager.getUserManager().getCurrentUser(getView()).name);
        }

    }

    //解除eventbus事件
    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the username and both passwords for one request. An AsyncTask instance can run only
     * once, so each accepted OK press builds a new one.
     */
    private class editPassTask extends AsyncTask {
        private String newpass, oldpass;
        private String username;

        public editPassTask(String username, String oldpass, String newpass) {
            this.username = username;
            this.oldpass = oldpass;
            this.newpass = newpass;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread. Its return value goes to onPostExecute, which reads it
            // through toString().
            return NetManager.getNetManager().editPassword(username, oldpass, newpass);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The view can be gone by the time the request returns, so in that case nothing on
            // screen is touched.
            if (getView() == null) return;
            getView().hideLoading();
            String result = o.toString();
            //服务器返回异常
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if ("success".equals(result)) {
                SPManager.getSPManager().saveUser(getView(), username, "");
                getView().showToast(getView().getString(R.string.edit_success));
                toActivity(LoginActivity.class);
            } else if ("fail".equals(result)) {
                getView().showToast("修改失败！");
            } else {
                getView().showToast(result);
            }
        }

    }

    /**
     * Loads a bitmap from the given URL through Glide on a background thread.
     */
    class getUserHead extends AsyncTask{
        String url;

        public getUserHead(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                //按原始尺寸加载
                return Glide.with(getView()).load(url).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the exception itself is returned, so the result handed on is either a
                // Bitmap or an Exception, and a user of it must test its type.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Like editPassTask, it returns early when the view is gone.
            if (getView() == null) return;
        }
    }
}
