/*
 * Supplies a fixed list of drawable resource IDs for light scenes.
 */
package com.SmartHome.zhongnan.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.SmartHome.zhongnan.R;

public class LightSceneModel {


    private Bitmap[] pic;
    private int[] piclist;
    private Context context;


    /**
     * Builds a new twelve-element array of mipmap resource IDs on each call, so a caller may
     * change the result without affecting later calls; the value given to setPiclist is not read
     * here.
     */
    public int[] getPiclist() {

        int[] stringPic =new int[]{R.mipmap.qicaise, R.mipmap.beijixiong,
                R.mipmap.gonglu, R.mipmap.beijihu, R.mipmap.maomao,R.mipmap.haipingmian,R.mipmap.haishui,R.mipmap.haitan,
                R.mipmap.yunshu,R.mipmap.xianjing,R.mipmap.bingshui,R.mipmap.shanshui};
        return stringPic;
    }

    public void setPiclist(int[] piclist) {
        this.piclist = piclist;
    }
}
