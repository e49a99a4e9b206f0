/*
 * Runs the first step of creating or editing a scene. It shows a grid of scene pictures and keeps
 * track of the one picked, then passes the chosen name to the device-selection screen.
 * currentScenePic holds a 1-based picture number set by setCurrentScenePic, and addScene appends
 * that number to the name.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.adapter.AddSceneAdapter;
import com.SmartHome.zhongnan.contract.AddSceneContract;
import com.SmartHome.zhongnan.model.manager.SceneManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.view.Activity.AddSceneActivity;
import com.SmartHome.zhongnan.view.Activity.AddSceneDevActivity;

import org.greenrobot.eventbus.EventBus;

public class AddScenePresenter extends BasePresenter implements AddSceneContract.Presenter {
    /**
     * 1-based picture number; it stays 0 until a picture is picked, so an unpicked scene name ends
     * in "_0".
     */
    private int currentScenePic;

    @Override
    public AddSceneActivity getView() {
        return (AddSceneActivity) super.getView();
    }

    @Override
    public void initScene() {
        AddSceneAdapter addSceneAdapter = new AddSceneAdapter(getView());
        getView().setAdapter(addSceneAdapter);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentScenePic(position);
            }
        };
        getView().setOnItemClickListener(itemClickListener);
        // The scene-refresh event goes out each time the screen is set up, before any picture is
        // chosen.
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_SCENCE"));
        // In update mode, the picture stored on the current scene is preselected by passing its
        // pic value in as the position.
        if (getView().isupdate) {
            setCurrentScenePic(SceneManager.getSceneManager().getCurrentSceneModel().pic);
        }
    }

    private void setCurrentScenePic(int position) {
        getView().setCurrentPic(SceneManager.getSceneManager().getPicId(position));
        // Grid position 0 becomes picture 1, position 2 becomes picture 3.
        currentScenePic = position + 1;
    }

    @Override
    public void addScene(String name) {
        // For example, the name "Home" with the third picture picked becomes "Home_3".
        name+="_"+currentScenePic;
        Intent devIntent = new Intent(getView(), AddSceneDevActivity.class);
        devIntent.putExtra("sceneName", name);
        devIntent.putExtra("isupdate", getView().isupdate);
        getView().startActivity(devIntent);
        // Finishing here takes this step off the back stack once the device screen opens.
        getView().finish();
    }


}
