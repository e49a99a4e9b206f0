/*
 * Second step of building a linkage. It lists the current family's scenes whose uuid matches the
 * gateway of the pending linkage and lets the user toggle them in a grid. On confirm it appends
 * the chosen scenes to that pending LinkageModel, held by FamilyManager, and then opens
 * AddLinkageTimeActivity. The adapter and both click handlers share mList, whose BaseSceneModel
 * entries carry the selection flag.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.LinkageSceneAdapter;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 此页面添加联动时选择情景
 * 
 * 
 */
public class AddLinkageScenceActivity extends BaseActivity implements View.OnClickListener
{
	private LinkageSceneAdapter adapter;
	private TextView tvEmpty;
	private TextView ivPlusScene;
	private GridView gvScene;
	// 真正要显示的List
	private List<BaseSceneModel> mList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPresenter(new BasePresenter()
		{
		});
		setContentView(R.layout.linkage_scene);
		initView();
		initData();
		addLinkageActivity(this);
	}

	public void initView()
	{
		adapter = new LinkageSceneAdapter(this, mList);
		ivPlusScene = (TextView) findViewById(R.id.ivPlusScene);
		gvScene = (GridView) findViewById(R.id.gvScene);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		ivPlusScene.setOnClickListener(this);
		gvScene.setAdapter(adapter);
		gvScene.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{

				// Tapping toggles the flag; notifyDataSetChanged makes the adapter redraw the grid
				// with the new state.
				if (mList.get(position).isLinkageischeck())
				{// 如果当前已选中
					mList.get(position).setLinkageischeck(false);
				} else
				{
					mList.get(position).setLinkageischeck(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void initData()
	{
		FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
		if(familyModel!=null)
		{
			List<SceneModel> scenes = familyModel.scenes;
			for(SceneModel scene:scenes)
			{
				for(BaseSceneModel baseScene:scene.listBase)
				{
					//只能添加当前网关下的情景
					if(baseScene.uuid.equals(FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().gatewayModel.uuid))
					{
						mList.add(baseScene);
					}
				}
			}
			// Flags are cleared on every open, because the scene objects are shared and could
			// still carry selections from an earlier visit.
			for (BaseSceneModel baseSceneModel : mList)
			{
				baseSceneModel.setLinkageischeck(false);
			}
			if(scenes.size()>0)
				tvEmpty.setVisibility(View.GONE);
			else
				tvEmpty.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// When no scene matches the gateway, the confirm button is hidden, so the flow cannot
			// continue from this screen.
			if(mList.size()==0)
			{
				ivPlusScene.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ivPlusScene:

			LinkageModel mLinkageModel = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage();
			for (BaseSceneModel baseSceneModel : mList)
			{
				// The contains check stops a scene from being added twice when the user returns to
				// this screen and confirms again; scenes already in the list stay even if
				// unchecked here.
				if (baseSceneModel.isLinkageischeck() && !mLinkageModel.sceneModelList.contains(baseSceneModel))
				{
					mLinkageModel.sceneModelList.add(baseSceneModel);
				}
			}

			FamilyManager.getFamilyManager().getCurrentFamily().setToaddLinkage(mLinkageModel);
			Intent i = new Intent(this, AddLinkageTimeActivity.class);
			startActivity(i);
			break;
		case R.id.ivBack:
			finish();
			break;
		}

	}
}
