/*
 * Pairs a color name with an integer color value; both are set in the constructor and can be
 * replaced later through setters, with no validation of either.
 */
package com.SmartHome.zhongnan.model;

public class LightSpeekModel {
   private    String color;
   private    int colorvalue;

    public LightSpeekModel(String color, int colorvalue) {
        this.color = color;
        this.colorvalue = colorvalue;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getColorvalue() {
        return colorvalue;
    }

    public void setColorvalue(int colorvalue) {
        this.colorvalue = colorvalue;
    }
}
