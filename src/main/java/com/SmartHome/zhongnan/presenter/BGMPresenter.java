/*
 * Presenter for BGMActivity that passes a music request string on to the shared MqttManager's
 * getOTTMusicList; it keeps no state of its own.
 */
package com.SmartHome.zhongnan.presenter;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.BGMContract;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.view.Activity.BGMActivity;

public class BGMPresenter extends BasePresenter implements BGMContract.Presenter{
    @Override
    public BGMActivity getView() {
        return (BGMActivity)super.getView();
    }

    @Override
    public void getMusic(String music) {
        MqttManager.getMqttManager().getOTTMusicList(music);
    }
}
