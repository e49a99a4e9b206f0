/*
 * Keeps one process-wide registry of activities so that groups of screens can be finished
 * together, remembers the activity a caller marks as current, and shows a gateway-offline dialog
 * on it. The instance is created lazily by getActivityManager. activityList is deduplicated by
 * class, while the linkage, yk and new-yk lists are deduplicated with contains. Each group has its
 * own clear method that finishes and empties only that list, and clear also sends a logout
 * broadcast before finishing the main list.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

    /**
     * Holds at most one activity per class, because addActivity skips any activity whose class
     * name is already listed.
     */
    private List<Activity> activityList = new ArrayList<>();
    private List<Activity> LinkageActivityList = new ArrayList<>();
    private List<Activity> ykActivityList = new ArrayList<>();
    private List<Activity> newYkActivityList = new ArrayList<>();
    /**
     * Gateway uuids whose offline dialog is on screen; an entry is added right after show and
     * removed on dismiss, which stops a second dialog for the same gateway.
     */
    private List<String> noNetGatewayUuids = new ArrayList<>();

    /**
     * volatile makes the double-checked locking in getActivityManager publish a fully built
     * instance to other threads.
     */
    private static volatile ActivityManager activityManager = null;
    
    /**
     * Only changed through setCurrentActivity and may be null; showGatewayNoNetDialog does nothing
     * while it is null.
     */
    private Activity currentActivity;
    
    public static ActivityManager getActivityManager(){
    	if(activityManager == null){
    		synchronized (ActivityManager.class) {
				// Checked again under the lock because another thread may have created the
				// instance while this one waited.
				if(activityManager == null)
					activityManager = new ActivityManager();
			}
    	}
    	
    	return activityManager;
    }

    public void setCurrentActivity(Activity activity){
        this.currentActivity = activity;
    }
    
    public Activity getCurrentActivity(){
        return this.currentActivity;
    }


    //添加联动Activity
    public void addLinkageActivity(Activity activity) {
        if (!LinkageActivityList.contains(activity)) {
            LinkageActivityList.add(activity);
        }
    }

    //添加yk Activity
    public void addykActivity(Activity activity) {
        if (!ykActivityList.contains(activity)) {
            ykActivityList.add(activity);
        }
    }

    //添加新版yk Activity
    public void addNewykActivity(Activity activity) {
        if (!newYkActivityList.contains(activity)) {
            newYkActivityList.add(activity);
        }
    }

    /**
     * A second instance of an already listed class is ignored, so a later removeActivity for that
     * instance finds nothing to remove.
     */
    public void addActivity(Activity activity) {
        if (!containActivity(activity)){
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 列表中该类的Activity，没有时为null
     */
    public Activity getActivity(Class<?> cls) {
        // Matches the exact runtime class, so a subclass instance does not match cls; the first
        // match in insertion order wins.
        for (Activity activity : activityList) {
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    public boolean containActivity(Activity activity) {
    	if(activityList.size() == 0)
    		return false;
    	
        for (Activity activity1 : activityList) {
            // Compares Class.toString() values such as "class a.b.MainActivity", so two activities
            // match when their class names are equal.
            if (activity1.getClass().toString().equals(activity.getClass().toString())) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        // With nothing registered, returns before sending the broadcast.
        if (activityList.size() <= 0) return;

        // The broadcast is sent through the application, before any activity is finished. A listed
        // activity may never have been started (the widget adds one), so it can't be the Context.
        Intent intent = new Intent();
        intent.setAction("cn.jcyh.eagleking_logo_out");
        MyApp.app.sendBroadcast(intent);

        for (Activity activity : activityList) {
            activity.finish();
        }
        // Emptied after the loop rather than during it, since removing from the list inside the
        // for-each would throw ConcurrentModificationException.
        activityList.clear();
    }

    public void clearLinkageAct() {
        // Finishes only linkage activities; any of them also registered with addActivity stays in
        // activityList, and the same holds for the two yk clear methods below.
        for (Activity activity : LinkageActivityList) {
            activity.finish();
        }
        LinkageActivityList.clear();
    }

    public void clearYKActtivity() {
        for (Activity activity : ykActivityList) {
            activity.finish();
        }
        ykActivityList.clear();
    }

    public void clearNewYKActtivity() {
        for (Activity activity : newYkActivityList) {
            activity.finish();
        }
        newYkActivityList.clear();
    }

    /**
     * 网关连接不上时弹窗
     */
    public void showGatewayNoNetDialog(String uuid) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        // The dialog work is posted to the UI thread of the current activity, so this method can
        // be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked inside the runnable because the current activity can be cleared
                // between posting and running, and a uuid whose dialog is already showing is
                // skipped.
                if(getCurrentActivity() == null || noNetGatewayUuids.contains(uuid)) return;

                String gatewayName = FamilyManager.getFamilyManager().getGatewayName(uuid);
                MAlertDialog alert = new MAlertDialog.Builder(getCurrentActivity())
                        .setTitle(R.string.gw_no_net)
                        .setMessage("请将网关[" + gatewayName + "]" + currentActivity.getString(R.string.not_bind_router))
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btn_cancel,null)
                        .setCanceledOnTouchOutside(false)
                        .create();

                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Lets a later call show the dialog for this gateway again.
                        noNetGatewayUuids.remove(uuid);
                    }
                });
                alert.show();
                // Added after show; since each runnable runs on the UI thread, the next one for
                // this uuid sees the entry and returns until the dialog is dismissed.
                noNetGatewayUuids.add(uuid);
            }
        });
    }
}
