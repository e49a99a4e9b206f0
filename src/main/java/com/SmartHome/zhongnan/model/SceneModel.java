package com.SmartHome.zhongnan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName	SceneModel
 * Description	情景类
 *
 * One scene as the user sees it. Scenes of the same name on several gateways are merged here, one
 * BaseSceneModel per gateway in listBase. pic is the picture index (scene_name suffix minus 1).
 */
public class SceneModel {
    public String name;
    public int pic;
    /**
     * Starts empty, not null.
     */
    public List<BaseSceneModel> listBase = new ArrayList<>();
    public boolean ready2Delete;//删除模式下是否勾选
    public boolean ready2Update;//编辑模式下是否勾选

    public String getName() {
        return name;
    }

    public int getPic() {
        return pic;
    }
}
