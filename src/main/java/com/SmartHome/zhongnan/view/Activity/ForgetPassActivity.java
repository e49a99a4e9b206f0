/*
 * Runs a two-step password reset screen that serves as the passive view for ForgetPassPresenter.
 * The presenter pulls the account, validation code and password text through the getters, and
 * pushes back field errors, the switch to step two and the state of the send-code button. Each of
 * the four input fields clears its own error as soon as its text changes, so an error shown for
 * old input disappears on the next edit. Clicks send the send-code and submit buttons to the
 * presenter, which decides when to call nextStep to swap the first layout for the second.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.ForgetPassContract;
import com.SmartHome.zhongnan.presenter.ForgetPassPresenter;

public class ForgetPassActivity extends BaseActivity implements ForgetPassContract.View, View.OnClickListener {

    private Button btnGetPass;
    private EditText etAccount,etNewPass,etConfirmNewPass,etValidationCode;
    private View layoutStep1,layoutStep2;
    private TextView tvForgetPassTitle,getTvForgetPassInfo;
    private Button btnSendValidationCode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is installed before the layout is inflated and the listeners are attached,
        // so it is in place before any view callback can run.
        setPresenter(new ForgetPassPresenter());
        setContentView(R.layout.activity_forget_pass);
        initUI();
    }

    @Override
    public ForgetPassPresenter getPresenter() {
        return (ForgetPassPresenter) super.getPresenter();
    }

    private void initUI(){
        etAccount = (EditText) findViewById(R.id.etAccount);
        // Editing the account clears its error through clearTelError, the same method the
        // presenter can call directly.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearTelError();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etNewPass = (EditText) findViewById(R.id.etNewPass);
        etNewPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearNewPassErorr();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etConfirmNewPass = (EditText) findViewById(R.id.etConfirmNewPass);
        etConfirmNewPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearConfirmPassError();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etValidationCode = (EditText) findViewById(R.id.etValidationCode);
        etValidationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher clears the error on the field itself instead of calling
                // clearValidationCodeError; the effect is the same.
                etValidationCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnGetPass = (Button) findViewById(R.id.btnGetPass);
        layoutStep1 = findViewById(R.id.layoutStep1);
        layoutStep2 = findViewById(R.id.layoutStep2);
        tvForgetPassTitle = (TextView) findViewById(R.id.tvForgetPassTitle);
        // The field named getTvForgetPassInfo holds the subtitle TextView that nextStep rewrites.
        getTvForgetPassInfo = (TextView) findViewById(R.id.tvForgetPassInfo);
        btnSendValidationCode = (Button) findViewById(R.id.btnSendValidationCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;

            case R.id.btnSendValidationCode:
                getUsername();
                getPresenter().sendValidationCode();
                break;
            // The same button is pressed in both steps, because nextStep only relabels it; this
            // case has no step check of its own.
            case R.id.btnGetPass:
                getPresenter().forgetPass();
                break;

        }
    }

    @Override
    public String getUsername() {
        // The text is trimmed, so an account made only of spaces comes back as an empty string.
        String mUsername = etAccount.getText().toString().trim();
        return mUsername;
    }

    @Override
    public String getNewPassword() {
        // Both password getters trim as well, so surrounding spaces are ignored when the presenter
        // compares the two entries.
        return etNewPass.getText().toString().trim();
    }

    @Override
    public String getConfirmNewPassword() {
        return etConfirmNewPass.getText().toString().trim();
    }

    @Override
    public void nextStep() {
        tvForgetPassTitle.setText(getString(R.string.tv_reset_password));
        getTvForgetPassInfo.setText(getString(R.string.tv_input_new_password));
        layoutStep1.setVisibility(View.INVISIBLE);
        layoutStep2.setVisibility(View.VISIBLE);
        btnGetPass.setText(getString(R.string.btn_ok));

    }

    @Override
    public void setTelError(String msg) {
        etAccount.setError(msg);
    }

    @Override
    public void clearTelError() {
        etAccount.setError(null);
    }

    @Override
    public void setNewPassError(String msg) {
        etNewPass.setError(msg);
    }

    @Override
    public void clearNewPassErorr() {
        etNewPass.setError(null);
    }

    @Override
    public void setConfirmPassError(String error) {
        etConfirmNewPass.setError(error);
    }

    @Override
    public void clearConfirmPassError() {
        etConfirmNewPass.setError(null);
    }

    @Override
    public void setValidationError(String error) {
        etValidationCode.setError(error);
    }

    @Override
    public void clearValidationCodeError() {
        etValidationCode.setError(null);
    }

    /**
     * Greys out and disables the send-code button; enableValidation later restores the enabled
     * state, the normal color and the original label.
     */
    public void disableValidation(){
        btnSendValidationCode.setEnabled(false);
        btnSendValidationCode.setTextColor(getResources().getColor(R.color.light_gray));

    }

    /**
     * Concatenates the given number with the validation_time text, so 60 gives "60" followed by
     * that text. The int is used as a plain number and is not looked up as a resource.
     */
    public void setValidateTime(int resId){
        btnSendValidationCode.setText(resId+getString(R.string.validation_time));
    }

    public void enableValidation(){
        btnSendValidationCode.setEnabled(true);
        btnSendValidationCode.setTextColor(getResources().getColor(R.color.btn_send_validation_tx));
        btnSendValidationCode.setText(getString(R.string.btn_send_validation_code));
    }

    @Override
    public String getValidationCode() {
        return etValidationCode.getText().toString().trim();
    }
}
