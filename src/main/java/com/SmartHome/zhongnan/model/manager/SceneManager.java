/*
 * Maps scene icon positions to drawable resources and finds scenes of the selected family by name.
 * For each icon position, the three index-aligned arrays give a selector drawable, a pressed image
 * and an unpressed image. Each getter maps any position outside 1 to 11 to entry 0. It also holds
 * a current scene that callers set and read.
 */
package com.SmartHome.zhongnan.model.manager;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.util.Tools;

/**
 * 记录场景圆的视图内容
 */
public class SceneManager {

    private static volatile SceneManager sceneManager;

    /**
     * Twelve entries, index-aligned with PPICS and UPICS; getLength reports this count.
     */
    private final int[] PICS = {R.drawable.selector_scene_1, R.drawable.selector_scene_2, R.drawable.selector_scene_3,
            R.drawable.selector_scene_4, R.drawable.selector_scene_5, R.drawable.selector_scene_6,
            R.drawable.selector_scene_7, R.drawable.selector_scene_8, R.drawable.selector_scene_9,
            R.drawable.selector_scene_10, R.drawable.selector_scene_11, R.drawable.selector_scene_12};

    private final int[] PPICS = {R.mipmap.iv_scene_1_press,R.mipmap.iv_scene_2_press,R.mipmap.iv_scene_3_press,
            R.mipmap.iv_scene_4_press,R.mipmap.iv_scene_5_press,R.mipmap.iv_scene_6_press,
            R.mipmap.iv_scene_7_press,R.mipmap.iv_scene_8_press,R.mipmap.iv_scene_9_press,
            R.mipmap.iv_scene_10_press,R.mipmap.iv_scene_11_press,R.mipmap.iv_scene_12_press};

    private final int[] UPICS = {R.mipmap.iv_scene_1,R.mipmap.iv_scene_2,R.mipmap.iv_scene_3,
            R.mipmap.iv_scene_4,R.mipmap.iv_scene_5,R.mipmap.iv_scene_6,
            R.mipmap.iv_scene_7,R.mipmap.iv_scene_8,R.mipmap.iv_scene_9,
            R.mipmap.iv_scene_10,R.mipmap.iv_scene_11,R.mipmap.iv_scene_12};

    private SceneModel currentSceneModel;

    public SceneModel getCurrentSceneModel() {
        return currentSceneModel;
    }

    public void setCurrentSceneModel(SceneModel currentSceneModel) {
        this.currentSceneModel = currentSceneModel;
    }

    public static SceneManager getSceneManager(){
        if(sceneManager == null){
            synchronized (SceneManager.class){
                if(sceneManager == null){
                    sceneManager = new SceneManager();
                }
            }
        }
        return sceneManager;
    }

    /**
     * Position 0, negative positions and positions of 12 or more all return the first icon. For
     * example, 5 gives PICS[5] and 12 gives PICS[0]. getUPicId and getPressPicId follow the same
     * rule.
     */
    public int getPicId(int position){
        if(position <= 0 || position >= PICS.length){
            return PICS[0];
        }

        return PICS[position];
    }

    public int getUPicId(int position){
        if(position <= 0 || position >= UPICS.length){
            return UPICS[0];
        }

        return UPICS[position];
    }

    public int getPressPicId(int position){
        if(position <= 0 || position >= PPICS.length){
            return PPICS[0];
        }

        return PPICS[position];
    }

    public int getLength(){
        return PICS.length;
    }

    // 通过场景名获取场景
    public SceneModel getSceneByName(String sceneName){

        // Exact, case-sensitive match that returns the first scene in list order, or null when
        // none matches or no family is selected.
        FamilyModel currentFamilyModel = FamilyManager.getFamilyManager().getCurrentFamily();

        if(currentFamilyModel != null){
            for (SceneModel sceneModel:currentFamilyModel.scenes) {
                if(sceneModel.name.equals(sceneName)){
                    return  sceneModel;
                }
            }
        }

        return null;
    }

    public SceneModel getSceneBySimilarName(String sceneName){
        // Only the query is lowercased; scene names go to Tools.isSamePinYin as stored, and the
        // first scene it accepts is returned.
        sceneName = sceneName.toLowerCase();

        FamilyModel currentFamilyMode = FamilyManager.getFamilyManager().getCurrentFamily();

        if(currentFamilyMode != null){
            Tools tools = new Tools();
            for (SceneModel sceneModel:currentFamilyMode.scenes) {
                if(tools.isSamePinYin(sceneModel.name, sceneName)){
                    return sceneModel;
                }
            }
        }

        return null;
    }
}
