/*
 * Drives the login screen and forwards login, register and password-recovery actions to a
 * LoginPresenter, which reads input and reports errors back through the view methods. A region
 * spinner (not chosen, Asia, Europe) chooses the server net type. Choosing a real region stores it
 * both in NetManager and in SPManager's saved preferences, and the saved value restores the
 * spinner on the next launch. The username field autocompletes from saved usernames. Editing
 * either field clears its error. Every button click is refused until a region is chosen.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.LoginContract;
import com.SmartHome.zhongnan.presenter.LoginPresenter;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;

public class LoginActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {

    private AutoCompleteTextView etUsername;
    private EditText etPassword;
    private Spinner spCountry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new LoginPresenter());
        setContentView(R.layout.activity_login);
        initUI();
        // checkLogin runs once, after the views exist. showRegisterInfo runs on every onResume,
        // including the first one right after onCreate.
        getPresenter().checkLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().showRegisterInfo();
    }

    @Override
    public LoginPresenter getPresenter() {
        return (LoginPresenter) super.getPresenter();
    }

    private void initUI() {
        // Spinner positions 0 to 2 follow the array built by getCountries, and getCountryByPos
        // depends on that order.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getCountries());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spCountry = (Spinner) findViewById(R.id.spCountry);
        this.spCountry.setAdapter(spinnerAdapter);
        // Android also fires onItemSelected for the initial selection made below. The net-type
        // check stops position 0 from overwriting the stored type.
        this.spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 2 gives net type 2, which is applied to NetManager and
                // persisted. Position 0 gives 0 and changes nothing.
                int netType = getCountryByPos(position);
                if (netType != 0) {
                    NetManager.getNetManager().setNetType(netType);
                    SPManager.getSPManager().setNetType(LoginActivity.this, netType);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        int pos = 0;
        // Only saved types 1 and 2 preselect a region. Any other stored value leaves position 0,
        // so the user must choose before logging in.
        switch (SPManager.getSPManager().getNetType(this)) {
            case 1:
                pos = 1;
                break;
            case 2:
                pos = 2;
                break;
        }

        this.spCountry.setSelection(pos);

        etUsername = (AutoCompleteTextView) findViewById(R.id.etTel);
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideUsernameError();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Suggestions come from SPManager's saved usernames, read once when the screen is created.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item, SPManager.getSPManager().getUsernames(this));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etUsername.setAdapter(adapter);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hidePasswordError();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private String[] getCountries() {
        String[] countries = new String[3];
        countries[0] = getResources().getString(R.string.not_choosen);
        countries[1] = getResources().getString(R.string.asia);
        countries[2] = getResources().getString(R.string.europe);
        return countries;
    }

    @Override
    public String getUsername() {
        // Trimmed, so leading and trailing spaces never reach the presenter. The same applies to
        // the password below.
        return etUsername.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString().trim();
    }

    @Override
    public void setUsername(String tel) {
        etUsername.setText(tel);
        // Moves the cursor to the end of the filled text. tel must be non-null, or length()
        // throws.
        etUsername.setSelection(tel.length());
    }

    @Override
    public void onClick(View v) {
        // Checked before the id switch, so all three buttons are blocked while position 0 is
        // selected. performClick opens the spinner so the user can choose at once.
        if (spCountry.getSelectedItemPosition() == 0) {
            showToast(R.string.choose_server_first);
            spCountry.performClick();
            return;
        }
        switch (v.getId()) {
            case R.id.btnLogin:
                getPresenter().login();
                break;
            case R.id.btnForgetPass:
                getPresenter().forgetPass();
                break;
            case R.id.btnRegister:
                getPresenter().register();
                break;
        }
    }

    @Override
    public void showUsernameError(String text) {
        etUsername.setError(text);
    }

    @Override
    public void hideUsernameError() {
        // A null error removes both the message and the error icon from the field.
        etUsername.setError(null);
    }

    @Override
    public void showPasswordError(String text) {
        etPassword.setError(text);
    }

    @Override
    public void hidePasswordError() {
        etPassword.setError(null);
    }

    /**
     * Positions 0, 1 and 2 map to the same numbers. Any other position falls back to 1.
     */
    private int getCountryByPos(int pos) {
        int netType;
        switch (pos) {
            case 0:
                netType = 0;
                break;
            case 1:
                netType = 1;
                break;
            case 2:
                netType = 2;
                break;
            default:
                netType = 1;
                break;
        }
        return netType;
    }
}
