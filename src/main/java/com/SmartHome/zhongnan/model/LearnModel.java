/*
 * Bundles a key code, the TextView tied to it and a learn type behind plain accessors; with no
 * constructor, learnType starts at 0 and the other two at null until set.
 */
package com.SmartHome.zhongnan.model;

import android.widget.TextView;

public class LearnModel {

    private String KeyCode;
    private TextView textView;
    private int learnType; //0 主动学习 1操作红外学习
    public String getKeyCode() {
        return KeyCode;
    }

    public void setKeyCode(String keyCode) {
        KeyCode = keyCode;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public int getLearnType() {
        return learnType;
    }

    public void setLearnType(int learnType) {
        this.learnType = learnType;
    }
}
