/*
 * Runs a two-step password reset: step 1 requests an SMS code under a fresh session id and
 * validates it, step 2 checks the new password and submits it for the validated phone. currentStep
 * decides which step forgetPass performs; ValidateTask advances it and records validatedPhone,
 * which ResetPassTask then uses. A successful SMS send starts a 60-second countdown on a handler
 * that keeps the send control disabled. On reset success the login screen opens with the phone
 * prefilled and this screen finishes.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.ForgetPassContract;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.ForgetPassActivity;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;

import java.util.UUID;

import org.json.JSONObject;

public class ForgetPassPresenter extends BasePresenter implements ForgetPassContract.Presenter {
    /**
     * 1 means the SMS code still needs validating; ValidateTask increments it on success, so later
     * forgetPass calls take the password branch.
     */
    private int currentStep = 1;
    private final int TOTAL_TIME = 60;
    /**
     * Seconds left in the resend countdown; set back to TOTAL_TIME when it reaches zero.
     */
    private int currentTime = TOTAL_TIME;

    @Override
    public ForgetPassActivity getView() {
        return (ForgetPassActivity) super.getView();
    }

    /**
     * Set by sendValidationCode and passed unchanged to ValidateTask, so validation uses the
     * session of the most recent SMS request; it is null if no code was requested.
     */
    private String session;

    @Override
    public void forgetPass() {
        if (currentStep == 1) {
            String phone = getView().getUsername();
            String code = getView().getValidationCode();
            // Only emptiness is checked here; the phone is sent as typed.
            if (!"".equals(getView().getValidationCode())) {
                ValidateTask task = new ValidateTask(session, phone, code);
                task.execute();
            } else {
                getView().setValidationError(getView().getString(R.string.validation_code_empty));
            }
        } else {
            String newPass = getView().getNewPassword();
            String confirmNewPass = getView().getConfirmNewPassword();
            // Minimum length is 6, so "12345" fails here before the confirm check runs.
            if (newPass.length() < 6) {
                getView().setNewPassError(getView().getString(R.string.password_length_incorrect));
            } else if (!newPass.equals(confirmNewPass)) {
                getView().setConfirmPassError(getView().getString(R.string.password_not_confirm));
            } else {
                // When no network is available nothing happens and no message is shown.
                if (NetManager.getNetManager().isNetworkAvailable(getView()))
                    new ResetPassTask(validatedPhone, newPass).execute();
            }
        }
    }

    /**
     * Phone captured when validation succeeded; the reset uses it instead of rereading the field,
     * so edits to the phone after step 1 do not change the target account.
     */
    private String validatedPhone;


    class SendShortMessage extends AsyncTask {
        private String session;
        private String phone;

        public SendShortMessage(String session, String phone) {
            this.session = session;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().sendShortMessageByForget(session, phone);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String s = o.toString();
                // Any result other than 1 skips the countdown, but the server's info text is shown
                // either way.
                if (s.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            startTimeing();
                        }
                        String info = jsonObject.getString("info");
                        getView().showLongToast(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(R.string.exception);
                    }
                }
            }
        }
    }

    @Override
    public void sendValidationCode() {
        // Each request gets a new session made of the phone followed by a random UUID.
        session = getView().getUsername() + UUID.randomUUID().toString();
        SendShortMessage sendShortMessage = new SendShortMessage(session, getView().getUsername());
        sendShortMessage.execute();
    }

    /**
     * Bound to the looper of the thread that builds the presenter; handleMessage adds nothing, the
     * handler only runs posted runnables.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void startTimeing() {
        // Each run decrements once and reposts itself after 1000 ms, so the display counts 59 down
        // to 0; the next run re-enables the control and resets to 60. If the view is gone the
        // chain stops without resetting currentTime.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    if (currentTime > 0) {
                        getView().disableValidation();
                        currentTime--;
                        getView().setValidateTime(currentTime);
                        mHandler.postDelayed(this, 1000);
                    } else {
                        getView().enableValidation();
                        currentTime = TOTAL_TIME;
                        getView().enableValidation();
                    }
                }
            }
        });
    }

    class ValidateTask extends AsyncTask {

        private String phone;
        private String code;
        private String session;

        public ValidateTask(String session, String phone, String code) {
            this.session = session;
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().validateShortMessage(session, phone, code);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        int resultCode = object.getInt("result");
                        // Only result 1 moves to step 2; other codes show the server's info and
                        // stay on step 1.
                        if (resultCode == 1) {
                            //跳往下一个页面
                            validatedPhone = phone;
                            currentStep++;
                            getView().nextStep();
                        } else {
                            String info = object.getString("info");
                            getView().showLongToast(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(R.string.exception);
                    }
                }
            }
        }
    }

    private class ResetPassTask extends AsyncTask {
        private String phone;
        private String pass;

        public ResetPassTask(String phone, String pass) {
            this.phone = phone;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(Object... params) {
            return NetManager.getNetManager().resetPass(phone, pass);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String result = o.toString();
                getView().hideLoading();

                // resetPass yields plain strings: success, SERVER_EXCEPTION, fail, or any other
                // text, which is shown as is.
                if (result.equals("success")) { //若修改密码成功，跳转至登陆界面
                    getView().showToast(getView().getString(R.string.re_login));
                    Intent intent = new Intent(getView(), LoginActivity.class);
                    intent.putExtra("LAST_USERNAME", phone);
                    getView().startActivity(intent);
                    getView().finish();
                } else if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if ("fail".equals(result)) {
                    getView().showToast(getView().getString(R.string.fail));
                } else {
                    getView().showToast(result);
                }

            }
        }
    }
}
