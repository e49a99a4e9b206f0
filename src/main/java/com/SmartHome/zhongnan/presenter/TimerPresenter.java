/*
 * Drives the timer list screen: it shows the current family's device, scene and Wi-Fi socket
 * timers through TimerAdapter, deletes one after a confirmation tap, and starts the flows that add
 * a scene or device timer. Deletions go out through MqttManager and additions through new
 * activities, while the list is redrawn when an EventBus message arrives, so registerEventBus and
 * unregisterEventBus must bracket the view's lifetime. Wi-Fi socket timers are fetched separately
 * over the network by an AsyncTask that rewrites the family's socketTimerModels and redraws the
 * adapter. initTimer has to run before any event or fetch result arrives, because both use
 * timerAdapter.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.TimerAdapter;
import com.SmartHome.zhongnan.contract.TimerContract;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.BaseTimerModel;
import com.SmartHome.zhongnan.model.DeleteTimerModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.SocketTimerModel;
import com.SmartHome.zhongnan.model.TimerModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.WifiDeviceManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.AddTimerActivity;
import com.SmartHome.zhongnan.view.Activity.TimerActivity;
import com.SmartHome.zhongnan.view.Activity.TimerDevActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TimerPresenter extends BasePresenter implements TimerContract.Presenter {
    /**
     * Spinner index of the scene chosen in addSceneTimer's dialog, or -1 when none is selected;
     * written by the spinner listener and read by the OK handler.
     */
    private int currentScene;
    /**
     * Created by initTimer; it stays null if there was no current family at that time.
     */
    public TimerAdapter timerAdapter;

    @Override
    public TimerActivity getView() {
        return (TimerActivity) super.getView();
    }

    /**
     * Does nothing without a current family. Otherwise it binds the adapter, sets the empty view,
     * and makes each row tap a delete prompt.
     */
    @Override
    public void initTimer() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null)
            return;
        timerAdapter = new TimerAdapter(getView());
        getView().lvTimer.setAdapter(timerAdapter);

        notifyEmpty();

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Object clickedItem = timerAdapter.getItem(position);
                new MAlertDialog.Builder(getView())
                        .setTitle(R.string.tv_delete_timer)
                        .setMessage(R.string.tv_ensure_delete_timer)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The item is taken when the row is clicked, so a refresh while
                                // the dialog is open does not change which timer is deleted.
                                Object item = clickedItem;
                                if (item == null)return;
                                // TimerModel rows are gateway timers; any other item is cast to a
                                // Wi-Fi SocketTimerModel.
                                if(item instanceof TimerModel){
                                    List<DeleteTimerModel> listToDelete = new ArrayList<>();
                                    TimerModel timerModel = (TimerModel)item;
                                    // A scene timer is deleted by matching schedule. Every
                                    // BaseTimerModel of the same scene with the same executeTime
                                    // and repeat is removed.
                                    if (timerModel.sceneModel != null) {
                                        //先找到是否有符合条件的定时器,加入待删表
                                        for (TimerModel _timerModel : FamilyManager.getFamilyManager().getCurrentFamily().timers) {
                                            // Scene timers are matched first by scene name and
                                            // then, inside each of the scene's bases, by equal
                                            // executeTime and repeat strings, so a scene spread
                                            // over several gateways yields one delete per matching
                                            // base timer.
                                            if (_timerModel.sceneModel != null && timerModel.sceneModel.getName().equals(_timerModel.sceneModel.getName())) {
                                                for (BaseSceneModel baseSceneModel : _timerModel.sceneModel.listBase) {
                                                    for (BaseTimerModel baseTimerModel : baseSceneModel.timerId) {
                                                        if (timerModel.executeTime.equals(baseTimerModel.executeTime) && timerModel.repeat.equals(baseTimerModel.repeat)) {
                                                            boolean isContain = false;
                                                            // Deduplicates on the pair of base uuid and timer
                                                            // id, because the same scene can appear under
                                                            // several TimerModel rows and would otherwise add
                                                            // the same pair more than once.
                                                            for (DeleteTimerModel deleteTimerModel : listToDelete) {
                                                                if (deleteTimerModel.timerId == baseTimerModel.timerID && baseSceneModel.uuid.equals(deleteTimerModel.uuid)) {
                                                                    isContain = true;
                                                                }
                                                            }
                                                            if (!isContain)
                                                                listToDelete.add(new DeleteTimerModel(baseSceneModel.uuid, baseTimerModel.timerID));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (listToDelete.size() > 0)
                                            for (DeleteTimerModel deleteTimerModel : listToDelete){
                                                // One delete message goes out per distinct pair; for
                                                // example, two gateways that each hold timer 5 give
                                                // two messages, one for each uuid.
                                                MqttManager.getMqttManager().deleteTimer(deleteTimerModel.uuid, deleteTimerModel.timerId);
                                            }
                                    } else {
                                        // A plain device timer is deleted by its own gateway uuid
                                        // and id.
                                        MqttManager.getMqttManager().deleteTimer(timerModel.uuid, timerModel.id);
                                    }
                                }else{
                                    //删除wifi定时
                                    SocketTimerModel wifiTimer = (SocketTimerModel)item;
                                    // Wi-Fi timers are deleted by passing the whole model rather
                                    // than a uuid and id pair.
                                    MqttManager.getMqttManager().deleteTimer(wifiTimer);
                                }
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .create().show();
            }
        };
        getView().lvTimer.setOnItemClickListener(listener);
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, so adapter and view updates are allowed here; the action strings
     * are compared exactly against what senders post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        if (message.getAction().equals("com.SmartHome.zhongnanGET_TIMER_COMPLETE")) {
            timerAdapter.notifyDataSetChanged();
            notifyEmpty();
        }
        else if(message.getAction().equals("com.SmartHome.zhongnanREFRESH_WIFI_TIMER")){//wifi定时有变化,重新获取
            // A Wi-Fi timer change triggers a fresh network fetch instead of a local update.
            this.getSocketTimer();
        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets the user pick a scene from a spinner and opens AddTimerActivity with that scene's name;
     * with no scene chosen, a toast is shown instead.
     */
    @Override
    public void addSceneTimer() {
        String[] names = FamilyManager.getFamilyManager().getSceneNames();
        // A null name array becomes an empty one so the spinner adapter can still be built.
        if (names == null) {
            names = new String[0];
        }

        // Reset for each dialog so a choice from an earlier dialog is not reused.
        currentScene = -1;
        View view = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_scene, null);
        Spinner spinner = (Spinner) view.findViewById(R.id.spScene);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getView(),
                android.R.layout.simple_spinner_item, names);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                currentScene = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                currentScene = -1;
            }
        });
        new MAlertDialog.Builder(getView())
                .setTitle(R.string.scene_timer)
                .setContentView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (currentScene != -1) {
                            // The spinner position indexes scenes directly, which relies on
                            // getSceneNames listing scenes in the same order as this list.
                            SceneModel sceneModel = FamilyManager.getFamilyManager().getCurrentFamily().scenes.get(currentScene);
                            Intent intent = new Intent(getView(), AddTimerActivity.class);
                            intent.putExtra("name", sceneModel.getName());
                            // The dialog is dismissed only on this branch; the toast branch does
                            // not call dismiss.
                            dialogInterface.dismiss();
                            getView().startActivity(intent);
                        } else {
                            getView().showToast("请选择一个情景");
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create().show();
    }

    /**
     * Without a current family, offers to scan a code to join one instead of opening the device
     * picker.
     */
    @Override
    public void addDeviceTimer() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null)
            getView().startActivity(new Intent(getView(), TimerDevActivity.class));
        else
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.have_no_family)
                    .setMessage(R.string.create_or_join_family)
                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.btn_wait, null)
                    .create().show();
    }

    @Override
    public void notifyEmpty() {
        // Device, scene and Wi-Fi socket timers all count here.
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            if (FamilyManager.getFamilyManager().getCurrentFamily().timers.size() > 0
                    || FamilyManager.getFamilyManager().getCurrentFamily().socketTimerModels.size() > 0)
                getView().hideEmpty();
            else
                getView().showEmpty();
        } else
            getView().showEmpty();
    }


    /**
     * Fetches the family's Wi-Fi timers off the main thread; the family id is captured when the
     * task is created so onPostExecute can compare it with the family current at that later time.
     */
    public void getSocketTimer(){
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        if(family == null)return;
        GetSocketTimerTask task = new GetSocketTimerTask(family.id);
        task.execute();
    }

    /**
     * Raw AsyncTask: doInBackground returns whatever NetManager.getWifiTimer returns, and
     * onPostExecute reads that result through toString.
     */
    private class  GetSocketTimerTask extends AsyncTask{
        private int familyId;

        public GetSocketTimerTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().getWifiTimer(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The view may be gone by the time the network call returns, and then nothing is
            // updated.
            if(getView()==null)return;
            String s = o.toString();
            // SERVER_EXCEPTION marks a failed request; in that case, and when success is false,
            // the existing list is left unchanged.
            if(!s.equals("SERVER_EXCEPTION")){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getBoolean("success")){
                        // Cleared only once success is true. A parse error later in the array
                        // leaves a partial list. The results are dropped if the current family is
                        // no longer familyId.
                        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
                        if (currentFamily == null || currentFamily.id != familyId) return;
                        FamilyManager.getFamilyManager().getCurrentFamily().socketTimerModels.clear();
                        JSONArray wifiDeviceTimers = jsonObject.getJSONArray("wifi_handle_list");
                        for (int i = 0; i < wifiDeviceTimers.length(); i++) {
                            JSONObject _wifiTimerJson = wifiDeviceTimers.getJSONObject(i);
                            SocketTimerModel _wifitimerModel = new SocketTimerModel();

                            // Each entry supplies time, handle and uuid; handle is stored as the
                            // timer's value.
                            _wifitimerModel.setTime(_wifiTimerJson.getLong("time"));
                            _wifitimerModel.setValue(_wifiTimerJson.getInt("handle"));
                            String _uuid = _wifiTimerJson.getString("uuid");
                            // The uuid is resolved through WifiDeviceManager, and the timer keeps
                            // whatever that lookup returns.
                            WifiDeviceModel targetDeviceModel = WifiDeviceManager.getInstance().getWifiDeviceByUuid(_uuid);
                            _wifitimerModel.wifiDeviceModel = targetDeviceModel;

                            FamilyManager.getFamilyManager().getCurrentFamily().socketTimerModels.add(_wifitimerModel);
                        }

                        // Redraw and empty-state update happen only after the whole array has been
                        // read.
                        timerAdapter.notifyDataSetChanged();
                        notifyEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
