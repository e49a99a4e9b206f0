/*
 * Invites a family member by username or phone. As the user types, the text field filters the
 * contact list through InvitePresenter, and the invite button sends the trimmed text to the
 * presenter. onCreate attaches the presenter and binds the views, then asks the presenter for the
 * family id before loading contacts. The presenter can write a number back into the field through
 * setPhoneNumber and toggles the empty-list label.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.InviteContract;
import com.SmartHome.zhongnan.presenter.InvitePresenter;

/**
 * 添加家庭成员
 */
public class InviteActivity extends BaseActivity implements InviteContract.View, View.OnClickListener {

    public ListView lvContact;
    private TextView tvEmpty;
    private EditText etInviteUsername;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new InvitePresenter());
        setContentView(R.layout.activity_invite);
        initUI();
        getPresenter().getFamilyId();
        getPresenter().initContact();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnInvite:
                // Trimmed so that leading or trailing spaces never reach invite.
                String username = etInviteUsername.getText().toString().trim();
                getPresenter().invite(username);
                break;
        }
    }

    private void initUI() {
        lvContact = (ListView) findViewById(R.id.lvContact);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        etInviteUsername = (EditText) findViewById(R.id.etInviteUsername);

        etInviteUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit clears an error previously shown on the field.
                etInviteUsername.setError(null);
                // An empty field restores the full contact list, and any other text filters it
                // after trimming. Whitespace-only text is not empty, so it filters with an empty
                // string.
                if ("".equals(s.toString())) {
                    getPresenter().resetList();
                } else {
                    String phone = s.toString().trim();
                    getPresenter().selectPhone(phone);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public InvitePresenter getPresenter() {
        return (InvitePresenter) super.getPresenter();
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setPhoneNumber(String phone) {
        // setText triggers onTextChanged, so this also filters the list by the new number. The
        // cursor is then moved to the end of the text.
        etInviteUsername.setText(phone);
        etInviteUsername.setSelection(phone.length());
    }
}
