/*
 * Contract for choosing a scene's devices. The presenter gives the view two SimpleDevOCAdapter
 * lists, for open and close, plus one grid adapter, each with its own click listener, and shows or
 * hides the empty state. It can add a new scene or update one, and it accepts a Thread through
 * setUpdateSceneThread.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;

import com.SmartHome.zhongnan.adapter.SimpleDevAdapter;
import com.SmartHome.zhongnan.adapter.SimpleDevOCAdapter;

public interface AddSceneDevContract {
    interface View{
        void setOpenAdapter(SimpleDevOCAdapter adapter);
        void setOpenOnItemClickListener(AdapterView.OnItemClickListener listener);
        void setCloseAdapter(SimpleDevOCAdapter adapter);
        void setCloseOnItemClickListener(AdapterView.OnItemClickListener listener);
        void setGridViewAdapter(SimpleDevAdapter adapter);
        void setGridViewOnItemClickListener(AdapterView.OnItemClickListener listener);
        void hideEmpty();
        void showEmpty();
    }

    interface Presenter{
        void getIntent();
        void addScene();
        void initDevice();
        void setUpdateSceneThread(Thread thread);
        void updateScene();
    }
}
