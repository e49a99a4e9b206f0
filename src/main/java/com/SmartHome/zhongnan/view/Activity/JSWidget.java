/*
 * Runs a home-screen widget that shows the current family, lets the user step between families and
 * starts speech dictation. The speak, previous and next buttons send broadcasts whose action
 * strings onReceive matches, and the widget image opens MainActivity. Before it handles any
 * action, onReceive calls initData. When no widget user is set, initData reads a cached uid,
 * decodes it and runs the getFamily task. That task stores the families and the user, then chains
 * GetGatewayDevicesTask for the first family. Both tasks show a progress view through showLoading
 * while their network call runs, and the iFlytek synthesizer and recognizer are created on the
 * first speak click.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.WidgetDeviceManager;
import com.SmartHome.zhongnan.model.manager.WidgetFamilyManager;
import com.SmartHome.zhongnan.model.manager.WidgetUserManager;
import com.SmartHome.zhongnan.service.widgetservice;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.EnUtils;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.WidgetMqttManager;
import com.SmartHome.zhongnan.util.MySynthesizerListener;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.WidgetSpeakRecognizer;
import com.SmartHome.zhongnan.view.MainActivity;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面小部件
 */
public class JSWidget extends AppWidgetProvider implements Chatter {
    /**
     * Set in onUpdate or showLoading; showLoading pushes its view through it.
     */
    private AppWidgetManager appWidgetManager;
    /**
     * Shared view built once per instance with all four click bindings; showLoading later changes
     * visibility on this same object.
     */
    private RemoteViews remoteView;
    /**
     * Component of this provider, used by showLoading to update every placed widget at once.
     */
    private ComponentName provider;
    /**
     * Intent for widgetservice; once set, onUpdate, onEnabled and onReceive skip starting the
     * service again from this instance.
     */
    Intent service;
    /**
     * Holds the widget ids this instance saw in onUpdate. ACTION_UPDATE_ALL adds every placed id
     * of this provider before redrawing them.
     */
    private Set idsSet = new HashSet();
    /**
     * Custom broadcast action that makes onReceive rebuild every placed widget of this provider.
     */
    private final String ACTION_UPDATE_ALL = "com.SmartHome.zhongnan.widget.UPDATE_ALL";
    /**
     * Kept so showLong can reuse one Toast instead of creating a new one per message.
     */
    private Toast toast;

    SpeechSynthesizer speechSynthesizer;//合成器
    SpeechRecognizer speechRecognizer;//识别器
    /**
     * Receives playback callbacks for speechSynthesizer in chat; created with the synthesizer, or
     * in chat if still null.
     */
    MySynthesizerListener mySynthesizerListener;
    /**
     * Gets this widget as its Chatter, so recognized speech comes back through chat and the other
     * Chatter methods below.
     */
    WidgetSpeakRecognizer myRecognizerListener;

    /**
     * Builds the shared view on the first call, records the ids, pushes the view to exactly the
     * ids given, then makes sure widgetservice runs.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Bindings are attached only when the view is first made; later calls reuse the same view
        // with its bindings.
        if (remoteView == null) {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_js_app_widget);
            remoteView.setOnClickPendingIntent(R.id.btn_speak, generatePending(context, R.id.btn_speak));//控制
            remoteView.setOnClickPendingIntent(R.id.before_family, generatePending(context, R.id.before_family));
            remoteView.setOnClickPendingIntent(R.id.next_family, generatePending(context, R.id.next_family));
            remoteView.setOnClickPendingIntent(R.id.widget_img, generatePending(context, R.id.widget_img));
            this.appWidgetManager = appWidgetManager;
            provider = new ComponentName(context, JSWidget.class);
        }
        for (int appWidgetId : appWidgetIds) {
            idsSet.add(appWidgetId);
        }
        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);

        if (service == null) {
            service = new Intent();
            service.setClass(context, widgetservice.class);
            context.startService(service);
        }
    }

    /**
     * Maps a view id to its click target: the three controls get broadcasts whose actions
     * onReceive matches, and the image gets an activity launch of MainActivity. All use request
     * code 0 with FLAG_UPDATE_CURRENT; the broadcast intents differ by action, so each still gets
     * its own PendingIntent. Any other id returns null.
     */
    private PendingIntent generatePending(Context context, long resId) {
        Intent intent = new Intent();
        PendingIntent pendingIntent = null;
        if (resId == R.id.btn_speak) {
            intent.setAction("btn_speak");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (resId == R.id.before_family) {
            intent.setAction("btn_before_family");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (resId == R.id.next_family) {
            intent.setAction("btn_next_family");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (resId == R.id.widget_img) {
            // Before the launch intent is built, a MainActivity object is registered with
            // ActivityManager, and an entry it already contains is removed first.
            ActivityManager activityManager = ActivityManager.getActivityManager();
            MainActivity mainActivity = new MainActivity();
            if (activityManager.containActivity(mainActivity)) {
                activityManager.removeActivity(mainActivity);
            }
            activityManager.addActivity(mainActivity);
            intent.setClass(context, MainActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Drops removed ids from idsSet; an update-all broadcast still re-adds every id the system
     * reports as placed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            idsSet.remove(appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called by the framework when the first widget of this provider is placed; starts
     * widgetservice unless this instance already did.
     */
    @Override
    public void onEnabled(Context context) {
        if (service == null) {
            service = new Intent();
            service.setClass(context, widgetservice.class);
            context.startService(service);
        }
        super.onEnabled(context);
    }

    /**
     * Called when the last widget is removed; stops the service only if this instance holds its
     * intent, and stops dictation if a recognizer exists here.
     */
    @Override
    public void onDisabled(Context context) {
        if (service != null) {
            context.stopService(service);
        }
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        super.onDisabled(context);
    }

    /**
     * Every broadcast to the provider arrives here, the framework's widget broadcasts included.
     * The service is ensured and the user restored first, then the custom actions are handled.
     * super.onReceive at the end dispatches the standard widget actions to onUpdate, onDeleted,
     * onEnabled and onDisabled.
     */
    public void onReceive(Context context, Intent intent) {
        if (service == null) {
            service = new Intent();
            service.setClass(context, widgetservice.class);
            context.startService(service);
        }
        // Runs before the action check, so a missing user is restored whatever was clicked;
        // offline, it shows the network toast itself.
        initData(context);
        String action = intent.getAction();
        // Asks the system for all placed ids of this provider, adds them to idsSet and rebuilds
        // each widget with fresh click bindings.
        if (ACTION_UPDATE_ALL.equals(action)) {
            for (int appWidgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, JSWidget.class))) {
                idsSet.add(appWidgetId);
            }
            updateAllWidget(context, AppWidgetManager.getInstance(context), idsSet);
        } else if (action.equals("btn_speak")) {
            // Dictation uses the cloud engine set below, so an offline click only shows the
            // network toast.
            if (NetManager.getNetManager().isNetworkAvailable(context)) {
                // Configured once per instance: the voice is chosen from the device language
                // through Tools, with speed 65 and volume 80 passed as strings and the cloud
                // engine.
                if (speechSynthesizer == null) {
                    /*初始化合成对象*/
                    speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);
                    String ln = context.getResources().getConfiguration().locale.getLanguage();
                    Tools tools = new Tools();
                    /*在线发音人*/
                    String language = tools.getXunfeiVoiceName(ln);
                    speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, language);
                    speechSynthesizer.setParameter(SpeechConstant.SPEED, "65");
                    speechSynthesizer.setParameter(SpeechConstant.VOLUME, "80");
                    speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
                    mySynthesizerListener = new MySynthesizerListener(this);
                }
                // Set up for dictation in the language matched from the device locale, with
                // mandarin accent and plain-text results.
                if (speechRecognizer == null) {
                    // 1.创建SpeechRecognizer对象
                    speechRecognizer = SpeechRecognizer.createRecognizer(context, null);
                    // 2.设置听写参数，详见《科大讯飞MSC API手册(Android)》SpeechConstant类
                    speechRecognizer.setParameter(SpeechConstant.DOMAIN, "iat");
                    String ln = context.getResources().getConfiguration().locale.getLanguage();
                    Tools tools = new Tools();
                    String language = tools.getXunfeiLanguage(ln);
                    speechRecognizer.setParameter(SpeechConstant.LANGUAGE, language);
                    speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
                    speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
                    myRecognizerListener = new WidgetSpeakRecognizer(this);
                }
                // Both branches start listening and post JSWidget_Speaking; without a user,
                // initData runs again first and may start the asynchronous family fetch while
                // dictation is already running.
                if (WidgetUserManager.getWidgetUserManager().getCurrentUserModel() != null) {
                    // 3.开始听写
                    speechRecognizer.startListening(myRecognizerListener);
                    EventBus.getDefault().post(new EventMessage("JSWidget_Speaking"));
                } else {
                    initData(context);
                    speechRecognizer.startListening(myRecognizerListener);
                    EventBus.getDefault().post(new EventMessage("JSWidget_Speaking"));
                }
            } else {
                Toast.makeText(context, "网络异常,请检查网络状态!", Toast.LENGTH_SHORT).show();
            }
        } else if (action.equals("btn_before_family")) {
            // Switching families needs a restored user; without one the click only runs initData
            // to restore it.
            boolean myTokenId = WidgetUserManager.getWidgetUserManager().getCurrentUserModel() != null;
            if (myTokenId) {
                boolean isNetwork = NetManager.getNetManager().isNetworkAvailable(context);
                if (isNetwork) {
                    // Moves the current family back in WidgetFamilyManager, fetches the gateway
                    // devices of the family now current, and tells subscribers the family changed.
                    WidgetFamilyManager.getWidgetFamilyManager().beforeFamily();
                    new GetGatewayDevicesTask(WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().getFamilyId(), context).execute();
                    EventBus.getDefault().post(new EventMessage("JSWidget_Current_family"));
                } else {
                    Toast.makeText(context, "网络异常,请检查网络状态!", Toast.LENGTH_SHORT).show();
                }
            } else {
                initData(context);
            }
        } else if (action.equals("btn_next_family")) {
            boolean myTokenId = WidgetUserManager.getWidgetUserManager().getCurrentUserModel() != null;
            if (myTokenId) {
                boolean isNetwork = NetManager.getNetManager().isNetworkAvailable(context);
                if (isNetwork) {
                    // Same flow as the previous-family branch, moving forward with nextFamily.
                    WidgetFamilyManager.getWidgetFamilyManager().nextFamily();
                    new GetGatewayDevicesTask(WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().getFamilyId(), context).execute();
                    EventBus.getDefault().post(new EventMessage("JSWidget_Current_family"));
                } else {
                    Toast.makeText(context, "网络异常,请检查网络状态!", Toast.LENGTH_SHORT).show();
                }
            } else {
                initData(context);
            }
        }
        super.onReceive(context, intent);
    }

    /**
     * Restores the widget user only when the network is up and no current user is set. It
     * initialises the iFlytek SDK, then reads JSHouse/cache.txt under the app cache folder. Its
     * count and uid strings go to EnUtils.DeCodeData, with count as a long, and the decoded string
     * is parsed as an int id for getUSerFaimily. A missing file shows the login prompt instead.
     */
    public void initData(Context context) {
        boolean isNetwork = NetManager.getNetManager().isNetworkAvailable(context);
        if (isNetwork) {
            boolean myTokenId = WidgetUserManager.getWidgetUserManager().getCurrentUserModel() != null;
            if (!myTokenId) {
                //初始化讯飞
                SpeechUtility.createUtility(context, SpeechConstant.APPID + "=" + "YOUR_IFLYTEK_APP_ID");
                String cachePath = context.getCacheDir().getAbsolutePath() + "/JSHouse";
                String cacheDir = cachePath + "/cache.txt";
                File contentFile = new File(cacheDir);
                if (contentFile.exists()) {
                    String content = getFileContent(contentFile);
                    String uid = null;
                    String count = null;
                    // count is read before uid, so a non-null uid means count was parsed too; both
                    // must still hold decimal numbers, because the valueOf calls below are outside
                    // the try.
                    try {
                        JSONObject tokenJson1 = new JSONObject(content);
                        count = tokenJson1.getString("count");
                        uid = tokenJson1.getString("uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A JSON failure, including the empty string getFileContent returns on a read
                    // error, leaves uid null, so no fetch starts and no toast is shown.
                    if (uid != null) {
                        EnUtils enUtils = new EnUtils();
                        Long accountToken = Long.valueOf(count);
                        String token = enUtils.DeCodeData(uid, accountToken);
                        Integer myTokenIds = Integer.valueOf(token);
                        getUSerFaimily(context, myTokenIds);
                    }
                } else {
                    Toast.makeText(context, "请登录示例家居APP,验证您的身份", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(context, "网络异常,请检查网络状态!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While the progress bar shows, the family name, arrows and speak controls are hidden; isShow
     * false reverses this. A fresh instance has no view yet, so one is built with all four
     * clicks bound. The result is pushed to every widget of this provider.
     */
    private void showLoading(Context context, boolean isShow) {
        if (remoteView != null) {
            remoteView.setViewVisibility(R.id.widget_family_name, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_progressBar, isShow ? View.VISIBLE : View.GONE);
            remoteView.setViewVisibility(R.id.next_family, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.before_family, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.btn_speak, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.textView_speak, isShow ? View.GONE : View.VISIBLE);
            // Only the image click is bound again here; the other bindings stay as they were when
            // the view was built.
            remoteView.setOnClickPendingIntent(R.id.widget_img, generatePending(context, R.id.widget_img));//跳转到主界面
        } else {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_js_app_widget);
            appWidgetManager = AppWidgetManager.getInstance(context);
            provider = new ComponentName(context, JSWidget.class);
            remoteView.setViewVisibility(R.id.widget_family_name, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_progressBar, isShow ? View.VISIBLE : View.GONE);
            remoteView.setViewVisibility(R.id.next_family, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.before_family, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.btn_speak, isShow ? View.GONE : View.VISIBLE);
            remoteView.setViewVisibility(R.id.textView_speak, isShow ? View.GONE : View.VISIBLE);
            remoteView.setOnClickPendingIntent(R.id.widget_img, generatePending(context, R.id.widget_img));//跳转到主界面
            remoteView.setOnClickPendingIntent(R.id.btn_speak, generatePending(context, R.id.btn_speak));
            remoteView.setOnClickPendingIntent(R.id.before_family, generatePending(context, R.id.before_family));
            remoteView.setOnClickPendingIntent(R.id.next_family, generatePending(context, R.id.next_family));
        }
        // Updating by component gives every widget of this provider the same view.
        appWidgetManager.updateAppWidget(provider, remoteView);
    }

    /**
     * Reads the file as UTF-8 line by line, adding a newline after each line, so a file holding a
     * single line a yields a followed by a newline. Any exception is printed, and the text read so
     * far is returned, which may be empty.
     */
    private String getFileContent(File file) {
        String content = "";
        try {
            InputStream instream = new FileInputStream(file);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    content += line + "\n";
                }
                instream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * The decoded id goes to getFamily, which sends it in the request and later stores it as the
     * user's uid.
     */
    private void getUSerFaimily(Context context, int uid) {
        getFamily getFamily = new getFamily(uid, context);
        getFamily.execute();
    }

    /**
     * Builds a fresh view per id from the layout and updates that id alone, so visibility set by
     * showLoading is not carried over to these views.
     */
    private void updateAllWidget(Context context, AppWidgetManager appWidgetManager, Set ids) {
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            int local = (Integer) iterator.next();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_js_app_widget);
            remoteViews.setOnClickPendingIntent(R.id.btn_speak, generatePending(context, R.id.btn_speak));//控制
            remoteViews.setOnClickPendingIntent(R.id.before_family, generatePending(context, R.id.before_family));
            remoteViews.setOnClickPendingIntent(R.id.next_family, generatePending(context, R.id.next_family));
            remoteViews.setOnClickPendingIntent(R.id.widget_img, generatePending(context, R.id.widget_img));
            appWidgetManager.updateAppWidget(local, remoteViews);
        }
    }

    /**
     * Builds a broadcast to this provider whose data URI is custom: plus the index, for example
     * custom:2. Distinct data keeps each index's PendingIntent separate even though all use
     * request code 0 and no flags.
     */
    private PendingIntent getPendingIntent(Context context, int index) {
        Intent pendingIntent = new Intent();
        pendingIntent.setClass(context, JSWidget.class);
        pendingIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        pendingIntent.setData(Uri.parse("custom:" + index));
        return PendingIntent.getBroadcast(context, 0, pendingIntent, 0);
    }

    /**
     * Returns null to Chatter callers, since no activity backs this widget.
     */
    @Override
    public Activity getActivity() {
        return null;
    }

    /**
     * Speaks each string in order when isStop is 1 and ignores the list for any other value. It
     * uses speechSynthesizer as created by an earlier speak click in this instance.
     */
    @Override
    public void chat(String[] list, int isStop) {
        for (String str : list) {
            if (isStop == 1) {//播放语音内容
                if (mySynthesizerListener == null) {
                    mySynthesizerListener = new MySynthesizerListener(this);
                }
                speechSynthesizer.startSpeaking(str, mySynthesizerListener);
            }
        }
    }

    /**
     * The widget has no chat indicator, button or instruction handling, so these Chatter callbacks
     * do nothing and isEnabled reports false.
     */
    @Override
    public void toggleChatIndicator(int visibility) {
    }

    @Override
    public void toggleChatButton(boolean enabled) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void toggleChatLong(boolean statu) {
    }

    @Override
    public void instruct(String str) {
    }

    /*获取网关数据*/
    private class GetGatewayDevicesTask extends AsyncTask {
        /**
         * Family whose gateway devices are fetched. The task shows loading before the request,
         * then on every outcome where context is non-null it hides loading after the result.
         */
        private int familyId;
        private Context context;

        public GetGatewayDevicesTask(int familyId, Context context) {
            this.familyId = familyId;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showLoading(context, true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; onPostExecute treats the string SERVER_EXCEPTION as a
            // server error and parses any other result as JSON.
            return NetManager.getNetManager().getGateway(familyId);
        }

        @Override
        protected void onPostExecute(final Object result) {
            if (context != null) {
                String result2 = result.toString();
                if (result2.equals("SERVER_EXCEPTION")) {
                    showLong(context, R.string.exception);
                    showLoading(context, false);
                } else {
                    try {
                        JSONObject resultJson = new JSONObject(result2);
                        WidgetDeviceManager.getWidgetDeviceManager().resolveGetGWDevResult(resultJson);
                        // Gateway information over MQTT is requested on a separate thread, so
                        // onPostExecute on the main thread does not wait for it.
                        new Thread() {
                            public void run() {
                                WidgetMqttManager.getWidgetMqttManager().getWidgetGateWayInfo();
                            }
                        }.start();
                        showLoading(context, false);
                    } catch (Exception e) {
                        Toast.makeText(context, "请登录示例家居APP,验证您的身份", Toast.LENGTH_LONG).show();
                        showLong(context, R.string.fail);
                        showLoading(context, false);
                    }
                }
            }
        }
    }

    /*获取服务器数据*/
    private class getFamily extends AsyncTask {
        /**
         * Holds the user id decoded in initData; it is sent with the request and then stored as
         * the user's uid.
         */
        private int familyId;
        private Context context;

        public getFamily(int familyId, Context context) {
            this.familyId = familyId;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showLoading(context, true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getFamily(familyId);
        }

        @Override
        protected void onPostExecute(final Object result) {
            String result2 = result.toString();
            if (result2.equals("SERVER_EXCEPTION")) {
                showLong(context, R.string.exception);
                showLoading(context, false);
            } else {
                try {
                    JSONObject resultJson = new JSONObject(result2);
                    // The user is set only after the family list resolves, so a failed reply
                    // leaves no user and the next broadcast runs the restore again.
                    WidgetFamilyManager.getWidgetFamilyManager().resolveGetFamilyResult(resultJson);
                    UserModel user = new UserModel();
                    user.uid = familyId;
                    WidgetUserManager.getWidgetUserManager().setCurrentUserModel(user);
                    // MQTT setup for the widget runs on its own thread, off the main thread.
                    new Thread() {
                        public void run() {
                            WidgetMqttManager.getWidgetMqttManager().initWidgetMqtt(context);
                        }
                    }.start();
                    showLoading(context, false);
                    // With at least one family, the first becomes current, subscribers are told,
                    // and its gateway devices are fetched, which shows loading again. An empty
                    // list skips all of this.
                    if (WidgetFamilyManager.getWidgetFamilyManager().widgetFamilyList.size() != 0) {
                        WidgetFamilyManager.getWidgetFamilyManager().setWidgetCurrentFamily(WidgetFamilyManager.getWidgetFamilyManager().widgetFamilyList.get(0).getFamilyId());
                        EventBus.getDefault().post(new EventMessage("JSWidget_Current_family"));
                        new GetGatewayDevicesTask(WidgetFamilyManager.getWidgetFamilyManager().widgetFamilyList.get(0).getFamilyId(), context).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "请登录示例家居APP,验证您的身份", Toast.LENGTH_LONG).show();
                    showLoading(context, false);
                }
            }
        }
    }

    /**
     * Reusing one Toast replaces the text of a message still showing, instead of queuing another
     * toast behind it.
     */
    public void showLong(Context context, int res) {
        if (toast == null) {
            toast = Toast.makeText(context, res, Toast.LENGTH_LONG);
        } else {
            toast.setText(res);
        }
        toast.show();
    }
}
