/*
 * Drives the login screen: it checks that the typed username and password are non-empty, then, if
 * the network is reachable, runs LoginTask to call NetManager.login off the main thread. The reply
 * is either the sentinel "SERVER_EXCEPTION" or a JSON object. Its "success" flag decides between
 * two outcomes: the data goes to UserManager and MainActivity opens, or the server's "info" text
 * is shown. The other methods open registration or password recovery, or prefill the username from
 * SPManager or from the "LAST_USERNAME" intent extra.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.os.AsyncTask;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.LoginContract;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.UniqueUtil;
import com.SmartHome.zhongnan.view.Activity.ForgetPassActivity;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.RegisterActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginPresenter extends BasePresenter implements LoginContract.Presenter {

    @Override
    public LoginActivity getView() {
        return (LoginActivity)super.getView();
    }

    @Override
    public void login() {
        String username=getView().getUsername();
        String password=getView().getPassword();
        //判断账户为空
        if("".equals(username)){
            getView().showUsernameError(getView().getString(R.string.username_empty));
            return ;
        }
        //判断密码为空
        if("".equals(password)){
            getView().showPasswordError(getView().getString(R.string.password_empty));
            return;
        }

        //判断是否连接网络
        if(NetManager.getNetManager().isNetworkAvailable(getView())){
            new LoginTask(username,password).execute();
        }
    }

    @Override
    public void register() {
        Intent intent=new Intent(getView(), RegisterActivity.class);
        getView().startActivity(intent);
    }

    @Override
    public void forgetPass() {
        Intent intent=new Intent(getView(), ForgetPassActivity.class);
        getView().startActivity(intent);
    }

    /**
     * 读取已保存的用户名
     */
    @Override
    public void checkLogin() {
        String username= SPManager.getSPManager().getUsername(getView());
        getView().setUsername(username);
    }

    @Override
    public void showRegisterInfo() {
        String username=getView().getIntent().getStringExtra("LAST_USERNAME");
        // The extra is present only when this screen was launched with it, so a missing value
        // leaves the field unchanged.
        if(username!=null)getView().setUsername(username);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so only the network call runs off the UI.
     */
    private class LoginTask extends AsyncTask{
        private String username;
        private String password;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The third argument is whatever UniqueUtil.getUniqueId returns for this context; the
            // reply comes back as an Object and is turned into a String after the task finishes.
            return NetManager.getNetManager().login(username,password,UniqueUtil.getUniqueId(getView()));
        }

        @Override
        protected void onPostExecute(Object o) {
            // The activity may be gone when the request returns, so nothing is touched then; the
            // loading indicator is hidden only after this check.
            if(getView()==null)return;
            String result=o.toString();
            getView().hideLoading();
            if(result.equals("SERVER_EXCEPTION")){
                getView().showToast(getView().getString(R.string.internet_exception));
            }else{
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // A reply that is not JSON, or one without "success", throws and ends in the
                    // catch below with the generic error toast.
                    if(jsonObject.getBoolean("success")){
                        //保存用户信息
                        UserManager.getUserManager().resolveLoginResult(getView(),jsonObject);
                        //打开主界面
                        Intent intent=new Intent(getView(), MainActivity.class);
                        getView().startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        getView().finish();
                    }else{
                        getView().showLongToast(jsonObject.getString("info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(getView().getString(R.string.exception));
                }
            }
        }
    }
}
