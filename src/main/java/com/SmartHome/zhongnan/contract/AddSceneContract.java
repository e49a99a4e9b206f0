/*
 * Scene-creation contract: the presenter hands the view an adapter and an item-click listener,
 * then adds a scene by name. setCurrentPic marks the selected picture by position.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;

import com.SmartHome.zhongnan.adapter.AddSceneAdapter;

public interface AddSceneContract {
    interface View{
        void setAdapter(AddSceneAdapter adapter);
        void setOnItemClickListener(AdapterView.OnItemClickListener listener);
        void setCurrentPic(int pos);
    }

    interface Presenter{
        void addScene(String sceneName);
        void initScene();
    }
}
