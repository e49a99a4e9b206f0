package com.SmartHome.zhongnan.util;

/**
 * 客户端提问的方式
 */
public enum Ask {
    NONE,
    SWIPE,              //滑动
    SIMILAR_DEVICE,     //询问同种类设备状态
    OPERATE_DETAIL,     //询问操作方式
}
