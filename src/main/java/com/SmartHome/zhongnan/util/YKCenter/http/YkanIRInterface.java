package com.SmartHome.zhongnan.util.YKCenter.http;

import com.SmartHome.zhongnan.util.YKCenter.model.BrandResult;
import com.SmartHome.zhongnan.util.YKCenter.model.MatchRemoteControlResult;

import org.json.JSONObject;

/**
 * 红外码库接口. Every call blocks; run it off the UI thread.
 */
public interface YkanIRInterface {
    /** 注册设备ID (YkanSDKManager's device id) */
    void registeDeviceID();

    /** Brands of device type tid; null when the request fails. */
    BrandResult getBrandsByType(int tid);

    /** Remotes to try for brand bid and type tid; getRs() is null when the request fails. */
    MatchRemoteControlResult getRemoteMatched(int bid, int tid, int version);

    /** One remote's details (rc_command, version); null when the request fails. */
    JSONObject getRemoteDetails(String rid);
}
