/*
 * Matching screen for an infrared remote. It fetches candidate remote codes for the brand id and
 * type id passed in the intent. The user steps through the candidates with Up/Down or picks one
 * from a search list, then names the matched remote and assigns it to a room. The fetch runs on a
 * worker thread on each resume, and a main-thread handler shows and hides a loading indicator
 * around it. Shared state is remoteControls plus current_type, the index into it that is set
 * before each presenter operate call. An MQTT listener registered in onResume and cleared in
 * onPause keeps the remote center's online status on screen.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.MatchListAdapter;
import com.SmartHome.zhongnan.contract.MatchContract;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.YKMatchPresenter;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.util.YKCenter.model.MatchRemoteControl;
import com.SmartHome.zhongnan.util.YKCenter.model.MatchRemoteControlResult;
import com.SmartHome.zhongnan.util.YKCenter.model.RcDevice;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MatchActivity extends BaseActivity implements MatchContract.View, View.OnClickListener {

    /**
     * Brand id from the intent extra "bid". It is -1 when the extra is absent, which makes
     * initType skip the fetch.
     */
    public int bid;

    /**
     * Last result of getRemoteMatched; its list is what gets stored in remoteControls.
     */
    private MatchRemoteControlResult controlResult = null;

    private Button btnDone, btnUp, btnDown;
    public TextView tvType, tvBrand, tvMatch, tvTypeNum;
    public ImageView ivOnline;
    private int roomIndex;
    public ImageView ivBack;

    public SearchView searchView;
    public ListView listView;
    private TextView tv_no_brand;

    /**
     * Full candidate list. initType's worker thread replaces it with the fetched list, and
     * current_type indexes into it.
     */
    public List<MatchRemoteControl> remoteControls = new ArrayList<>();
    /**
     * Search hits shown by the list view, a subset of remoteControls that is rebuilt on every
     * query change.
     */
    public List<RcDevice> findList = new ArrayList<>();

    /**
     * Type id from the intent extra "tid" (-1 when absent). It is also used to look up the type
     * name for the label and for the default remote name.
     */
    public int tid;
    /**
     * Index into remoteControls of the candidate being tried; for example, 2 means
     * remoteControls.get(2).
     */
    public int current_type;
    /**
     * Stays false until the first step or list pick. Because of this, the first Down press starts
     * at index 0 and the first Up press starts at the last index, instead of moving away from a
     * previous value.
     */
    private boolean started;
    /**
     * Gate for the naming dialog's OK button. It is true only while haveSameYKInRoom reports that
     * the typed name is not already used in the chosen room.
     */
    private boolean doAdd = false;

    /**
     * Created on the main thread with no looper argument, so it is bound to the main looper.
     * Messages posted from initType's worker thread therefore run their UI work on the main
     * thread: what 0 shows the loading indicator and what 1 hides it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msgg) {
            switch (msgg.what) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    hideLoading();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_match);
        // Registers this screen so that it is among the screens finished by clearYKActtivity in
        // the no-brand dialog.
        ActivityManager.getActivityManager().addykActivity(this);
        setPresenter(new YKMatchPresenter());
        // tid and bid are read before initUI because initUI builds the brand label from tid.
        tid = getIntent().getIntExtra("tid", -1);
        bid = getIntent().getIntExtra("bid", -1);
        getPresenter().init();
        initUI();
    }

    @Override
    public YKMatchPresenter getPresenter() {
        return (YKMatchPresenter) super.getPresenter();
    }

    private void initUI() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnUp = (Button) findViewById(R.id.btnUp);
        btnDown = (Button) findViewById(R.id.btnDown);
        btnDone = (Button) findViewById(R.id.btnDone);
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        tvType = (TextView) findViewById(R.id.tvType);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvMatch = (TextView) findViewById(R.id.tvMatch);
        tvTypeNum = (TextView) findViewById(R.id.tvTypeNum);
        // The initial label is the brand name extra plus the type name. onResume runs after
        // onCreate and replaces it with the device name or the offline text.
        tvBrand.setText(getIntent().getStringExtra
                                ("bname") + " " + YKManager.getykManager().getTypeByTid(tid));

        searchView = (SearchView) findViewById(R.id.match_search);
        listView = (ListView) findViewById(R.id.match_list);

        // The adapter wraps findList itself, so clearing and refilling that list and then calling
        // notifyDataSetChanged is enough to update the results.
        final MatchListAdapter arrayAdapter =
                new MatchListAdapter(this, findList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped search hit back to its position in the full list. For example, a
                // hit that sits at remoteControls index 7 sets current_type to 7. started is set
                // so later Up/Down presses move on from there.
                current_type = remoteControls.indexOf(findList.get(position));
                started = true;
                getPresenter().operate();
                // Hides the result list and collapses the search box after a pick, the same way
                // back handling does.
                listView.setVisibility(View.GONE);
                searchView.clearFocus();
                searchView.onActionViewCollapsed();
            }
        });

        tv_no_brand = (TextView) findViewById(R.id.tv_no_brand);
        tv_no_brand.getPaint().setFlags(TextPaint
                                                .UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_no_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MAlertDialog.Builder(MatchActivity.this)
                        .setTitle(R.string.remind_msg)
                        .setMessage(R.string.yk_match_tip)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //结束现有打开的学习对码界面
                                ActivityManager.getActivityManager().clearYKActtivity();
                                // Opens the remote-device screen once the open matching screens
                                // have been cleared.
                                Intent yk_device = new Intent(MatchActivity.this,
                                                              YKDeviceActivity.class);
                                startActivity(yk_device);
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null).create()
                        .show();
            }
        });

        ivBack.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result list is visible only while the search box is open; the close listener
                // below hides it again.
                listView.setVisibility(View.VISIBLE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listView.setVisibility(View.GONE);
                // Returning false lets SearchView carry out its default close behaviour as well.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // False leaves submit to the SearchView default, since results already follow each
                // keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query clears the hits rather than listing every candidate.
                if (TextUtils.isEmpty(newText)) {
                    findList.clear();
                } else {
                    findList.clear();
                    for (RcDevice rcDevice : remoteControls) {
                        // Case-sensitive substring match on name and model joined without a
                        // separator. For example, name "AB" and model "12" give "AB12", so the
                        // query "B1" matches across the join.
                        if ((rcDevice.getName() + rcDevice.getBeRmodel()).contains(newText)) {
                            findList.add(rcDevice);
                        }
                    }
                }
                arrayAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the platform Back key. It first closes an open result list and finishes
        // the screen only when the list is already hidden, the same as the ivBack button.
        if (keyCode == 4) {
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
                searchView.clearFocus();
                searchView.onActionViewCollapsed();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the label and status dot from the cached online flag. The MQTT listener below then
        // keeps them current while the screen is resumed.
        if (YKManager.getykManager().getCurrentDevice().getOnline()) {
            tvBrand.setText(YKManager.getykManager().getCurrentDevice().getName());
            ivOnline.setImageResource(R.drawable.shape_online);
        } else {
            tvBrand.setText("遥控中心离线");
            ivOnline.setImageResource(R.drawable.shape_offline);
        }

        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel yKCenter) {
                // Updates are ignored unless they concern the remote center currently selected in
                // YKManager.
                if (yKCenter.getId().equals(
                        YKManager.getykManager().getCurrentDevice().getId())) {
                    if (yKCenter.getOnline()) {
                        tvBrand.setText(YKManager.getykManager().getCurrentDevice().getName());
                        ivOnline.setImageResource(R.drawable.shape_online);
                    } else {
                        tvBrand.setText("遥控中心离线");
                        ivOnline.setImageResource(R.drawable.shape_offline);
                    }
                }
            }
        });

        // The candidate list is fetched again on every resume while the network is up. Without a
        // network the previous list stays in place.
        if (NetManager.getNetManager().isNetworkAvailable(this)) {
            initType();
        } else {
            showToast("网络异常");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume sets the screen's listener again.
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
    }

    private void initType() {
        // Shows the loading indicator through the handler before the worker thread starts.
        sendMsg(0);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Fetches only when both ids came with the intent; otherwise the thread just hides
                // the loading indicator.
                if (tid != -1 && bid != -1) {
                    controlResult = getPresenter().ykanInterface
                            .getRemoteMatched(bid, tid, 4);
                    remoteControls = controlResult.getRs();

                }
                // Posted whether or not a fetch ran, so the indicator is hidden in both cases.
                sendMsg(1);
            }
        }).start();
    }

    /**
     * Posts a message with the given what code to the main-thread handler: 0 shows the loading
     * indicator and 1 hides it.
     */
    public void sendMsg(int id) {
        Message msg = new Message();
        msg.what = id;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnDown:
                //向下按，比如上次发送0号键，则下次发送1号键
                if (remoteControls != null) {
                    if (!started) {
                        started = true;
                        current_type = 0;
                    } else {
                        current_type++;
                        if (current_type > remoteControls.size() - 1) {
                            current_type = 0;
                        }
                    }
                    getPresenter().operate();
                }
                break;
            case R.id.btnUp:
                //向上按，比如上次发送0号键，则下次发送remoteControls.size()-1号键
                if (remoteControls != null) {
                    if (!started) {
                        started = true;
                        current_type = remoteControls.size() - 1;
                    } else {
                        current_type--;
                        if (current_type < 0) {
                            current_type = remoteControls.size() - 1;
                        }
                    }
                    getPresenter().operate();
                }
                break;
            case R.id.btnDone:
                // The naming dialog opens only once tvTypeNum shows some text.
                if (!"".equals(tvTypeNum.getText().toString())) {
                    // Reset so that OK stays inert until the name check below has run for this
                    // dialog.
                    doAdd = false;
                    final MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                    builder.setTitle("为设备命名");
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout
                                                                                             .layout_yk_name, null);
                    String[] allRooms = FamilyManager.getFamilyManager().getRoomNames();
                    // An empty array keeps the spinner adapter valid when no room names are
                    // available.
                    if (allRooms == null) {
                        allRooms = new String[]{};
                    }
                    //创建Adapter
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout
                            .simple_spinner_item, allRooms);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    Spinner roomSpinner = (Spinner) layout.findViewById(R.id.spDeviceRoom);
                    roomSpinner.setAdapter(adapter);
                    final EditText etYKName = (EditText) layout.findViewById(R.id.etYKName);
                    etYKName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int
                                after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int
                                count) {
                            // Re-checks on every edit whether the name clashes with a remote in
                            // the room at roomIndex; the EditText is passed along to
                            // haveSameYKInRoom.
                            doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(MatchActivity.this, s
                                    .toString(), roomIndex, etYKName);

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // Filling in the default name after the watcher is attached triggers
                    // onTextChanged, so doAdd is computed for the type name before the user types
                    // anything.
                    etYKName.setText(YKManager.getykManager().getTypeByTid(tid));
                    final Tools tools = new Tools();
                    roomSpinner.setOnItemSelectedListener(new AdapterView
                            .OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                   long id) {
                            // roomIndex is a field, so it keeps the last selection. Both the name
                            // check and the OK handler read it.
                            roomIndex = position;
                            doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(MatchActivity.this,
                                                                                       etYKName.getText()
                                                                                               .toString(),
                                                                                       roomIndex,
                                                                                       etYKName);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    builder.setContentView(layout);
                    tools.setEditTextInhibitInputSpeChat(this,
                                                         etYKName);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 名称无效时不做处理，也不关闭Dialog
                            if (!doAdd) {
                                return;
                            }
                            // From here the dialog is closed even when the name is blank or the
                            // network is down; those cases only show a toast.
                            dialog.dismiss();
                            String name = etYKName.getText().toString().trim();
                            if (!"".equals(name)) {
                                if (NetManager.getNetManager().isNetworkAvailable(
                                        MatchActivity.this)) {
                                    tools.hideInput(MatchActivity.this,
                                                    etYKName);
                                    // Resolves the spinner position to a room id in the current
                                    // family. A result of 0 is treated as not found and asks the
                                    // user to retry.
                                    int rmId = FamilyManager.getFamilyManager().getCurrentFamily()
                                            .getRoomIdByIndex(roomIndex);
                                    if (rmId != 0) {
                                        getPresenter().getRemoteControl(name, rmId);
                                    } else {
                                        showToast("请重试");
                                    }
                                } else {
                                    showToast("网络异常");
                                }
                            } else {
                                showToast("请为遥控中心命名");
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, null);
                    builder.create().show();
                }

                break;
            case R.id.ivBack:
                // Same two-step back behaviour as onKeyDown: close the open result list first,
                // otherwise finish.
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                    searchView.clearFocus();
                    searchView.onActionViewCollapsed();
                } else {
                    finish();
                }
                break;
            default:
        }
    }
}
