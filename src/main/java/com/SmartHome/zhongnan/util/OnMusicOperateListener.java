/*
 * Reports a music operation with its operate and status codes, and completion of fetching music.
 */
package com.SmartHome.zhongnan.util;

public interface OnMusicOperateListener
{
    public void onMusicOperate(int operate,int status);
    public void onGetMusicComplete();
}
