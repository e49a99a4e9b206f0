/*
 * Decides the first screen at start-up. With a stored username and cookie, it tries an automatic
 * login on a background task; otherwise it opens the login screen at once. AutoLoginTask sends the
 * username, cookie and device unique id through NetManager. In onPostExecute it parses the reply
 * and starts either MainActivity or LoginActivity, then finishes this activity unless it was
 * already destroyed.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.UniqueUtil;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;

/**
 *  自动登录
 *  获得存储的用户名和cookie，然后请求服务器自动登录
 */

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLogin();
    }

    private void checkLogin() {
        String username = SPManager.getSPManager().getUsername(this);
        String cookie = SPManager.getSPManager().getCookie(this);
        // 如果没有存储的用户名或者cookie则转到登录界面
        if ("".equals(username) || "".equals(cookie)) {
            startActivity(new Intent(this, LoginActivity.class));
            // finish removes this screen, so pressing back from the login screen does not return
            // here.
            finish();
        }else // 自动登录
            new AutoLoginTask(username, cookie).execute();
    }
    /**
     *  自动登录task，结果进入主页或者登录页面
     */
    private class AutoLoginTask extends AsyncTask<Object,Void,Object> {
        private String username,cookie;

        public AutoLoginTask(String username, String cookie) {
            this.username = username;
            this.cookie = cookie;

        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Object doInBackground(Object[] objects) {
            /**获取自动登录请求的结果
             * */
            return NetManager.getNetManager().autoLogin(username,cookie, UniqueUtil.getUniqueId(WelcomeActivity.this));
        }

        @Override
        protected void onPostExecute(Object o) {
            // Skips navigation when the activity was destroyed while the request was running.
            if (isDestroyed())
                return;
            String result = o.toString();
            Log.d("JSHouse", "onPostExecute:AutoLogin  " + result);
            // Login is the default target, and it changes to MainActivity only after a successful
            // reply has been resolved. For example, {"success":false,"info":...} shows the info
            // text and stays on login. A reply without "success" throws JSONException, which the
            // inner catch turns into a toast.
            Class jumpClass = LoginActivity.class;
            try {
                try {
                    // 如果连接失败则跳转登录页面
                    if (result.equals("SERVER_EXCEPTION")) {
                        showToast(getString(R.string.internet_exception));
                    } else {
                        JSONObject json = new JSONObject(result);
                        //auto-login的result
                        boolean autoLoginResult = json.getBoolean("success");
                        if (!autoLoginResult){
                            //auto-login失败，跳转登陆页面
                            showLongToast(json.getString("info"));
                        } else {
                            // 处理登录结果
                            UserManager.getUserManager().resolveLoginResult(WelcomeActivity.this,json);
                            //auto-login成功,跳转到主页
                            jumpClass = MainActivity.class;
                        }
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.exception));
                }
            } catch (Throwable t) {
                // 出现未捕获的错误时跳转到登录页面
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                finish();
                // Rethrowing compiles without a throws clause because only unchecked throwables
                // can reach this block, such as an Error or an exception raised by the inner
                // catch's toast.
                throw t;
            }
            startActivity(new Intent(WelcomeActivity.this, jumpClass));
            finish();
        }
    }


}
