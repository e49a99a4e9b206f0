/*
 * Shows the scene pictures from a new LightSceneModel in a grid, and a tap opens
 * LightSceneDetailActivity with the tapped position. onCreateView runs initData before initView
 * because the adapter reads sceneMode's picture list.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.LightSceneAdapter;
import com.SmartHome.zhongnan.model.LightSceneModel;
import com.SmartHome.zhongnan.view.Activity.LightSceneDetailActivity;

public class DailySceneFragment extends Fragment {

    private View v;
    private GridView scene_grid;
    private LightSceneModel sceneMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_scene_grid,container,false);

        // initView reads sceneMode, so this order is required.
        initData();
        initView();
        return v;
    }

    public void initView() {

        scene_grid = (GridView) v.findViewById(R.id.scene_grid);
        LightSceneAdapter adapter = new LightSceneAdapter(getActivity(),sceneMode.getPiclist());
        scene_grid.setAdapter(adapter);
        scene_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the grid position, which indexes the same picture list the adapter shows.
                LightSceneDetailActivity.startSceneDetail(getActivity(),position);
            }
        });
    }

    public void initData() {

        sceneMode = new LightSceneModel();
    }
}
