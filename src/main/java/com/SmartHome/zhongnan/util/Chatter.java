/*
 * Callback contract for a chat screen: chat receives text tagged with a SEND_FROM value, and
 * toggleChatIndicator takes one of the INDICATOR states.
 */
package com.SmartHome.zhongnan.util;

import android.app.Activity;

public interface Chatter {

    int SEND_FROM_ME = 0;       //我说话
    int SEND_FROM_OP = 1;       //小乔说话
    int SEND_FROM_OP_INSTRUCT = 2;  //小乔说话, 只含有指令

    int INDICATOR_ON = 0;       //开启
    int INDICATOR_DELETE = 1;   //删除
    int INDICATOR_OFF = 2;      //关闭

    void chat(String[] content, int sendFrom);
    void instruct(String instruct);
    void toggleChatIndicator(int state);
    void toggleChatButton(boolean isReadyForChat);
    void toggleChatLong(boolean toLongChat);
    boolean isEnabled();
    Activity getActivity();
}
