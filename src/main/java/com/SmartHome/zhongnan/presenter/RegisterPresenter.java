/*
 * Runs phone registration in three steps: request an SMS code, check it, then create the account.
 * sendValidationCode builds a fresh session id, and ValidateTask must send that same session back;
 * asking for a new code replaces it. A successful send starts a 60-second countdown on the
 * Handler, and the countdown keeps the resend button disabled. submitValidationCode checks the
 * password fields and validates the code. After a valid code it records the phone and calls
 * register, which opens the login screen when the server replies with success.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.RegisterContract;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.RegisterActivity;

import java.util.UUID;

import org.json.JSONObject;

public class RegisterPresenter extends BasePresenter implements RegisterContract.Presenter {
    /**
     * Set by the latest sendValidationCode; it stays null until the first request, and
     * ValidateTask receives it as it stands.
     */
    private String session;
    /**
     * Phone whose code already passed. A later submit with the same number and a valid, confirmed
     * password goes straight to register().
     */
    private String validatedPhone;
    /**
     * Countdown length in seconds; currentTime goes back to it once the countdown reaches zero.
     */
    private final int TOTAL_TIME = 60;
    private int currentTime = 60;
    /**
     * Built with the default constructor, so it is bound to the Looper of the thread that creates
     * the presenter, and the countdown Runnable runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public RegisterActivity getView() {
        return (RegisterActivity) super.getView();
    }

    @Override
    public void sendValidationCode() {
        // The session is the phone text followed by a random UUID, so each request gets its own
        // id.
        session = getView().getTel() + UUID.randomUUID().toString();
        new SendShortMessage(session, getView().getTel()).execute();
    }

    /**
     * The Runnable reposts itself every second while currentTime is above zero. Starting from 60,
     * the first run shows 59 at once, the sixtieth run shows 0, and the sixty-first run re-enables
     * the button and resets to 60. If the view is gone, the loop stops and currentTime keeps its
     * partial value for the next start.
     */
    private void startTimeing() {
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

    @Override
    public void submitValidationCode() {
        // A changed phone number or an invalid password drops back to full validation.
        if (validatedPhone != null && validatedPhone.equals(getView().getTel())
                && getView().getPassword().length() >= 6
                && getView().getConfirmPassword().equals(getView().getPassword())) {
            register();
        } else {
            // Checks run in order (length of at least 6, then match, then a non-empty code), and
            // only the first failure is reported.
            if (getView().getPassword().length() >= 6) {
                if (getView().getConfirmPassword().equals(getView().getPassword())) {
                    if (!"".equals(getView().getValidationCode())) {
                        new ValidateTask(session, getView().getTel(), getView().getValidationCode()).execute();
                    } else {
                        getView().setValidationCodeError(getView().getString(R.string.validation_code_empty));
                    }
                } else {
                    getView().setConfirmPassError(getView().getString(R.string.password_not_confirm));
                }
            } else {
                getView().setPasswordError(getView().getString(R.string.password_length_incorrect));
            }

        }
    }

    private void register() {
        NetManager netManager = NetManager.getNetManager();
        // Without a network nothing happens and no message is shown.
        if (netManager.isNetworkAvailable(getView())) {
            new RegisterTask(getView().getTel(), getView().getPassword()).execute();
        }
    }

    /**
     * Sends the session, phone and code. A result of 1 means the code passed; any other result
     * shows the server's info text.
     */
    class ValidateTask extends AsyncTask {
        private String session, phone, code;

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
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().validateShortMessage(session, phone, code);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String s = o.toString();
                if (s.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(s);
                        int result = obj.getInt("result");
                        if (result == 1) {
                            // Recorded before registering, so a retry after a failed registration
                            // skips the SMS check.
                            validatedPhone = phone;
                            register();
                        } else {
                            String info = obj.getString("info");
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

    /**
     * Requests an SMS code for the given session and phone. The server's info text is shown for
     * any parsed reply, but the countdown starts only when result is 1.
     */
    class SendShortMessage extends AsyncTask {
        private String session, phone;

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
            return NetManager.getNetManager().sendShortMessageByReg(session, phone);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String s = o.toString();
                if (s.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(s);
                        int result = obj.getInt("result");
                        if (result == 1) {
                            startTimeing();
                        }
                        String info = obj.getString("info");
                        getView().showLongToast(info);

                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(R.string.exception);
                    }

                }
            }
        }
    }

    /**
     * The server replies with the plain string "success" on success; any other reply except
     * SERVER_EXCEPTION is shown as it is.
     */
    private class RegisterTask extends AsyncTask {
        private String username, password;

        public RegisterTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return NetManager.getNetManager().register(username, password);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String s = o.toString();
                getView().hideLoading();
                if (s.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (s.equals("success")) {
                    getView().showLongToast(getView().getString(R.string.register_success));
                    Intent intent = new Intent(getView(), LoginActivity.class);
                    // Passes the phone number, which serves as the username, to LoginActivity
                    // under LAST_USERNAME; finish then removes the registration screen from the
                    // back stack.
                    intent.putExtra("LAST_USERNAME", username);
                    getView().startActivity(intent);
                    getView().finish();
                } else {
                    getView().showToast(s);
                }
            }
        }
    }
}
