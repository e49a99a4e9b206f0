/*
 * Registers a gateway, identified by the uuid and mac passed in the starting Intent, under either
 * an existing family or a newly named one. A RadioGroup switches between two fragments that share
 * the layoutContent container. SelectFamilyFragment is added in initPage. InputFamilyFragment is
 * added the first time the input option is chosen, and after that it is only shown or hidden.
 * onClick validates the gateway name, reads the family from the fragment that matches the checked
 * radio button, and passes everything to the presenter's addGateway.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AddGatewayContract;
import com.SmartHome.zhongnan.presenter.AddGatewayPresenter;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Fragment.InputFamilyFragment;
import com.SmartHome.zhongnan.view.Fragment.SelectFamilyFragment;

public class AddGatewayActivity extends BaseActivity implements AddGatewayContract.View,View.OnClickListener
{
    private EditText etGatewayName;
    private RadioGroup rg;
    private SelectFamilyFragment selectFamilyFragment;
    private InputFamilyFragment inputFamilyFragment;

    /**
     * Both are read from Intent extras in onCreate and passed unchanged to every addGateway call;
     * either is null if the caller left that extra out.
     */
    private String uuid,mac;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setPresenter(new AddGatewayPresenter());

        uuid = getIntent().getStringExtra("uuid");
        mac = getIntent().getStringExtra("mac");

        setContentView(R.layout.activity_add_gateway);

        initUI();
        initPage();
    }

    @Override
    public AddGatewayPresenter getPresenter()
    {
        return (AddGatewayPresenter)super.getPresenter();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch(id)
        {
            case R.id.btnFirstAddGateway:
                //禁止输入特殊字符
                Tools t = new Tools();
                t.setEditTextInhibitInputSpeChat(this,etGatewayName);
                String gatewayName = etGatewayName.getText().toString().trim();
                // The name is trimmed first, so input made only of spaces counts as empty and gets
                // the error instead of reaching the presenter.
                if("".equals(gatewayName))
                {
                    etGatewayName.setError(getString(R.string.gateway_name_empty));
                    return;
                }
                int rb = rg.getCheckedRadioButtonId();
                switch(rb)
                {
                    case R.id.rbSelect:
                        // A result of -1 is treated as no family being available, matching the
                        // have_not_family_yet message, so a toast is shown and nothing is sent.
                        int famillyId = selectFamilyFragment.getFamilyId();
                        if(famillyId==-1)
                        {
                            showToast(R.string.have_not_family_yet);
                        }
                        else
                        {
                            // The select path calls the addGateway overload that takes the numeric
                            // family id; the input path below calls the one that takes a family
                            // name.
                            getPresenter().addGateway(uuid,gatewayName,famillyId,mac);
                        }
                        break;
                    case R.id.rbInput:
                        String familyName = inputFamilyFragment.getFamilyName();
                        // Here the error is shown inside the input fragment rather than on the
                        // gateway name field.
                        if("".equals(familyName))
                        {
                            inputFamilyFragment.setError(R.string.family_name_empty);
                        }
                        else
                        {
                            getPresenter().addGateway(uuid,gatewayName,familyName,mac);
                        }
                        break;
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void initUI()
    {
        etGatewayName = (EditText)findViewById(R.id.etGatewayName);
        etGatewayName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Any edit clears the error set by onClick, so a stale empty-name marker does not
                // stay once the user starts typing.
                etGatewayName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        //禁止输入特殊字符
        Tools t = new Tools();
        t.setEditTextInhibitInputSpeChat(this,etGatewayName);
        rg = (RadioGroup)findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i)
            {
                // Checking a radio button swaps which fragment is visible in layoutContent;
                // onClick later reads from whichever fragment the checked button names.
                switch(i)
                {
                    case R.id.rbSelect:
                        toSelectFamily();
                        break;
                    case R.id.rbInput:
                        toInputFamily();
                        break;
                }
            }
        });
    }

    private void initPage()
    {
        selectFamilyFragment = new SelectFamilyFragment();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever is already in layoutContent, so the select fragment starts as
        // the only fragment there.
        ft.replace(R.id.layoutContent,selectFamilyFragment);
        ft.commit();
    }

    private void toSelectFamily()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hide and show, rather than replace, keep both fragment instances attached, so a picked
        // family or a typed name survives switching back and forth.
        ft.hide(inputFamilyFragment);
        ft.show(selectFamilyFragment);
        ft.commit();
    }

    private void toInputFamily()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The input fragment is created lazily on the first switch. It is added only once, because
        // adding an already-added fragment to the same manager throws IllegalStateException; later
        // switches just show it.
        if(inputFamilyFragment == null)
            inputFamilyFragment = new InputFamilyFragment();
        if(inputFamilyFragment.isAdded())
        {
            ft.hide(selectFamilyFragment);
            ft.show(inputFamilyFragment);
            ft.commit();
        }
        else
        {
            ft.hide(selectFamilyFragment);
            ft.add(R.id.layoutContent,inputFamilyFragment);
            ft.commit();
        }
    }
}
