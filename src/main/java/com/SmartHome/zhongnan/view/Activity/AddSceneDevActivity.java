/*
 * Lets the user pick devices for a scene and save it, acting as the view half of a presenter pair.
 * The presenter is installed first, the widgets are looked up next, and only then is the presenter
 * asked to read the intent and load devices. The presenter fills a grid, an open gallery and a
 * close gallery through the setter methods below. Save either updates or adds the scene, depending
 * on the "isupdate" extra.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.SimpleDevAdapter;
import com.SmartHome.zhongnan.adapter.SimpleDevOCAdapter;
import com.SmartHome.zhongnan.contract.AddSceneDevContract;
import com.SmartHome.zhongnan.presenter.AddSceneDevPresenter;

public class AddSceneDevActivity extends BaseActivity implements AddSceneDevContract.View,View.OnClickListener {
    /**
     * Read once in onCreate from the "isupdate" extra, defaulting to false; it decides whether
     * Save updates an existing scene or adds a new one.
     */
    public boolean isupdate;
    private GridView gvSceneDev;
    private Gallery galleryClose;
    private Gallery galleryOpen;
    private TextView tvEmpty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AddSceneDevPresenter());
        setContentView(R.layout.activity_add_scene_dev);
        isupdate=getIntent().getBooleanExtra("isupdate",false);
        initUI();
        // initUI must come first because the setters below dereference the widget fields, which
        // stay null until it runs.
        getPresenter().getIntent();
        getPresenter().initDevice();
    }

    private void initUI() {
        gvSceneDev= (GridView) findViewById(R.id.gvSceneDev);
        galleryClose= (Gallery) findViewById(R.id.galleryClose);
        galleryOpen= (Gallery) findViewById(R.id.galleryOpen);
        tvEmpty= (TextView) findViewById(R.id.tvEmpty);
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSave:
                // This flag is fixed for the life of the screen, so every Save press takes the
                // same branch.
                if(isupdate){
                    getPresenter().updateScene();
                }else {
                    getPresenter().addScene();
                }
                break;
        }
    }

    @Override
    public void setGridViewAdapter(SimpleDevAdapter adapter) {
        gvSceneDev.setAdapter(adapter);
    }

    @Override
    public void setGridViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gvSceneDev.setOnItemClickListener(listener);
    }

    @Override
    public void setOpenAdapter(SimpleDevOCAdapter adapter) {
        galleryOpen.setAdapter(adapter);
    }

    @Override
    public void setOpenOnItemClickListener(AdapterView.OnItemClickListener listener) {
        galleryOpen.setOnItemClickListener(listener);
    }

    @Override
    public void setCloseAdapter(SimpleDevOCAdapter adapter) {
        galleryClose.setAdapter(adapter);
    }

    @Override
    public void setCloseOnItemClickListener(AdapterView.OnItemClickListener listener) {
        galleryClose.setOnItemClickListener(listener);
    }

    @Override
    public AddSceneDevPresenter getPresenter() {
        return  (AddSceneDevPresenter) super.getPresenter();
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
    protected void onDestroy() {
        // Hands null to the presenter's update-scene thread reference before the base class tears
        // the activity down.
        getPresenter().setUpdateSceneThread(null);
        super.onDestroy();
    }
}
