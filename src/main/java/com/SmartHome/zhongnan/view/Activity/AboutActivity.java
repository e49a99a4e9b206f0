/*
 * Shows the app's version on a screen: onCreate attaches an AboutPresenter, inflates the layout
 * and looks up the version TextView, then asks the presenter for the version, which comes back
 * through setVersion.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AboutContract;
import com.SmartHome.zhongnan.presenter.AboutPresenter;

/**
 * 版本检测界面
 */

public class AboutActivity extends BaseActivity implements AboutContract.View,View.OnClickListener
{
    private TextView tvVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setPresenter(new AboutPresenter());
        setContentView(R.layout.activity_about);

        // initUI has to run before getVersion, because setVersion writes into tvVersion and would
        // find it null if the presenter answered at once.
        initUI();

        getPresenter().getVersion();
    }

    @Override
    public AboutPresenter getPresenter()
    {
        return (AboutPresenter)super.getPresenter();
    }

    private void initUI()
    {
        tvVersion = (TextView)findViewById(R.id.tvVersion);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch(id)
        {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void setVersion(String version)
    {
        tvVersion.setText("版本号："+version);
    }
}
