/*
 * Holds a timer's id, execution time and repeat setting exactly as given to the constructor, with
 * no parsing or checks.
 */
package com.SmartHome.zhongnan.model;

/**
 * ClassName	BaseTimerModel
 * Description	定时任务类
 *
 *用于存储只存储相关的id，时间，执行模式用

 */
 
 public class BaseTimerModel {
    public int timerID;
    public String executeTime;
    public String repeat;

    public BaseTimerModel(int timerID, String executeTime, String repeat) {
        this.timerID = timerID;
        this.executeTime = executeTime;
        this.repeat = repeat;
    }

}
