/*
 * Describes a timer by id, execute time and repeat rule, linked to a scene or device. The
 * five-argument constructor also registers the timer on the matching base scene of the current
 * family, so that family must be loaded first.
 */
package com.SmartHome.zhongnan.model;

import com.SmartHome.zhongnan.model.manager.FamilyManager;

import java.util.List;

public class TimerModel {
    public int id;
    public String executeTime;
    public String repeat;
    public SceneModel sceneModel;
    public String uuid;
    public DeviceModel deviceModel;
    public int value;
    /**
     * Finds the base scene with this uuid and an id equal to timerId, records its parent
     * SceneModel, and appends a BaseTimerModel unless one with the same id, time and repeat
     * already exists, so building the same timer twice adds no duplicate.
     */
    public TimerModel(int id, String executeTime, String repeat, int timerId, String uuid) {
        this.id = id;
        this.executeTime = executeTime;
        this.repeat = repeat;
        List<SceneModel> sceneModels = FamilyManager.getFamilyManager().getCurrentFamily().scenes;
        for (SceneModel sceneModel : sceneModels
             ) {
            for (BaseSceneModel baseSceneModel : sceneModel.listBase
                 ) {
                if (uuid.equals(baseSceneModel.uuid)) {
                    if (timerId ==  baseSceneModel.id){
                        this.sceneModel = sceneModel;
                        boolean hasExit = false;
                        for (BaseTimerModel timerModel : baseSceneModel.timerId
                             ) {
                            if (timerModel.timerID == id && executeTime.equals(timerModel.executeTime) && repeat.equals(timerModel.repeat)){
                                hasExit = true;
                            }
                        }
                        if (!hasExit) {
                            BaseTimerModel timerModel = new BaseTimerModel(id, executeTime, repeat);
                            baseSceneModel.timerId.add(timerModel);
                        }
                        // The break leaves only the base-scene loop, so later scenes are still
                        // scanned and a later match overwrites sceneModel.
                        break;
                    }
                }
            }
        }
        this.uuid = uuid;
    }
    public TimerModel(int id, String executeTime, String repeat, String uuid) {
        this.id = id;
        this.executeTime = executeTime;
        this.repeat = repeat;
        this.uuid = uuid;

    }
}
