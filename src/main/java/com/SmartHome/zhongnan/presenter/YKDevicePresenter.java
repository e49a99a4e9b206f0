/*
 * Drives the remote-control device screen. A list click opens a brand activity, sends a learn
 * request over MQTT, or opens a one-key matching dialog that ends with a new remote added to a
 * room. Matching runs in steps: onClick sends a match request and records matchTid. getID then
 * scores the reported code against the stored match strings for that tid and turns the five
 * best-ranked models into candidates for getPwoerTask, whose server reply adds a test code to each
 * before they reach the dialog list through the activity's ykMatchLinstern. Adding runs through
 * asAddNewYK and then GetYKIRTask, or through asAddYK when addYK is called, and each ends by
 * saving locally and then refreshing the shared device adapter or posting a refresh event. The
 * presenter and activity share state through public activity fields such as tid, doAdd,
 * iscanClick, iscanLearn and isMatch.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.YKDeviceContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.IRInfo;
import com.SmartHome.zhongnan.greendao.model.ModelInfo;
import com.SmartHome.zhongnan.greendao.model.NewIRInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.InfraredFormats;
import com.SmartHome.zhongnan.model.InfraredModel;
import com.SmartHome.zhongnan.model.YkMatchModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.NewYKBrandActivity;
import com.SmartHome.zhongnan.view.Activity.YKBrandActivity;
import com.SmartHome.zhongnan.view.Activity.YKDeviceActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for YKDeviceActivity; it is also registered as the click listener for the five
 * category radio buttons in the matching dialog, which onClick below handles.
 */
public class YKDevicePresenter extends BasePresenter implements YKDeviceContract.Presenter, View.OnClickListener {
    /**
     * Type id chosen by onClick from the activity's tid array. getID parses it to load formats and
     * models, and the naming dialog sends it as the remote type. It stays null until a category
     * button is clicked, and Integer.parseInt on null throws.
     */
    private String matchTid;
    /**
     * Spinner position in the naming dialog, turned into a room id by getRoomIdByIndex on confirm.
     * It is a field so that the text watcher, the spinner listener and the OK button all read the
     * same value.
     */
    private int roomIndex;
    /**
     * Candidate ticked in the match list. It is reset to null each time the matching dialog opens,
     * so the OK button cannot add a pick from an earlier dialog.
     */
    YkMatchModel sYkMatchModel;

    /**
     * Buttons of the matching dialog, reassigned on every open; this code only uses them to attach
     * the presenter as their click listener.
     */
    private RadioButton yk_match_tv;
    private RadioButton yk_match_box;
    private RadioButton yk_match_air;
    private RadioButton yk_match_fan;
    private RadioButton yk_match_project;


    /**
     * Narrows the base view to YKDeviceActivity so its public fields and methods can be used; the
     * cast throws if the presenter is attached to another view type.
     */
    @Override
    public YKDeviceActivity getView() {
        return (YKDeviceActivity) super.getView();
    }


    /**
     * Builds the single list click listener and hands it to the activity. The tapped item's value
     * is the tid: -2 opens matching, 0 starts learning, -1 does nothing, and any other value opens
     * a brand screen.
     */
    @Override
    public void initLinstern() {

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every action needs at least one entry in gizWifiDevices; with none, the else
                // branch shows a dialog whose OK button finishes the activity.
                if (YKManager.getykManager().gizWifiDevices.size() > 0) {
                    // Stores the tapped tid on the activity, where addYK later reads it as the
                    // remote type.
                    getView().tid = (int) parent.getAdapter().getItem(position);
                    if (getView().tid != -1 && getView().tid != 0 && getView().tid != -2) {
                        // The current device's isNew flag decides which brand screen receives the
                        // tid.
                        if (YKManager.getykManager().getCurrentDevice().isNew()) {
                            Intent intent_write = new Intent(getView(), NewYKBrandActivity.class);
                            intent_write.putExtra("tid", getView().tid);
                            getView().startActivity(intent_write);
                        } else {
                            Intent intent_write = new Intent(getView(), YKBrandActivity.class);
                            intent_write.putExtra("tid", getView().tid);
                            getView().startActivity(intent_write);
                        }
                    } else if (getView().tid == -2) {
                        // isFirst is raised on the activity before the dialog is built, and
                        // sYkMatchModel is cleared so a stale pick cannot be confirmed.
                        getView().isFirst = true;
                        sYkMatchModel = null;
                        MAlertDialog.Builder mAlertDialog = new MAlertDialog.Builder(getView());
                        mAlertDialog.setTitle("一键匹配");
                        mAlertDialog.setInputCanEdit(false);
                        LinearLayout ll = (LinearLayout) getView().getLayoutInflater().inflate(R.layout.layout_yk_match, null);
                        mAlertDialog.setContentView(ll);
                        yk_match_tv = (RadioButton) ll.findViewById(R.id.yk_match_tv);
                        yk_match_box = (RadioButton) ll.findViewById(R.id.yk_match_box);
                        yk_match_air = (RadioButton) ll.findViewById(R.id.yk_match_air);
                        yk_match_fan = (RadioButton) ll.findViewById(R.id.yk_match_fan);
                        yk_match_project = (RadioButton) ll.findViewById(R.id.yk_match_project);
                        yk_match_tv.setOnClickListener(YKDevicePresenter.this);
                        yk_match_box.setOnClickListener(YKDevicePresenter.this);
                        yk_match_air.setOnClickListener(YKDevicePresenter.this);
                        yk_match_fan.setOnClickListener(YKDevicePresenter.this);
                        yk_match_project.setOnClickListener(YKDevicePresenter.this);

                        ListView listView = (ListView) ll.findViewById(R.id.yk_match_list);
                        LinearLayout linearLayout = (LinearLayout) ll.findViewById(R.id.yk_match_ll);

                        // Registers the callback that getPwoerTask calls once the server has
                        // attached codes to the candidates; it fills the dialog's list and makes
                        // its container visible.
                        getView().setYkMatchLinstern(new YKDeviceActivity.YkMatchLinstern() {
                            @Override
                            public void getMode(final List<YkMatchModel> list) {
                                // Each row shows the model name and a check box that is ticked
                                // when getSeletct is non-zero, so the selection lives in the
                                // models rather than in the list view.
                                final ListAdapter myAdapter = new ListAdapter(list, R.layout.match_item, getView()) {

                                    @Override
                                    public void convert(ViewHolder holder, Object o) {
                                        YkMatchModel item = (YkMatchModel) o;
                                        TextView name = (TextView) holder.getView(R.id.match_name);
                                        name.setText(item.getName());
                                        CheckBox checkBox = (CheckBox) holder.getView(R.id.match_checkbox);
                                        if (item.getSeletct() == 0) {
                                            checkBox.setChecked(false);
                                        } else {
                                            checkBox.setChecked(true);
                                        }
                                    }
                                };
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Clears the flag on every candidate, then marks the
                                        // tapped one, so at most one row is ticked;
                                        // notifyDataSetChanged redraws the boxes.
                                        for (YkMatchModel sykModel : list
                                                ) {
                                            sykModel.setSeletct(0);

                                        }
                                        sYkMatchModel = list.get(position);
                                        sYkMatchModel.setSeletct(1);
                                        myAdapter.notifyDataSetChanged();
                                        // Sends the candidate's code to the current device over
                                        // MQTT so the user can check whether the appliance
                                        // responds; rows without a code can still be ticked but
                                        // send nothing.
                                        if (!"".equals(sYkMatchModel.getCode()) && sYkMatchModel.getCode() != null) {
                                            MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(), sYkMatchModel.getCode());
                                        }

                                    }
                                });
                                listView.setAdapter(myAdapter);
                                linearLayout.setVisibility(View.VISIBLE);

                            }
                        });


                        mAlertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Continues only when a candidate with a non-empty code is ticked;
                                // otherwise a toast is shown and dismiss is not called.
                                if (sYkMatchModel != null && sYkMatchModel.getCode() != null && !"".equals(sYkMatchModel.getCode())) {
                                    dialog.dismiss();
                                    // doAdd starts false and is recomputed by the text watcher and
                                    // the spinner listener; the inner OK button adds nothing while
                                    // it is false.
                                    getView().doAdd = false;
                                    MAlertDialog.Builder mAlertDialog = new MAlertDialog.Builder(getView());
                                    mAlertDialog.setTitle("为设备命名");
                                    LinearLayout ll = (LinearLayout) getView().getLayoutInflater().inflate(R.layout.layout_yk_name, null);
                                    String[] roomNames = FamilyManager.getFamilyManager().getRoomNames();
                                    // A null room list becomes an empty array so the ArrayAdapter
                                    // can still be built; the spinner then has no items.
                                    if (roomNames == null) {
                                        roomNames = new String[]{};
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getView(),
                                            android.R.layout.simple_spinner_item, roomNames);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    final Spinner spinner = (Spinner) ll.findViewById(R.id.spDeviceRoom);
                                    spinner.setAdapter(adapter);
                                    final EditText etYKName = (EditText) ll.findViewById(R.id.etYKName);
                                    etYKName.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            // doAdd is true only when haveSameYKInRoom reports no
                                            // remote with this name in the room at roomIndex.
                                            getView().doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(getView(), charSequence.toString(), roomIndex, etYKName);
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {

                                        }
                                    });
                                    // Pre-fills the name from the matched type. setText fires the
                                    // watcher attached above, so doAdd is evaluated for the
                                    // default name at once; the watcher has to be attached first
                                    // for that to happen.
                                    etYKName.setText(YKManager.getykManager().getNewTypeByTid(Integer.parseInt(matchTid)));
                                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            // Choosing another room re-checks the current name
                                            // against that room.
                                            roomIndex = i;
                                            getView().doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(getView(), etYKName.getText().toString(), roomIndex, etYKName);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                    mAlertDialog.setContentView(ll);
                                    final Tools tools = new Tools();
                                    tools.setEditTextInhibitInputSpeChat(getView(), etYKName);
                                    mAlertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // A duplicate name leaves doAdd false, and the click
                                            // returns before dismiss, so no request is sent.
                                            if (!getView().doAdd) {
                                                return;
                                            }
                                            dialog.dismiss();
                                            // The name is trimmed, so a name made only of spaces
                                            // counts as empty and gets the naming toast.
                                            final String ykName = etYKName.getText().toString().trim();
                                            if (!"".equals(ykName)) {
                                                if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                                                    tools.hideInput(getView(), etYKName);
                                                    // A room id of 0 from getRoomIdByIndex is treated as
                                                    // no room, and the user is asked to retry.
                                                    final int roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                    if (roomId != 0) {
                                                        // The type sent is matchTid, and the model id is
                                                        // device_id followed by the padded keyfile; for
                                                        // example "05" + "0007" gives "050007".
                                                        new asAddNewYK(YKManager.getykManager().getCurrentDevice().getUuid(),
                                                                ykName, matchTid, roomId, sYkMatchModel.getDevice_id() + sYkMatchModel.getM_keyfile()).execute();
                                                    } else {
                                                        getView().showToast("请重试");
                                                    }

                                                } else {
                                                    getView().showToast("网络异常");
                                                }
                                            } else {
                                                getView().showToast("请为遥控中心命名");
                                            }
                                        }
                                    });
                                    mAlertDialog.setNegativeButton(R.string.btn_cancel, null);
                                    mAlertDialog.create().show();


                                } else {
                                    getView().showToast(R.string.ir_match_brand);
                                }
                            }
                        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        mAlertDialog.create().show();
                    }
                    // This check stands apart from the chain above, but tid 0 reaches neither
                    // earlier branch. iscanClick blocks repeat taps while a learn request is
                    // pending, and iscanLearn is cleared before the request is sent.
                    if (getView().tid == 0 && getView().iscanClick) {
                        getView().iscanClick = false;
                        getView().iscanLearn = false;
                        getView().showToast(R.string.ir_match_test);
                        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getCurrentDevice());
                        // If iscanLearn is still false after 3000 ms, the runnable re-enables
                        // clicks and shows a dialog; if it has become true, this code leaves
                        // iscanClick false. getView is checked for null before use.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    if (!getView().iscanLearn) {
                                        getView().iscanClick = true;
                                        new MAlertDialog.Builder(getView()).setTitle(R.string.remind_msg)
                                                .setMessage(R.string.ir_match_test_sorry)
                                                .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setNegativeButton(R.string.btn_cancel, null).create().show();
                                    }
                                }
                            }
                        }, 3000);
                    }

                } else {

                    // With no entries in gizWifiDevices, OK dismisses and finishes the activity
                    // while Cancel only dismisses.
                    new MAlertDialog.Builder(getView()).setTitle(R.string.remind_msg)
                            .setMessage(R.string.yk_tip)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getView().finish();
                                }
                            }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        };

        getView().initLinstern(onItemClickListener);


    }

    /**
     * Scores the code reported by the device against each stored match string for matchTid, adds
     * each score to the rank of the models using that format, sorts the models by total and turns
     * the top five into candidates for getPwoerTask. Any exception, such as a null bit string or
     * an unset matchTid, is printed, and the dialog list is then never filled.
     */
    public void getID(String id) {
        Log.d("ykdevice", "getID: " + id +"   matchTid:  "+matchTid);

        try {
            // Commas are stripped before conversion; for example "A3,0F" becomes "A30F" and then a
            // 16-character bit string.
            String deviceCode = id.replace(",", "");
            deviceCode = hex2binString(deviceCode);
            String[][] allMach = getAllMachs(Integer.parseInt(matchTid));
            int[][] allRank = getAllRank(Integer.parseInt(matchTid));

            for (int i = 0, j = allMach.length; i < j; i++) {
                if (allMach[i][0] != null && !allMach[i][0].equals("")) {
                    String dbmch = allMach[i][0];
                    int tempPoint = 0;
                    int start = 0;
                    // Equal length adds 5000, and each position where both strings hold the same
                    // character adds 100. For example, "1010" against "1011" scores 5000 + 3 * 100
                    // = 5300.
                    if (dbmch.length() == deviceCode.length()) {
                        tempPoint += 5000;
                    }
                    // 只比较两者共有的长度
                    if (dbmch.length() <= deviceCode.length()) {
                        start = dbmch.length();
                    } else {
                        start = deviceCode.length();
                    }
                    for (int m = 0; m < start; m++) {
                        if (dbmch.substring(m, m + 1).equals(deviceCode.substring(m, m + 1))) {
                            tempPoint += 100;
                        }
                    }
                    // The score replaces the "0" that getAllMachs put in column 1 of this format's
                    // row.
                    allMach[i][1] = "" + tempPoint;
                }
            }
            // Column 2 of a rank row holds its format id, so each model gains its format's score;
            // for example, rank 20 plus a score of 5300 gives 5320. Null or empty scores are
            // skipped.
            for (int m = 0, f = allRank.length - 1; m < f; m++) {
                int point = allRank[m][2];
                if (allMach[point][1] != null && !allMach[point][1].equals("")) {
                    allRank[m][1] += Integer.parseInt(allMach[point][1]);
                }
            }
            // Exchange sort into descending order of total that swaps only the id and total
            // columns; column 2 is not read again after the scores are added.
            for (int i = 0, f = allRank.length - 1; i < f; i++) {
                for (int j = i + 1, d = allRank.length; j < d; j++) {
                    if (allRank[i][1] < allRank[j][1]) {
                        int temp = allRank[i][0];
                        int temp1 = allRank[i][1];
                        allRank[i][0] = allRank[j][0];
                        allRank[i][1] = allRank[j][1];
                        allRank[j][0] = temp;
                        allRank[j][1] = temp1;
                    }
                }
            }

            List<YkMatchModel> list = new ArrayList<YkMatchModel>();
            // Only the first five rows after sorting become candidates, and each is looked up by
            // model id with queryModel.
            for (int i = 0; i < 5; i++) {
                int fid = allRank[i][0];
                ModelInfo modelInfo = DaoHelper.getHelper().queryModel(getView(), new Long(fid));
                YkMatchModel sykModel = new YkMatchModel();
                // Device ids below 10 get one leading zero, making two digits: 5 becomes "05", and
                // 12 stays "12".
                if (modelInfo.getDevice_id() > 9) {
                    sykModel.setDevice_id(modelInfo.getDevice_id() + "");
                } else {
                    sykModel.setDevice_id("0" + modelInfo.getDevice_id());
                }
                sykModel.setM_key_squency(modelInfo.getM_key_squency());
                String keyFile = modelInfo.getM_keyfile();
                // Keyfile is left-padded to four digits: "7" becomes "0007" and "42" becomes
                // "0042". Once a string is padded to four characters, the later checks no longer
                // match, so each string is padded once.
                if (keyFile.length() == 1) {
                    keyFile = "000" + keyFile;

                }
                if (keyFile.length() == 2) {
                    keyFile = "00" + keyFile;

                }
                if (keyFile.length() == 3) {
                    keyFile = "0" + keyFile;

                }
                sykModel.setM_keyfile(keyFile);
                sykModel.setSeletct(0);
                // The display name is the first word of the search string followed by the label,
                // or by m_code when there is no label.
                if (modelInfo.getM_label() == null) {
                    sykModel.setName(modelInfo.getM_search_string().split(" ")[0] + "  " + modelInfo.getM_code());
                } else {
                    sykModel.setName(modelInfo.getM_search_string().split(" ")[0] + "  " + modelInfo.getM_label());

                }
                list.add(sykModel);
            }
            // Codes for the candidates are fetched from the server before the list is shown.
            getPwoerTask getPwoerTask = new getPwoerTask(list);
            getPwoerTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Maps the clicked button to an index into the activity's tid array: tv 1, air 2, project
        // 3, fan 4. Any other view, including the box button, keeps index 0.
        int matchId = 0;
        switch (view.getId()) {
            case R.id.yk_match_tv:
                matchId = 1;
                break;
            case R.id.yk_match_air:
                matchId = 2;
                break;
            case R.id.yk_match_project:
                matchId = 3;
                break;
            case R.id.yk_match_fan:
                matchId = 4;
                break;
        }


        // isMatch is raised on the activity, the match request is sent to the current device, and
        // matchTid is then recorded for getID.
        getView().isMatch = true;
        MqttManager.getMqttManager().YKMatch(YKManager.getykManager().getCurrentDevice());
        // getTids(true) is indexed with values up to 4, so the returned array needs at least five
        // entries.
        matchTid = "" + getView().ykViewModel.getTids(true)[matchId];
        Log.d("JSHouse", "onItemonClick: " + matchTid);

    }

    /**
     * Appends the new IR id to the room's comma-terminated id list and saves the room; for example
     * "3,5," with id "9" becomes "3,5,9,".
     */
    private void addIr2Room(int roomId, String irId) {
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(roomId));
        String irIds = roomInfo.getIr_id();
        irIds = irIds + irId + ",";
        roomInfo.setIr_id(irIds);
        DaoHelper.getHelper().save(getView(), roomInfo, 1);
    }


    /**
     * Sends each candidate's model id and key sequence to the server, copies the returned code
     * onto the matching candidate and hands the list to the activity's ykMatchLinstern.
     */
    private class getPwoerTask extends AsyncTask {
        private JSONObject jsonObject = new JSONObject();
        private List<YkMatchModel> list;

        /**
         * Builds the request body once, in the form {"data":[{"modelid":...,"key_squency":...}]},
         * where modelid is device_id plus keyfile; a candidate that fails to serialise is left
         * out.
         */
        public getPwoerTask(List<YkMatchModel> list) {
            this.list = list;
            JSONArray array = new JSONArray();
            for (YkMatchModel olmodel : this.list
                    ) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("modelid",olmodel.getDevice_id()+olmodel.getM_keyfile());
                    json.put("key_squency",olmodel.getM_key_squency());
                    array.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            try {
                this.jsonObject.put("data",array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {

        }

        protected Object doInBackground(Object[] objects) {
            Log.d("JSHouse", "getPwoerTask "+jsonObject.toString());
            return NetManager.getNetManager().getIndexCode(jsonObject);
        }

        /**
         * Only on success are the codes matched back by modelid and the list passed to getMode.
         * Candidates the server did not return keep a null code, and the dialog's OK button
         * rejects them. On failure, the server's info text is shown as a toast.
         */
        protected void onPostExecute(Object o) {
            String result = o.toString();
            Log.d("JSHouse", "getPwoerTask onPostExecute: "+result);
            try {
                JSONObject obj = new JSONObject(result);
                boolean success = obj.getBoolean("success");
                String info = obj.getString("info");
                if (success){
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i<array.length();i++){
                        JSONObject jsonObject = array.getJSONObject(i);
                        for (YkMatchModel ModelInfo:list
                                ) {
            if ((ModelInfo.getDevice_id()+ModelInfo.getM_keyfile()).equals(jsonObject.getString("modelid"))){
                                ModelInfo.setCode(jsonObject.getString("code"));
                            }
                        }
                    }
                    getView().ykMatchLinstern.getMode(list);
                }else {
                    getView().showToast(info);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every model for the given tid into a 10000-row table of {model id, rank, format id};
     * rows beyond the loaded count stay zero. Returns null, after printing the exception, if
     * loading or parsing fails.
     */
    int[][] getAllRank(int roomType) {
        try {
            int[][] allRank = new int[10000][3];
            List<InfraredModel> list = DaoHelper.getHelper().getAllAcModel(getView(), roomType);
            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i).getId();
                int fid = Integer.parseInt(list.get(i).getmFormatId());
                int rank = list.get(i).getmRank();

                allRank[i][0] = id;
                allRank[i][1] = rank;
                allRank[i][2] = fid;
            }
            return allRank;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //    从数据库取出该类型的所有码格式，按格式编号存放匹配串
    String[][] getAllMachs(int roomType) {
        try {
            // Rows are indexed by format id, not by list position, so each format id has to be
            // below 10000. Column 1 starts as "0" and is overwritten with the score in getID; rows
            // for unused ids stay null.
            String[][] allMach = new String[10000][2];
            List<InfraredFormats> list = DaoHelper.getHelper().getAllAcMormat(getView(), roomType);
            for (int i = 0; i < list.size(); i++) {
                int fid = list.get(i).getFid();
                String mach = list.get(i).getMatchs();
                allMach[fid][0] = mach;
                allMach[fid][1] = "0";
            }
            return allMach;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    //    十六进制转二进制字符串
    String hex2binString(String hex) {
        // Odd-length input returns null, so a device code with an odd digit count makes getID end
        // in its catch block.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        String bString = "", tmp;
        for (int i = 0; i < hex.length(); i++) {
            // Each hex digit becomes four bits; prefixing "0000" and keeping the last four
            // characters pads short results, so "3" gives "0011" and "A3" gives "10100011".
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hex
                    .substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * Adds a remote of the activity's current tid type to the given room without a matched model;
     * the task chooses the API from the device's isNew flag.
     */
    public void addYK(String name, int roomId) {
        asAddYK task = new asAddYK(YKManager.getykManager().getCurrentDevice().getUuid(),
                name, "" + getView().tid, roomId);
        task.execute();
    }

    /**
     * Adds a remote found by one-key matching. On success, loading stays shown while GetYKIRTask,
     * given the returned id as its model_id, finishes the work and hides it; every failure path
     * here hides loading itself.
     */
    class asAddNewYK extends AsyncTask<String, String, String> {
        private String uuid, name, type, modelid;
        private int roomId;

        public asAddNewYK(String uuid, String name, String type, int roomId, String modelid) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
            this.modelid = modelid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String... strings) {
            return NetManager.getNetManager().addNewYK(uuid, name, type, modelid, roomId);
        }

        /**
         * A null reply and the "SERVER_EXCEPTION" marker each get their own toast; any other reply
         * is parsed as JSON carrying success and either id or info.
         */
        @Override
        protected void onPostExecute(String data) {
            if (data == null) {
                getView().hideLoading();
                getView().showToast("添加失败");
            } else if (data.equals("SERVER_EXCEPTION")) {
                getView().hideLoading();
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jObj = new JSONObject(data);
                    if (jObj.getBoolean("success")) {
                        // 添加成功后拉取该遥控的红外数据
                        new GetYKIRTask(jObj.getString("id"), roomId).execute();

                    } else {
                        getView().hideLoading();
                        getView().showToast(jObj.getString("info"));
                    }
                } catch (JSONException e) {
                    getView().hideLoading();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a remote directly. New devices go through addNewYK with model id "000000" and others
     * through addYK, and the result is saved locally under the id the server returns.
     */
    class asAddYK extends AsyncTask<String, String, String> {
        private String uuid, name, type;
        private int roomId;
        public asAddYK(String uuid, String name, String type, int roomId) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
        }
        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }
        @Override
        protected String doInBackground(String... strings) {
            if (YKManager.getykManager().getCurrentDevice().isNew()) {
                return NetManager.getNetManager().addNewYK(uuid, name, type, "000000", roomId);
            }
            return NetManager.getNetManager().addYK(uuid, "", name, type, "4", roomId);
        }

        @Override
        protected void onPostExecute(String data) {
            // Returns without touching the UI when the activity has already been destroyed.
            if (getView().isDestroyed()) {
                return;
            }
            getView().hideLoading();
            if (data == null) {
                getView().showToast("添加失败");
            } else if (data.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jObj = new JSONObject(data);
                    if (jObj.getBoolean("success")) {
                        getView().showToast("添加成功");
                        String id = jObj.getString("id");
                        // Upserts by the returned id: an existing NewIRInfo or IRInfo is reused,
                        // otherwise a new one is filled. New-device records also refresh
                        // MainPresenter's shared adapter from the current room, while older
                        // records only post the refresh event.
                        if (YKManager.getykManager().getCurrentDevice().isNew()) {
                            NewIRInfo newIRInfo = DaoHelper.getHelper().queryNewIrinfofromIid(getView(), id);
                            if (newIRInfo == null) {
                                newIRInfo = new NewIRInfo();
                            }
                            newIRInfo.setYid(uuid);
                            newIRInfo.setType(type);
                            newIRInfo.setName(name);
                            newIRInfo.setIid(id);
                            newIRInfo.setVersion("0");
                            newIRInfo.setMid("000000");
                            newIRInfo.setKey_squency("00");
                            DaoHelper.getHelper().save(getView(), newIRInfo, 7);
                            YKManager.getykManager().resolveOneNewYKResult(getView(), newIRInfo);
                            MainPresenter.deviceAdapter.setData(RoomManager.getRoomManager().getCurrentRoom().devices, RoomManager.getRoomManager().getCurrentRoom().yk, RoomManager.getRoomManager().getCurrentRoom().wifiDeviceModels);
                            MainPresenter.deviceAdapter.notifyDataSetChanged();
                        } else {
                            IRInfo irInfo = DaoHelper.getHelper().queryIrinfofromIid(getView(), id);
                            if (irInfo == null) {
                                irInfo = new IRInfo();
                            }
                            irInfo.setYid(uuid);
                            irInfo.setType(type);
                            irInfo.setName(name);
                            irInfo.setIid(id);
                            irInfo.setCode("");
                            irInfo.setVersion("4");
                            DaoHelper.getHelper().save(getView(), irInfo, 4);
                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
                        }
                    } else {
                        getView().showToast(jObj.getString("info"));
                    }
                } catch (JSONException e) {
                    // Parse failures and IO failures both end with the failure toast; loading was
                    // already hidden above.
                    e.printStackTrace();
                    getView().showToast("添加失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    getView().showToast("添加失败");
                }
            }
        }
    }

    /**
     * Fetches the IR data of a just-added remote by its id, stores it, links it to the room and
     * refreshes the main device list.
     */
    private class GetYKIRTask extends AsyncTask {
        private String model_id;
        private int roomId;

        public GetYKIRTask(String model_id, int roomId) {
            this.model_id = model_id;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            Log.d("JSHouse", "onPreExecute: ");

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Runs on the background thread, including the database insert of the full response;
            // only some of the fields are copied into the JSON passed to onPostExecute.
            String result = NetManager.getNetManager().getOneYKIR(model_id);
            Log.d("JSHouse", "doInBackground: " + result);
            JSONObject json = new JSONObject();
            try {
                JSONObject respData = new JSONObject(result);
                boolean success = respData.getBoolean("success");
                if (success) {
                    // success is stored as the string "true"; org.json's getBoolean accepts that
                    // string, so onPostExecute still reads it as true.
                    json.put("success", respData.getString("success"));
                    json.put("info", respData.getString("info"));
                    json.put("id", respData.getString("id"));
                    json.put("name", respData.getString("name"));
                    json.put("modelid", respData.getString("modelid"));
                    json.put("type", respData.getString("type"));
                    json.put("version", respData.getString("version"));
                    json.put("key_squency", respData.getString("key_squency"));
                    json.put("uuid", respData.getString("uuid"));
                    DaoHelper.getHelper().insertOneNewYKIRData(getView(), respData, respData.getString("uuid"));

                } else {
                    // "SERVER_EXCEPTION", also returned after an exception, fails to parse in
                    // onPostExecute. The exception is then caught, loading is hidden, and a
                    // failure toast is shown.
                    return "SERVER_EXCEPTION";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "SERVER_EXCEPTION";
            }
            return json.toString();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Returns early, before hiding loading, when the presenter has no view.
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            String json = o.toString();
            Log.d("JSHouse", "onPostExecute: " + json);

            try {
                JSONObject respData = new JSONObject(json);
                boolean success = respData.getBoolean("success");
                if (success) {
                    // Links the IR id to the room record first, then lets YKManager resolve the
                    // response and refreshes the shared adapter from the current room's devices,
                    // remotes and wifi device models.
                    addIr2Room(roomId, respData.getString("id"));
                    YKManager.getykManager().resolveOneNewYKResult(getView(), respData);
                    MainPresenter.deviceAdapter.setData(RoomManager.getRoomManager().getCurrentRoom().devices,
                            RoomManager.getRoomManager().getCurrentRoom().yk,
                            RoomManager.getRoomManager().getCurrentRoom().wifiDeviceModels);
                    MainPresenter.deviceAdapter.notifyDataSetChanged();
                    getView().showToast("添加成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                getView().showToast("添加失败");
            }
        }

    }

}
