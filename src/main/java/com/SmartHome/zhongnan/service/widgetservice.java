/*
 * Background service that drives the JSWidget home-screen widget through one shared RemoteViews
 * built from layout_js_app_widget. onCreate starts widget MQTT setup on its own thread and
 * registers for EventBus; each EventMessage, handled on the main thread, edits the speak prompt,
 * speak icon or family label and pushes the whole view to the widget provider. Each start command
 * binds the speak, previous-family and next-family buttons to broadcast PendingIntents whose
 * actions name the button. Events are received until onDestroy unregisters.
 */
package com.SmartHome.zhongnan.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.WidgetFamilyManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.WidgetMqttManager;
import com.SmartHome.zhongnan.view.Activity.JSWidget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 后台Service
 */
public class widgetservice extends Service {

    //AppWidget的管理类
    private AppWidgetManager appWidgetManager;

    private Context mContext;
    //ComponentName这个类用来表示我们要操作的那个AppWidget
    ComponentName provider;
    //远程视图，其实他就是我们配置的那个AppWidget视图
    RemoteViews remoteView;

    /**
     * 一些初始化
     */
    @Override
    public void onCreate() {

        // The application context is handed to the MQTT setup thread below, which runs without
        // holding up onCreate.
        mContext= getApplicationContext();
        new Thread(){
            @Override
            public void run() {
                WidgetMqttManager.getWidgetMqttManager().initWidgetMqtt(mContext);
            }
        }.start();

        appWidgetManager = AppWidgetManager.getInstance(this);
        provider = new ComponentName(this, JSWidget.class);
        //这里我们要操作的就是我们配置的那个AppWidget视图
        remoteView = new RemoteViews(getPackageName(), R.layout.layout_js_app_widget);

        // Registered only after remoteView and provider exist, because every event handler writes
        // to both.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage){
        String action=eventMessage.getAction();
        if(action.equals("JSWidget_Speak_Over")){
            remoteView.setTextViewText(R.id.textView_speak, "试试语音按钮");
            remoteView.setImageViewResource(R.id.btn_speak, R.mipmap.icon_widget_speak);
        }
        else if(action.equals("JSWidget_Speaking")){
            remoteView.setTextViewText(R.id.textView_speak, "请您说话...");
            remoteView.setImageViewResource(R.id.btn_speak, R.mipmap.icon_widget_speak_press);
        }
        else if(action.equals("JSWidget_Current_family")){
            if (WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily() != null) {
                remoteView.setTextViewText(R.id.widget_family_name, "当前家庭:" + WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().getFamilyName());
            }
        }
        else if(action.equals("Scene")){
            // Only the first scene's name is shown; the empty check makes sure get(0) has an
            // element.
            if (WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily() != null
                    && !WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().scenes.isEmpty()) {
                remoteView.setTextViewText(R.id.widget_family_name,"当前家庭情景:"+WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().scenes.get(0).getName().toString());
            }
        }
        // Runs for every event, matched or not; as remoteView keeps earlier edits, an unknown
        // action re-sends the last state to all widgets of this provider.
        appWidgetManager.updateAppWidget(provider, remoteView);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 每次启动Service都会执行此方法。
     * 我们监听AppWidget上的按钮点击事件。方法是给AppWidget上的按钮绑定PendingIntent,
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //绑定按钮监听事件，按钮，PendingIntent
        remoteView.setOnClickPendingIntent(R.id.btn_speak, generatePending(R.id.btn_speak));
        remoteView.setOnClickPendingIntent(R.id.before_family
                , generatePending(R.id.before_family));
        remoteView.setOnClickPendingIntent(R.id.next_family
                , generatePending(R.id.next_family));
        //更新remoteView
        appWidgetManager.updateAppWidget(provider, remoteView);
        // Uses the default Service start mode; each later start rebinds the buttons and refreshes
        // the widget.
        return super.onStartCommand(intent, flags, startId);
    }


    //点击事件产生的启动Receiver的PendingIntent
    private PendingIntent generatePending(long time) {
        Intent intent = new Intent();

        PendingIntent pending = null;
        // time carries a view id, and the matching id picks the broadcast action. All three share
        // request code 0 with FLAG_UPDATE_CURRENT, but PendingIntents with different actions do
        // not match, so each button keeps its own; any other id yields null.
        if (time == R.id.btn_speak) {
            //设置Receiver处理的action
            intent.setAction("btn_speak");
            pending = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        else if(time == R.id.before_family){
            intent.setAction("btn_before_family");
            pending=  PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else if(time == R.id.next_family){
            intent.setAction("btn_next_family");
            pending=  PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pending;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus from delivering events to this destroyed instance and its
        // RemoteViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
