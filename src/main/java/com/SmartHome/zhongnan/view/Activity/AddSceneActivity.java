/*
 * Creates a scene or, when the Intent extra isupdate is true, renames the current scene held by
 * SceneManager. initUI fills the title and the name field for edit mode before the presenter's
 * initScene runs. The presenter then supplies the grid adapter, its item listener and the preview
 * image through setAdapter, setOnItemClickListener and setCurrentPic. On save, the name is checked
 * against the current family's scenes and handed to the presenter's addScene.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.AddSceneAdapter;
import com.SmartHome.zhongnan.contract.AddSceneContract;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.SceneManager;
import com.SmartHome.zhongnan.presenter.AddScenePresenter;
import com.SmartHome.zhongnan.util.Tools;

public class AddSceneActivity extends BaseActivity implements AddSceneContract.View,View.OnClickListener
{
    private EditText etSceneName;
    private ImageView ivPic;
    private GridView gvAddScene;
    /**
     * Defaults to false when the extra is absent, so a plain launch creates a new scene.
     */
    public boolean isupdate;
    private TextView add_scene_title_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setPresenter(new AddScenePresenter());
        setContentView(R.layout.activity_add_scene);
        isupdate = getIntent().getBooleanExtra("isupdate", false);
        initUI();
        getPresenter().initScene();
    }

    private void initUI()
    {
        gvAddScene = (GridView)findViewById(R.id.gvAddScene);
        ivPic = (ImageView)findViewById(R.id.ivCurrentScenePic);
        etSceneName = (EditText)findViewById(R.id.etSceneName);
        add_scene_title_tv = (TextView) findViewById(R.id.add_scene_title_tv);
        if(isupdate){
        	add_scene_title_tv.setText("修改情景");
        	etSceneName.setText(SceneManager.getSceneManager().getCurrentSceneModel().name);
        	// Puts the cursor after the prefilled name, so typing extends it rather than inserting
        	// at the start.
        	etSceneName.setSelection(SceneManager.getSceneManager().getCurrentSceneModel().name.length());
        }
        //禁止输入特殊字符
        Tools t = new Tools();
        t.setEditTextInhibitInputSpeChat(this,etSceneName);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch(id)
        {
            case R.id.btnSave:
                String name = etSceneName.getText().toString().trim();
                if("".equals(name))
                {
                    etSceneName.setError(getString(R.string.usernick_empty));
                    return;
                }

                // Becomes true when the trimmed name equals the name of any scene in the current
                // family.
                boolean isTrue=false;
                for(int i=0;i<FamilyManager.getFamilyManager().getCurrentFamily().scenes.size();i++)
                {
                    if(name.equals(FamilyManager.getFamilyManager().getCurrentFamily().scenes.get(i).getName()))
                    {
                        isTrue=true;
                        // A matching name stops creation of a new scene, but in edit mode it is
                        // not an error, so saving an unchanged name still goes through.
                        if(!isupdate){
                        	etSceneName.setError(getString(R.string.scene_name_same));
                        	return ;
                        }
                    }
                }
                // Together these two checks mean addScene runs exactly once whenever the loop did
                // not return: for a unique name, or for any name in edit mode.
                if(!isTrue){
            	   getPresenter().addScene(name);
                }
                if(isTrue&&isupdate){
                	getPresenter().addScene(name);
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public AddScenePresenter getPresenter()
    {
        return (AddScenePresenter)super.getPresenter();
    }

    @Override
    public void setAdapter(AddSceneAdapter adapter)
    {
        gvAddScene.setAdapter(adapter);
    }

    @Override
    public void setCurrentPic(int id)
    {
        ivPic.setImageResource(id);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        gvAddScene.setOnItemClickListener(onItemClickListener);
    }
}
