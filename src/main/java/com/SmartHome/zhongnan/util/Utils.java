/*
 * Static helpers for hiding the soft keyboard and loading string resources, both through the
 * application instance MyApp.app, plus one instance method that formats timer fields as a date
 * string.
 */
package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.SmartHome.zhongnan.MyApp;

public class Utils {
    public Utils() {
    }

    /*
	 * 定时时间转换
	 */
    public String convertDeviceTime(int year,int month,int day,int hour,int minute){
        StringBuilder builder = new StringBuilder();
        builder.append(2000 + year+"-");
        if (month<10){
            builder.append("0"+month+"-");
        }else{
            builder.append(month+"-");
        }
        if (day<10){
            builder.append("0"+day+" ");
        }else{
            builder.append(day+" ");
        }
        if(hour < 10){
            builder.append("0"+hour+":");
        }else{
            builder.append(hour+":");
        }
        if(minute < 10){
            builder.append("0"+minute);
        }else{
            builder.append(minute+"");
        }
        return builder.toString();
    }

    public static void hindKeyBoard(View view){
        // Uses the application context rather than the view's, so the caller only has to supply a
        // view attached to the window whose keyboard should close.
        InputMethodManager imm = (InputMethodManager)MyApp.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 资源文件转字符串
     */
    public static String getStringForId(int resId){
        // Throws if resId does not name a string resource.
        return MyApp.app.getResources().getString(resId);
    }

}
