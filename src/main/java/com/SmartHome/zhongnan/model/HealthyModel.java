package com.SmartHome.zhongnan.model;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

/**
 * 一条健康数据折线
 * xData and yData are parallel, one entry per record. tip is the legend text and mlineChart the
 * chart this line is drawn in.
 */
public class HealthyModel {
    private ArrayList<String> xData;
    private ArrayList<Float> yData;
    private String tip;
    private LineChart mlineChart;

    public ArrayList<String> getxData() {
        return xData;
    }

    public void setxData(ArrayList<String> xData) {
        this.xData = xData;
    }

    public ArrayList<Float> getyData() {
        return yData;
    }

    public void setyData(ArrayList<Float> yData) {
        this.yData = yData;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public LineChart getMlineChart() {
        return mlineChart;
    }

    public void setMlineChart(LineChart mlineChart) {
        this.mlineChart = mlineChart;
    }
}
