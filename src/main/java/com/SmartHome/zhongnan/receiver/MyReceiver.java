/*
 * Handles JPush broadcasts by logging each action with its extras, and turns a received doorbell
 * notification into a call screen. For that action, the push's extra JSON (type, img_url, SN) is
 * rebuilt as a command JSON and parsed into a CommandJson with GsonUtil. DoorbellCallActivity is
 * opened only when the parsed command type is doorbell_notification. Every other action is only
 * logged, and custom messages go to processCustomMessage.
 */
package com.SmartHome.zhongnan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jcyh.nimlib.entity.CommandJson;
import cn.jcyh.nimlib.utils.GsonUtil;
import cn.jpush.android.api.JPushInterface;

import com.szjcyh.demo.function.ui.DoorbellCallActivity;
import com.szjcyh.demo.utils.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras makes printBundle throw. That exception and any other from the
        // branches below end in the final catch, which logs them.
        try {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // Each action comparison puts the constant first, so a null action matches no branch
            // and reaches the final else.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // 收到通知时，门铃通知打开门铃呼叫界面
                for (String key : bundle.keySet()) {
                    // The notification-id and connection-change keys are skipped, and any other
                    // key is ignored. Only the EXTRA_EXTRA key leads to the doorbell handling.
                    if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
                    }else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                    } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                        if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                            Log.i(TAG, "This message has no Extra data");
                            continue;
                        }
                        try {
                                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                                // getInt and getString throw JSONException when "type" or
                                // "img_url" is missing. The catch below only logs this, so no
                                // activity starts for that notification.
                                int type=json.getInt("type");
                                JSONObject jsonObject=new JSONObject();
                                // flag2 = 1 and commandType doorbell_notification are exactly the
                                // values the checks after parsing look for.
                                jsonObject.put("flag2",1);
                                jsonObject.put("command","doorbell_ring");
                                jsonObject.put("commandType","doorbell_notification");
                                // The image URL travels in the command's flag field and later
                                // reaches the activity as file_path.
                                jsonObject.put("flag",json.getString("img_url"));
                                // command already defaults to doorbell_ring. Type 0 keeps it, type
                                // 1 changes it to doorbell_alarm, and any other type leaves the
                                // default.
                                if (type==0)jsonObject.put("command","doorbell_ring");
                                else if (type==1)jsonObject.put("command","doorbell_alarm");

                                CommandJson commandJson = null;
                                try {
                                    commandJson = GsonUtil.fromJson(jsonObject.toString(), CommandJson.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // A failed Gson parse leaves commandJson null. This return leaves
                                // onReceive entirely, so any bundle keys not yet visited are never
                                // examined.
                                if (commandJson == null|| commandJson.getCommandType() == null) return;
                                if (commandJson.getFlag2() == 1) {
                                    switch (commandJson.getCommandType()) {
                                        case "doorbell_notification":
                                            // Utils.getApp() supplies the context for the launch.
                                            // FLAG_ACTIVITY_NEW_TASK is required because the
                                            // activity is started from outside an Activity.
                                            Intent intent2doorbell = new Intent(Utils.getApp(), DoorbellCallActivity.class);
                                            Bundle callBundle = new Bundle();
                                            callBundle.putParcelable("command", commandJson);
                                            // from_account comes from the SN field of the original
                                            // extra JSON, not from the command. getString throws
                                            // JSONException if SN is absent, and no activity
                                            // starts.
                                            callBundle.putString("from_account", json.getString("SN"));
                                            callBundle.putString("file_path",commandJson.getFlag());
                                            intent2doorbell.putExtras(callBundle);
                                            intent2doorbell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Utils.getApp().startActivity(intent2doorbell);
                                            break;
                                    }
                                }
                        } catch (JSONException e) {

                            Log.e(TAG, "Get message extra JSON error!");
                        }
                    }
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The connected state is read from the intent itself and is false when the extra
                // is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Log.e(TAG, "[MyReceiver] onReceive error", e);
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per bundle key. The notification id is read as an
        // int and the connection flag as a boolean. The EXTRA_EXTRA JSON is expanded into one line
        // per field; for example, {"type":0} produces "value: [type - 0]".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }else if (key.equals(JPushInterface.EXTRA_EXTRA)){
                // An empty extra adds no line. Extra text that is not valid JSON is logged and
                // also adds nothing.
                if(TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))){
                    Log.i(TAG,"This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()){
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }
            }else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
