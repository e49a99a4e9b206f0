/*
 * Drives the second step of adding a remote: the user tries the presenter's code models one by one
 * for the device type (tid) and brand (bid) taken from the launching intent, then names the
 * matched remote and assigns it to a room. The up and down buttons and the search list all set
 * current_type and started, then call getPresenter().operate(). The search box filters
 * presenter.modeModelList into findList, which backs the list view. While the screen is resumed it
 * registers an MQTT listener to mirror the current remote center's online state, and removes it
 * again in onPause.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Editable;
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
import com.SmartHome.zhongnan.adapter.NewMatchListAdapter;
import com.SmartHome.zhongnan.contract.MatchContract;
import com.SmartHome.zhongnan.model.ModeModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.presenter.NewYKMatchPresenter;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class NewMatchActivity extends BaseActivity
        implements MatchContract.View, View.OnClickListener {

    @Override
    public NewYKMatchPresenter getPresenter() {
        return (NewYKMatchPresenter) super.getPresenter();
    }

    /**
     * Type id from the "tid" extra; -1 when the extra is missing. Also used to build the default
     * remote name.
     */
    public int tid;
    public int bid;
    public ImageView ivBack;
    public SearchView searchView;
    public ListView listView;
    private Button btnUp;
    private Button btnDown;
    private Button btnDone;
    public TextView tvBrand;
    public TextView tvType;
    private TextView tv_no_brand;
    public ImageView ivOnline;
    /**
     * False until the user first tries a model; decides whether up/down start at an end of the
     * list or step from current_type.
     */
    private boolean started;
    /**
     * Index into presenter.modeModelList of the model being tried, not an index into findList.
     */
    public int current_type;
    /**
     * Search results shown by listView; the adapter holds this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    public List<ModeModel> findList;
    /**
     * Whether the name typed in the naming dialog may be saved; recomputed on every text change
     * and room change.
     */
    private boolean doAdd;
    public TextView tvMatch;
    public TextView tvTypeNum;
    /**
     * Spinner position of the chosen room; a field, so it keeps its last value between dialogs and
     * starts at 0.
     */
    private int roomIndex;

    public NewMatchActivity() {
        this.findList = new ArrayList<ModeModel>();
        this.doAdd = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_match);
        ActivityManager.getActivityManager().addNewykActivity(this);
        // The presenter must be set before init() below, because getPresenter() casts whatever
        // BaseActivity holds.
        this.setPresenter(new NewYKMatchPresenter());
        this.tid = this.getIntent().getIntExtra("tid", -1);
        // The brand id arrives as a string extra and is parsed here; a non-numeric value throws
        // NumberFormatException.
        this.bid = Integer.parseInt(this.getIntent().getStringExtra("bid"));
        this.getPresenter().init();
        this.initUI();
    }

    private void initUI() {
        this.ivBack = (ImageView) this.findViewById(R.id.ivBack);
        this.btnUp = (Button) this.findViewById(R.id.btnUp);
        this.btnDown = (Button) this.findViewById(R.id.btnDown);
        this.btnDone = (Button) this.findViewById(R.id.btnDone);
        this.ivOnline = (ImageView) this.findViewById(R.id.ivOnline);
        this.tvType = (TextView) this.findViewById(R.id.tvType);
        this.tvBrand = (TextView) this.findViewById(R.id.tvBrand);
        this.tvMatch = (TextView) this.findViewById(R.id.tvMatch);
        this.tvTypeNum = (TextView) this.findViewById(R.id.tvTypeNum);
        // Builds the header from the "bname" extra plus the type name for tid; onResume runs after
        // this and replaces the text with the remote center's name or the offline text.
        this.tvBrand.setText(String.valueOf(this.getIntent().getStringExtra("bname")) + " " + YKManager.getykManager().getNewTypeByTid(this.tid));
        this.searchView = (SearchView) this.findViewById(R.id.match_search);
        this.listView = (ListView) this.findViewById(R.id.match_list);
        final NewMatchListAdapter arrayAdapter = new NewMatchListAdapter(this, this.findList);
        this.listView.setAdapter(arrayAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Maps the tapped search row back to its position in the full list, e.g. findList
                // [B, D] out of [A, B, C, D]: tapping row 1 (D) gives current_type 3.
                NewMatchActivity.this.current_type = NewMatchActivity.this.getPresenter().modeModelList.indexOf(NewMatchActivity.this.findList.get(position));
                // Marks the session started so a later up/down press steps from the tapped model
                // instead of restarting at an end.
                NewMatchActivity.this.started = true;
                NewMatchActivity.this.getPresenter().operate();
                // 8 is View.GONE; hiding the results and collapsing the search view returns to the
                // stepping controls after a pick.
                NewMatchActivity.this.listView.setVisibility(8);
                NewMatchActivity.this.searchView.clearFocus();
                NewMatchActivity.this.searchView.onActionViewCollapsed();
            }
        });
        // underline + anti-alias
        (this.tv_no_brand = (TextView) this.findViewById(R.id.tv_no_brand)).getPaint().setFlags(9);
        this.tv_no_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Confirming the hint dialog calls clearNewYKActtivity on the manager this screen
                // registered with in onCreate, then opens YKDeviceActivity.
                new MAlertDialog.Builder(NewMatchActivity.this).setTitle(R.string.remind_msg).setMessage(R.string.yk_match_tip).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ActivityManager.getActivityManager().clearNewYKActtivity();
                        final Intent intent = new Intent(NewMatchActivity.this, YKDeviceActivity.class);
                        NewMatchActivity.this.startActivity(intent);
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create().show();
            }
        });
        this.ivBack.setOnClickListener(this);
        this.btnUp.setOnClickListener(this);
        this.btnDown.setOnClickListener(this);
        this.btnDone.setOnClickListener(this);
        this.searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 0 is View.VISIBLE; the results list is shown only while the search view is open.
                NewMatchActivity.this.listView.setVisibility(0);
            }
        });
        this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                NewMatchActivity.this.listView.setVisibility(8);
                return false;
            }
        });
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Matching is a case-sensitive substring test on getModel(); an empty query leaves
                // findList empty, so the list shows nothing.
                if (TextUtils.isEmpty(newText)) {
                    NewMatchActivity.this.findList.clear();
                } else {
                    NewMatchActivity.this.findList.clear();
                    for (final ModeModel model : NewMatchActivity.this.getPresenter().modeModelList) {
                        if (model.getModel().contains(newText)) {
                            NewMatchActivity.this.findList.add(model);
                        }
                    }
                }
                // Needed because findList is edited in place; returning true tells the SearchView
                // the change was handled.
                arrayAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK: a visible results list is closed first, and only a second
        // back press finishes the screen. Every key returns false.
        if (keyCode == 4) {
            if (this.listView.getVisibility() == 0) {
                this.listView.setVisibility(8);
                this.searchView.clearFocus();
                this.searchView.onActionViewCollapsed();
            } else {
                this.finish();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the current remote center's state once on resume; later changes arrive through the
        // MQTT listener below.
        if (YKManager.getykManager().getCurrentDevice().getOnline()) {
            this.tvBrand.setText(YKManager.getykManager().getCurrentDevice().getName());
            this.ivOnline.setImageResource(R.drawable.shape_online);
        } else {
            this.tvBrand.setText("遥控中心离线");
            this.ivOnline.setImageResource(R.drawable.shape_offline);
        }
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(final YKCenterModel model) {
                // Updates for other remote centers are ignored; only the one YKManager holds as
                // current changes the header.
                if (model.getId().equals(YKManager.getykManager().getCurrentDevice().getId())) {
                    if (model.getOnline()) {
                        NewMatchActivity.this.tvBrand.setText(YKManager.getykManager().getCurrentDevice().getName());
                        NewMatchActivity.this.ivOnline.setImageResource(R.drawable.shape_online);
                    } else {
                        NewMatchActivity.this.tvBrand.setText("遥控中心离线");
                        NewMatchActivity.this.ivOnline.setImageResource(R.drawable.shape_offline);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops device-state callbacks from touching this paused screen's
        // views.
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnDone: {
                // The naming dialog opens only while tvTypeNum shows some text; with it empty the
                // tap does nothing.
                if (!"".equals(this.tvTypeNum.getText().toString())) {
                    // Reset so a value left from an earlier dialog cannot allow saving before this
                    // dialog's checks run.
                    this.doAdd = false;
                    final MAlertDialog.Builder builder = new MAlertDialog.Builder(this);
                    builder.setTitle("为设备命名");
                    final LinearLayout layout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_yk_name, null);
                    final String[] roomNames = FamilyManager.getFamilyManager().getRoomNames();
                    // A null room list becomes an empty array so the spinner adapter always gets
                    // an array.
                    final String[] items = (roomNames == null) ? new String[0] : roomNames;
                    final ArrayAdapter<String> roomAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
                    roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    final Spinner spRoom = (Spinner) layout.findViewById(R.id.spDeviceRoom);
                    spRoom.setAdapter(roomAdapter);
                    final EditText etYKName = (EditText) layout.findViewById(R.id.etYKName);
                    etYKName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                            // doAdd becomes true only when haveSameYKInRoom finds no remote with
                            // this name in the selected room.
                            NewMatchActivity.this.doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(NewMatchActivity.this, s.toString(), NewMatchActivity.this.roomIndex, etYKName);
                        }

                        @Override
                        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                        }

                        @Override
                        public void afterTextChanged(final Editable s) {
                        }
                    });
                    // Set after the watcher is attached so the default name is checked at once and
                    // doAdd reflects it.
                    etYKName.setText(YKManager.getykManager().getNewTypeByTid(this.tid));
                    spRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                            NewMatchActivity.this.roomIndex = position;
                            // Changing room re-checks the current name, since the same name may be
                            // free in one room and taken in another.
                            NewMatchActivity.this.doAdd = !FamilyManager.getFamilyManager().haveSameYKInRoom(NewMatchActivity.this, etYKName.getText().toString(), NewMatchActivity.this.roomIndex, etYKName);
                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent) {
                        }
                    });
                    builder.setContentView(layout);
                    final Tools tools = new Tools();
                    tools.setEditTextInhibitInputSpeChat(this, etYKName);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // When the name is taken, the handler returns before dismiss(), so it
                            // never dismisses the dialog itself.
                            if (!NewMatchActivity.this.doAdd) {
                                return;
                            }
                            dialog.dismiss();
                            final String name = etYKName.getText().toString().trim();
                            if (!"".equals(name)) {
                                if (NetManager.getNetManager().isNetworkAvailable(NewMatchActivity.this)) {
                                    tools.hideInput(NewMatchActivity.this, etYKName);
                                    final int rid = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(NewMatchActivity.this.roomIndex);
                                    // A room id of 0 is treated as no room found and the user is
                                    // asked to retry instead of saving.
                                    if (rid != 0) {
                                        NewMatchActivity.this.getPresenter().getRemoteControl(name, rid);
                                    } else {
                                        NewMatchActivity.this.showToast("请重试");
                                    }
                                } else {
                                    NewMatchActivity.this.showToast("网络异常");
                                }
                            } else {
                                NewMatchActivity.this.showToast("请为遥控中心命名");
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, null);
                    builder.create().show();
                    break;
                }
                break;
            }
            case R.id.btnDown: {
                // A null list means no models have been loaded yet, so the press is ignored.
                if (this.getPresenter().modeModelList == null) {
                    break;
                }
                if (!this.started) {
                    this.started = true;
                    this.current_type = 0;
                } else {
                    // Steps forward and wraps: with 5 models, index 4 becomes 5, which exceeds 4,
                    // so it returns to 0.
                    ++this.current_type;
                    if (this.current_type > this.getPresenter().modeModelList.size() - 1) {
                        this.current_type = 0;
                    }
                }
                this.getPresenter().operate();
                break;
            }
            case R.id.btnUp: {
                if (this.getPresenter().modeModelList == null) {
                    break;
                }
                if (!this.started) {
                    this.started = true;
                    // The first up press starts at the last model, mirroring down starting at the
                    // first.
                    this.current_type = this.getPresenter().modeModelList.size() - 1;
                } else {
                    --this.current_type;
                    // Wraps backward: from index 0 the value becomes -1 and is reset to size - 1.
                    if (this.current_type < 0) {
                        this.current_type = this.getPresenter().modeModelList.size() - 1;
                    }
                }
                this.getPresenter().operate();
                break;
            }
            case R.id.ivBack: {
                // Same order as the back key: a visible results list is closed before the screen
                // is finished.
                if (this.listView.getVisibility() == 0) {
                    this.listView.setVisibility(8);
                    this.searchView.clearFocus();
                    this.searchView.onActionViewCollapsed();
                    break;
                }
                this.finish();
                break;
            }
        }
    }
}
