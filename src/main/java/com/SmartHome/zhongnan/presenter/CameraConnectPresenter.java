/*
 * sendWave keeps broadcasting by calling itself from onStopSend until onNext clears
 * IsNeedSendWave; the view supplies the SSID and password and is closed once a device replies.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.CameraConnectContract;
import com.SmartHome.zhongnan.view.Activity.CameraConnectActivity;
import com.hdl.udpsenderlib.UDPResult;
import com.jwkj.soundwave.ResultCallback;
import com.jwkj.soundwave.SoundWaveSender;
import com.jwkj.soundwave.bean.NearbyDevice;

/**
 * Sends the Wi-Fi name and password to a camera as a sound wave and repeats until a device
 * answers, then hands its id back to the caller with code 30002.
 */
public class CameraConnectPresenter extends BasePresenter implements CameraConnectContract.Presenter {

    /**
     * Public so the view can also end the resend loop.
     */
    public boolean IsNeedSendWave = true;

    @Override
    public CameraConnectActivity getView() {
        return (CameraConnectActivity) super.getView();
    }

    @Override
    public void sendWave() {
        SoundWaveSender.getInstance().with(getView()).setWifiSet(getView().wifi_ssid, getView().wifi_pass).send(new ResultCallback() {
            @Override
            public void onStopSend() {
                // Restarting from the stop callback makes the sender loop until a reply arrives or
                // the flag is cleared.
                if (IsNeedSendWave)
                    sendWave();
                else
                    SoundWaveSender.getInstance().stopSend();
            }

            @Override
            public void onError(Throwable e) {
                SoundWaveSender.getInstance().stopSend();
                super.onError(e);
            }

            @Override
            public void onNext(UDPResult udpResult) {
                // The reply payload is parsed into a device record, and the sender IP is attached
                // from the UDP result.
                NearbyDevice deviceInfoByByteArray = NearbyDevice.getDeviceInfoByByteArray(udpResult.getResultData());
                deviceInfoByByteArray.setIp(udpResult.getIp());
                // Cleared before stopSend so a later onStopSend does not start another round.
                IsNeedSendWave = false;
                SoundWaveSender.getInstance().stopSend();
                getView().showLongToast("摄像头已联网成功");
                Intent intent = new Intent();
                intent.putExtra("device_id", deviceInfoByByteArray.getDeviceId());
                getView().setResult(30002, intent);
                getView().finish();
            }
        });
    }
}
