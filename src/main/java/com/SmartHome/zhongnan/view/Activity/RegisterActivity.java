/*
 * Collects registration input and passes the work to RegisterPresenter, acting as the view in that
 * contract. The presenter pulls trimmed field values through the getters and pushes results back
 * through the error setters and the validation-button methods. The send button calls
 * sendValidationCode and the register button calls submitValidationCode. While a code is pending,
 * the send button can be disabled, shown with a number of seconds, and then restored by
 * enableValidation.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.RegisterContract;
import com.SmartHome.zhongnan.presenter.RegisterPresenter;
import com.SmartHome.zhongnan.util.Tools;

/**
 * 注册页
 */

public class RegisterActivity extends BaseActivity implements RegisterContract.View, View.OnClickListener {
    private EditText etTel;
    private EditText etPassword;
    private EditText etConfirmPass;
    private EditText etValidationCode;
    private Button btnSendValidationCode;
    private Button btnRegister;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set before the layout, so getPresenter works as soon as the views are
        // bound.
        setPresenter(new RegisterPresenter());
        setContentView(R.layout.activity_register);
        initUI();
    }

    @Override
    public RegisterPresenter getPresenter() {
        return (RegisterPresenter) super.getPresenter();
    }

    private void initUI() {
        etTel = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // The same Tools setup is applied to both password fields, not to the phone or code
        // fields.
        new Tools().setEditTextInhibitInputSpeChat(this, etPassword);
        etConfirmPass = (EditText) findViewById(R.id.etConfirmPass);
        new Tools().setEditTextInhibitInputSpeChat(this, etConfirmPass);
        etValidationCode = (EditText) findViewById(R.id.etValidationCode);

        btnSendValidationCode = (Button) findViewById(R.id.btnSendValidationCode);
        btnSendValidationCode.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendValidationCode:
                getPresenter().sendValidationCode();
                break;
            case R.id.btnRegister:
                getPresenter().submitValidationCode();
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public String getTel() {
        // The value is trimmed, so " abc " becomes "abc" and input made only of spaces becomes an
        // empty string.
        return etTel.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString().trim();
    }

    @Override
    public String getConfirmPassword() {
        return etConfirmPass.getText().toString().trim();
    }

    @Override
    public String getValidationCode() {
        return etValidationCode.getText().toString().trim();
    }

    @Override
    public void disableValidation() {
        // Disabling greys the text, and enableValidation restores both the color and the original
        // label.
        btnSendValidationCode.setEnabled(false);
        btnSendValidationCode.setTextColor(getResources().getColor(R.color.light_gray));
    }

    @Override
    public void setValidateTime(int seconds) {
        // The number comes first and the validation_time string is appended, so 60 shows as 60
        // followed by that text.
        btnSendValidationCode.setText(seconds + getString(R.string.validation_time));
    }

    @Override
    public void enableValidation() {
        btnSendValidationCode.setEnabled(true);
        btnSendValidationCode.setTextColor(getResources().getColor(R.color.btn_send_validation_tx));
        // The label is reset here because setValidateTime replaced it with the seconds text.
        btnSendValidationCode.setText(getString(R.string.btn_send_validation_code));
    }

    @Override
    public void setTelError(String error) {
        // Android shows the message as an error on the field, and passing null clears it.
        etTel.setError(error);
    }

    @Override
    public void setPasswordError(String error) {
        etPassword.setError(error);
    }

    @Override
    public void setConfirmPassError(String error) {
        etConfirmPass.setError(error);
    }

    @Override
    public void setValidationCodeError(String error) {
        etValidationCode.setError(error);
    }

}
