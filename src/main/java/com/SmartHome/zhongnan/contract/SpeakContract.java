/*
 * Describes a voice-chat screen. The Presenter fills the chat list, runs the start, stop and
 * cancel speech cycle and shows a welcome. The View installs the ChatAdapter, updates the hint and
 * the speak button, shows or hides the cancel zone, and scrolls the list.
 */
package com.SmartHome.zhongnan.contract;

import com.SmartHome.zhongnan.adapter.ChatAdapter;

public interface SpeakContract {
    interface View {
        void setAdapter(ChatAdapter adapter);

        void setSpeakHint(String text);

        void setSpeakEnable(boolean enable);

        boolean isSpeakEnable();

        void removeCancelZone();

        void cancelZoneOn();

        void cancelZoneOff();

        /**
         * Takes a list size as the position to select, so passing the count of entries moves to
         * the end of the chat.
         */
        void setSelection(int size);
    }

    interface Presenter {
        //初始化对话列表
        void initChatList();

        //开始说话
        void startSpeaking();

        //语音识别成功后处理命令
        void initSpeech();

        //结束说话,发送数据
        void stopSpeaking();

        //取消识别
        void cancelSpeaking();

        /**
         * Shows the opening greeting, separate from the list setup in initChatList.
         */
        void initWelcome();
    }
}
