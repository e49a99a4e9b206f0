/*
 * Drives the camera list screen. It groups the current family's cameras by room into a list, and
 * tapping a camera opens a menu for moving it to another room, renaming it, changing its password,
 * deleting it, flipping its image, opening network settings or recordings, updating its firmware
 * and setting its clock. Changes go out three ways: server calls through NetManager on background
 * threads or AsyncTasks, device commands through P2PHandler, and local updates through DaoHelper
 * and SPManager. Replies come back as broadcasts and EventBus messages, so registerBroadcast must
 * run before replies are expected and must be paired with unregisterBroadcast. Fields carry state
 * from a menu tap to these later callbacks: the chosen camera, its id and password, the pending
 * new password, and the time views and wheels.
 */
package com.SmartHome.zhongnan.presenter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DateNumericAdapter;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.CameraContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.CameraInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.Utils;
import com.SmartHome.zhongnan.view.Activity.CameraActivity;
import com.SmartHome.zhongnan.view.Fragment.NetControlFrag;
import com.SmartHome.zhongnan.view.Fragment.RecordVedioFragment;
import com.SmartHome.zhongnan.widget.CircleProgressView;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.OnWheelScrollListener;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.WheelView;
import com.p2p.core.P2PHandler;
import com.p2p.core.utils.DelayThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPresenter extends BasePresenter implements CameraContract.Presenter {

    /**
     * Created only in initCamera when a current family exists, so it stays null otherwise; the
     * broadcast receiver checks for null before notifying it.
     */
    private ListAdapter        listAdapter;
    /**
     * Holds one Category per room of the current family, in room order. The receiver and
     * refreshRooms clear and refill this same list object rather than replacing it, and
     * notifyEmpty counts it.
     */
    private List<Category>     listCameras    = new ArrayList<Category>();
    /**
     * Both are reassigned on each network-settings or recordings tap, and each transaction is
     * committed right after it is built.
     */
    private FragmentTransaction ftx;
    private FragmentManager     fmcamera;
    /**
     * Id and plain password of the camera tapped last, set in the item click listener. showupdate
     * and the cancel button in showupdateing read them later, so firmware commands go to whichever
     * camera was tapped most recently.
     */
    private String              camera_id,camera_pass;
    /**
     * Firmware progress dialog built in showupdateing, which the receiver dismisses on completion
     * or failure. The menu dialog inside the click listener is a separate local that is also named
     * d.
     */
    private MAlertDialog                  d;
    /**
     * Progress ring inside the update dialog, fed with values from RET_DO_DEVICE_UPDATE. It exists
     * only after showupdateing has run.
     */
    private CircleProgressView            mCircleProgressView;
    private Button update_cancel_btn;
    /**
     * Shows the device clock in the set-time dialog. It is replaced each time that dialog opens
     * and written by the RET_GET_TIME and RET_SET_TIME broadcasts.
     */
    private TextView devcie_time;
    private boolean wheelScrolled = false;
    /**
     * Time string sent with the last set-time command. It is shown in devcie_time once
     * RET_SET_TIME reports result 0.
     */
    private String modify_time;
    /**
     * Progress bar of the set-time dialog. The time acknowledgements and results hide it after the
     * OK handler has shown it.
     */
    private ProgressBar time_progress;
    /**
     * Narrows the base view to CameraActivity so the screen-specific calls below compile. The cast
     * throws if the presenter is attached to any other view type.
     */
    @Override
    public CameraActivity getView(){
        return (CameraActivity) super.getView();
    }

    @Override
    public void initCamera() {
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        // When there is no current family, no adapter is built. notifyEmpty still runs at the end,
        // and because listCameras is empty it shows the empty state.
        if (currentFamily != null) {
            // Builds one Category per room, named after the room and holding that room's cameras
            // in order. A room with no cameras still gets a Category.
            for (RoomModel roomModel : currentFamily.rooms) {
                Category category = new Category(roomModel.name);
                for (CameraModel cameraModel : roomModel.cameras) {
                    category.addItem(cameraModel);
                }
                listCameras.add(category);
            }

            // convert casts each item it receives to CameraModel and shows its name next to the
            // fixed camera icon, using R.layout.lv_item for every row.
            listAdapter = new ListAdapter(getView(), listCameras, R.layout.lv_item) {
                @Override
                public void convert(ViewHolder helper, Object item) {
                    TextView tvItem = (TextView) helper.getView(R.id.tvItem);
                    ImageView ivImg = (ImageView) helper.getView(R.id.ivImg);
                    ivImg.setImageResource(R.mipmap.iv_camera);
                    tvItem.setText(((CameraModel) item).name);
                }
            };
            getView().setListAdapter(listAdapter);
            // mOnItemClick is a field initialised when the presenter is constructed, so it already
            // exists when initCamera installs it.
            getView().setOnItemClickListener(mOnItemClick);
        }
        notifyEmpty();
    }

    @Override
    public void refreshCamera() {
        // Only posts a refresh request on EventBus. The list itself is rebuilt when a
        // GET_CAMERA_COMPLETE broadcast reaches the receiver below.
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_CAMERA"));
    }

    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh does nothing without a current family. onLoadMore is empty, so
                // loading more has no effect on this screen.
                if (FamilyManager.getFamilyManager().getCurrentFamily() != null)
                    refreshCamera();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        };
        getView().setOnRefreshListener(listener);
    }
    /**
     * Request body for saving a room move. Each confirmed move overwrites it, and the save
     * Runnable reads it when that Runnable runs.
     */
    private JSONObject jsonSave;
    /**
     * Opens the per-camera menu for the tapped row. Only the owner of the current family
     * (isMyFamily) gets the menu; other users get a no-permission dialog. Every menu button first
     * dismisses the menu, then opens its own dialog, fragment or device command.
     */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                // Stored in a field so callbacks that run after this listener returns know which
                // camera is meant: the move-room OK handler and the password-complete event. The
                // next tap overwrites it.
                cameraModel = (CameraModel) listAdapter.getItem(position);
                final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                View view1 = getView().getLayoutInflater().inflate(R.layout.device_menu, null);
                final Button moveRoomBtn = (Button) view1.findViewById(R.id.btnMoveRoom);
                final Button updateNameBtn = (Button) view1.findViewById(R.id.btn_updatename);
                final Button updatePassBtn = (Button) view1.findViewById(R.id.btn_updatepass);
                final Button deleteBtn = (Button) view1.findViewById(R.id.btn_delete);
                final Button reverseBtn = (Button) view1.findViewById(R.id.btn_reverse);
                Button netSetBtn = (Button) view1.findViewById(R.id.btn_net_set);
                Button btn_record = (Button) view1.findViewById(R.id.btn_record);
                Button updateDeviceBtn = (Button) view1.findViewById(R.id.btn_update_device);
                Button updateTimeBtn = (Button) view1.findViewById(R.id.btn_update_time);

                builder.setContentView(view1);
                builder.setTitle(getView().getString(R.string.btn_manage_camera));
                builder.setCanceledOnTouchOutside(true);
                final MAlertDialog d = builder.create();
                d.setTitle(getView().getString(R.string.edit_camera_title));
                d.show();
                // Same list item as cameraModel, but held in a final local that the button
                // handlers capture. Unlike the field, a later tap cannot change it.
                final CameraModel camera = (CameraModel) listAdapter.getItem(position);
                // Copied into fields for the firmware update flow, which runs from broadcasts
                // where this local is out of scope. The id is the decimal string of cameraId; for
                // example, 123 becomes "123", the form P2PHandler calls take.
                camera_id = String.valueOf(camera.cameraId);
                camera_pass = camera.password;
                moveRoomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        View view1 = LayoutInflater.from(getView()).inflate(R.layout.fragment_select_family, null);
                        final Spinner spinner = (Spinner) view1.findViewById(R.id.spinnerFamily);
                        String[] roomNames = FamilyManager.getFamilyManager().getRoomNames();
                        // A null room list becomes an empty array, so the ArrayAdapter still gets
                        // an array and the spinner simply shows nothing.
                        if (roomNames == null)
                            roomNames = new String[0];
                        ArrayAdapter spinnerAdapter = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, roomNames);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerAdapter);
                        // Preselects the camera's current room. A camera with no room keeps the
                        // spinner's default position.
                        if (cameraModel.room != null)
                            spinner.setSelection(FamilyManager.getFamilyManager().getRoomPositionById(cameraModel.room.id));
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // roomPosition is a field shared by every move-room dialog. It
                                // keeps the last position the spinner reported and is not reset
                                // when a new dialog opens.
                                roomPosition = position;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        new MAlertDialog.Builder(getView())
                                .setTitle(R.string.select_room)
                                .setContentView(view1)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        boolean chaned = true;
                                        RoomModel oldRoom = cameraModel.room;
                                        // A move counts as a change when the camera has no room
                                        // yet or the chosen position differs from its room's
                                        // position. For example, with the camera in the room at
                                        // position 2, picking 2 sends nothing, while picking 0
                                        // counts as a move.
                                        if (cameraModel.room == null || roomPosition != FamilyManager.getFamilyManager().getRoomPositionById(cameraModel.room.id))
                                            chaned = true;
                                        else
                                            chaned = false;
                                        if (chaned) {
                                            // Detaches the camera from its old room on the server
                                            // on its own thread. The thread is not joined, so it
                                            // runs alongside the save thread and the local updates
                                            // below.
                                            if (cameraModel.room != null) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        NetManager.getNetManager().removeRoomCamera(cameraModel.room.id,cameraModel.cameraId);
                                                    }
                                                }).start();
                                            }
                                            // roomPosition is used directly as an index into the
                                            // current family's rooms list.
                                            RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(roomPosition);
                                            try {
                                                // Builds a body such as
                                                // {"room_id":7,"camera_id":[123]} for room 7 and
                                                // camera 123. The array is put into the object
                                                // before the id is added; org.json keeps the array
                                                // reference, so the id still ends up in the body.
                                                jsonSave = new JSONObject();
                                                jsonSave.put("room_id",roomModel.id);
                                                JSONArray arry = new JSONArray();
                                                jsonSave.put("camera_id", arry);
                                                arry.put(cameraModel.cameraId);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Saves the new assignment on a separate thread. The
                                            // thread reads jsonSave when it runs, and by then the
                                            // object has been fully built above.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NetManager.getNetManager().saveRoomDev(jsonSave);
                                                }
                                            }).start();
                                            // Local state changes only when addCamera returns
                                            // true. A false result is reported as a same-name
                                            // device toast.
                                            if (roomModel.addCamera(cameraModel)) {
                                                SPManager.getSPManager().setCameraRoomId(getView(), cameraModel.cameraId, roomModel.id);
                                                // After a successful add, this stores the camera's
                                                // new room id, posts ADD_CAMERA_COMPLETE, rewrites
                                                // both rooms' camera-id lists in the database and
                                                // rebuilds the grouped list. A camera with no old
                                                // room passes the new room id as both the old and
                                                // the new id.
                                                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_CAMERA_COMPLETE"));
                                                //更新内存信息
                                                setDBAfterMoveRoom(oldRoom != null ? oldRoom.id : roomModel.id, roomModel.id, String.valueOf(cameraModel.cameraId));//更新数据库
                                                refreshRooms();
                                            } else {
                                                getView().showToast(getView().getString(R.string.same_name_device_already));
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .create()
                                .show();
                    }
                });
                // Rename flow: the field is prefilled with the current name and the cursor placed
                // at its end. Tools blocks special characters before any text is typed.
                updateNameBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        View view = getView().getLayoutInflater().inflate(R.layout.layout_edit_camera, null);

                        final EditText et_OldCamaraName = (EditText) view.findViewById(R.id.btn_editename);
                        final EditText cameraname = et_OldCamaraName;
                        et_OldCamaraName.setText(camera.name);
                        et_OldCamaraName.setSelection(camera.name.length());
                        builder.setContentView(view);
                        builder.setTitle(getView().getString(R.string.edit_camera_title));
                        Tools tools = new Tools();
                        tools.setEditTextInhibitInputSpeChat(getView(), cameraname);
                        builder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name only shows a toast, and dismiss is called only in
                                // the non-empty branch. UpdateCamera changes the server first and
                                // touches the local model and database only on success.
                                if (!"".equals(cameraname.getText().toString())) {
                                    new UpdateCamera(camera.cameraId, cameraname.getText().toString(), camera).execute();
                                    dialog.dismiss();
                                } else {
                                    getView().showToast(getView().getString(R.string.camera_name_empty));
                                }

                            }
                        });

                        builder.setNegativeButton(getView().getString(R.string.btn_cancel), null);
                        builder.create().show();

                    }
                });
                // Password flow: validates the entries, warns if the new password is simple, then
                // hands off to editPass. The server copy is updated later, from onEventMainThread,
                // once the device accepts the change.
                updatePassBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        final MAlertDialog.Builder dialogBuilder = new MAlertDialog.Builder(getView());
                        final View modifyview = getView().getLayoutInflater().inflate(R.layout.layout_modify_password, null);
                        dialogBuilder.setContentView(modifyview);
                        dialogBuilder.setTitle(getView().getString(R.string.update_pass))
                                .setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The fields are looked up when OK is pressed, so the
                                        // values typed at that moment are the ones read.
                                        final EditText et_oldpass = (EditText) modifyview.findViewById(R.id.edit_oldpass);
                                        final EditText et_enturepass = (EditText) modifyview.findViewById(R.id.edit_enturepass);
                                        final EditText et_newpass = (EditText) modifyview.findViewById(R.id.edit_newpass);
                                        // The checks run in order. A new password shorter than 6
                                        // characters marks that field; otherwise a mismatch with
                                        // the trimmed confirmation marks the confirmation field.
                                        // For example, "12345" fails the length check, and
                                        // "abc123" against "abc124" fails the confirmation. The
                                        // dialog is dismissed only when both checks pass.
                                        if (et_newpass.getText().length() < 6) {
                                            et_newpass.setError(getView().getString(R.string.password_length_incorrect));
                                        } else if (!et_newpass.getText().toString().trim()
                                                .equals(et_enturepass.getText().toString().trim())) {
                                            et_enturepass.setError(getView().getString(R.string.password_not_confirm));
                                        } else {
                                            dialog.dismiss();
                                            Tools tools = new Tools();
                                            // A password that Tools rates as simple needs a second
                                            // confirmation, and cancelling that dialog drops the
                                            // change. Both paths pass the trimmed old and new
                                            // passwords to editPass.
                                            if (tools.isSimplePass(et_newpass.getText().toString().trim())) {
                                                new MAlertDialog.Builder(getView())
                                                        .setTitle(R.string.pass_too_simple)
                                                        .setMessage(R.string.pass_too_simple_desc)
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                editPass(camera, et_oldpass.getText().toString().trim(), et_newpass.getText().toString().trim());
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, null)
                                                        .create().show();
                                            } else {
                                                editPass(camera, et_oldpass.getText().toString().trim(), et_newpass.getText().toString().trim());
                                            }
                                        }
                                    }
                                });
                        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
                        dialogBuilder.create().show();
                    }
                });
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        final MAlertDialog.Builder dialogBuilder = new MAlertDialog.Builder(getView());
                        LayoutInflater factory = getView().getLayoutInflater();
                        dialogBuilder.setTitle(getView().getString(R.string.dialog_delete))
                                .setMessage(R.string.ensure_delete_camera)
                                .setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion runs only after confirmation. The id comes from
                                        // the captured camera, not from the shared field.
                                        DeleteCamera deleteCamera = new DeleteCamera(camera.cameraId);
                                        deleteCamera.execute();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getView().getString(R.string.btn_cancel), null);
                        dialogBuilder.create().show();
                    }
                });
                reverseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        final MAlertDialog.Builder dialogBuilder = new MAlertDialog.Builder(getView());
                        dialogBuilder.setTitle(getView().getString(R.string.dialog_reverse_image));
                        dialogBuilder.setMessage(getView().getString(R.string.dialog_ensure_reverse));
                        dialogBuilder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The local flag is toggled first, and its new value is what gets
                                // sent, so the device is told the state the model now holds.
                                camera.setReserveImg(!camera.getReserveImg());
                                // 设置反转：cameraid、密码、(0 正常, 1 反转)
                                P2PHandler.getInstance().setImageReverse(String.valueOf(camera.cameraId), P2PHandler.getInstance().EntryPassword(camera.password), camera.getReserveImg() ? 1 : 0);
                            }
                        })

                                .setNegativeButton(getView().getString(R.string.btn_cancel), null);
                        dialogBuilder.create().show();
                    }
                });
                // Opens NetControlFrag in setting_fragment with the camera id and the
                // EntryPassword form of its password. The transaction goes on the back stack, so
                // Back restores the previous fragment state.
                netSetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("Camera_pass", P2PHandler.getInstance().EntryPassword(camera.password));
                        bundle.putInt("Camera_id", camera.cameraId);
                        fmcamera = getView().getFragmentManager();
                        ftx = fmcamera.beginTransaction();
                        NetControlFrag netControlFrag = new NetControlFrag();
                        netControlFrag.setArguments(bundle);
                        ftx.addToBackStack(null);
                        ftx.replace(R.id.setting_fragment, netControlFrag, "net");
                        ftx.commit();

                    }
                });
                // Opens the recordings fragment. Unlike network settings, this transaction is not
                // added to the back stack. The camera list's adapter is cleared first, and
                // sub_type is passed as a string.
                btn_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        getView().lvCamera.setAdapter(null);
                        Bundle bundle = new Bundle();
                        bundle.putString("Camera_pass", P2PHandler.getInstance().EntryPassword(camera.password));
                        bundle.putInt("Camera_id", camera.cameraId);
                        bundle.putString("sub_type", camera.getSubType() + "");
                        RecordVedioFragment recordVedioFragment = new RecordVedioFragment();
                        recordVedioFragment.setArguments(bundle);
                        fmcamera = getView().getFragmentManager();
                        ftx = fmcamera.beginTransaction();
                        ftx.replace(R.id.setting_fragment, recordVedioFragment, "vedio");
                        ftx.commit();
                    }
                });
                // Starts the firmware chain. Loading is shown here and hidden by the check-update
                // broadcasts; a result of 1 or 72 leads to showupdate, which can start the
                // download.
                updateDeviceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        getView().showLoading();
                        P2PHandler.getInstance().checkDeviceUpdate(String.valueOf(camera.cameraId), P2PHandler.getInstance().EntryPassword(camera.password));
                    }
                });
                // Set-time flow: asks the device for its time and settings, then opens a dialog
                // whose wheels start at the phone's current date and time. The device's answer
                // arrives later as RET_GET_TIME and fills devcie_time.
                updateTimeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        P2PHandler.getInstance().getDeviceTime(String.valueOf(camera.cameraId), P2PHandler.getInstance().EntryPassword(camera.password));
                        P2PHandler.getInstance().getNpcSettings(String.valueOf(camera.cameraId),P2PHandler.getInstance().EntryPassword(camera.password));
                        MAlertDialog.Builder dialogBuilder = new MAlertDialog.Builder(getView());
                        View view = getView().getLayoutInflater().inflate(R.layout.layout_dialog_time, null);
                        dialogBuilder.setContentView(view);

                        // These views are kept in fields because the receiver updates them after
                        // this handler returns. Opening the dialog again replaces them.
                        devcie_time = (TextView) view.findViewById(R.id.tv_device_time);
                        time_progress = (ProgressBar) view.findViewById(R.id.progressBar_time);
                        final Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        // The year wheel covers 2015..2100, so its index is the year minus 2015.
                        // For 2024 the index is 9, and updateTimeStatus adds 2015 back.
                        Year = (WheelView) view.findViewById(R.id.date_year);
                        DateNumericAdapter numericWheelAdapter1 = new DateNumericAdapter(getView(),
                                2015, 2100);
                        Year.setViewAdapter(numericWheelAdapter1);
                        Year.setCurrentItem(year - 2015);
                        Year.addScrollingListener(scrollListener);
                        Year.setCyclic(true);

                        // Calendar.MONTH counts from 0, so the +1 here and the -1 below cancel
                        // out. In March, MONTH is 2, month is 3 and the index is 2, which the
                        // 1..12 adapter shows as 3.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        Month = (WheelView) view.findViewById(R.id.date_month);
                        DateNumericAdapter numericWheelAdapter2 = new DateNumericAdapter(getView(),
                                1, 12);
                        Month.setViewAdapter(numericWheelAdapter2);
                        Month.setCurrentItem(month - 1);
                        Month.addScrollingListener(scrollListener);
                        Month.setCyclic(true);

                        // The day index is the day minus 1 on a 1..31 adapter. updateTimeStatus
                        // trims the range to the real month length once a date wheel scrolls.
                        int day = calendar.get(Calendar.DATE);
                        Day = (WheelView) view.findViewById(R.id.date_day);
                        DateNumericAdapter numericWheelAdapter3 = new DateNumericAdapter(getView(),
                                1, 31);
                        Day.setViewAdapter(numericWheelAdapter3);
                        Day.setCurrentItem(day - 1);
                        Day.addScrollingListener(scrollListener);
                        Day.setCyclic(true);

                        // The hour and minute adapters start at 0, so each index equals its value.
                        // These two wheels get no scroll listener, since updateTimeStatus reads
                        // only year, month and day.
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        Hour = (WheelView) view.findViewById(R.id.date_hour);
                        DateNumericAdapter numericWheelAdapter4 = new DateNumericAdapter(getView(),
                                0, 23);
                        Hour.setViewAdapter(numericWheelAdapter4);
                        Hour.setCurrentItem(hour);
                        Hour.setCyclic(true);

                        int min = calendar.get(Calendar.MINUTE);
                        Min = (WheelView) view.findViewById(R.id.date_min);
                        DateNumericAdapter numericWheelAdapter5 = new DateNumericAdapter(getView(),
                                0, 59);
                        Min.setViewAdapter(numericWheelAdapter5);
                        Min.setCurrentItem(min);
                        Min.setCyclic(true);
                        dialogBuilder.setTitle(R.string.set_time);
                        // OK shows the progress bar and sends the chosen time. The set-time
                        // acknowledgements or result hide the bar again.
                        dialogBuilder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                time_progress.setVisibility(View.VISIBLE);
                                // The block runs through DelayThread with a delay argument of 0.
                                // modify_time is stored in a field so the RET_SET_TIME handler can
                                // display it on success.
                                new DelayThread(0, new DelayThread.OnRunListener() {
                                    @Override
                                    public void run() {

                                        int year = Year.getCurrentItem() + 15;
                                        int month = Month.getCurrentItem() + 1;
                                        int day = Day.getCurrentItem() + 1;
                                        int hour = Hour.getCurrentItem();
                                        int min = Min.getCurrentItem();
                                        Utils my_Utils = new Utils();
                                        modify_time = my_Utils.convertDeviceTime(year, month, day, hour, min);

                                        P2PHandler.getInstance().setDeviceTime(String.valueOf(camera.cameraId), P2PHandler.getInstance().EntryPassword(camera.password), modify_time);
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
                        dialogBuilder.create().show();
                    }
                });
            } else {
                // Members who don't own the current family see only this notice, and its positive
                // button just dismisses it.
                new MAlertDialog.Builder(getView())
                        .setTitle(R.string.no_permission)
                        .setMessage(R.string.cant_edit_family)
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .create()
                        .show();
            }
        }
    };
    /**
     * Position last reported by the room spinner, shared by every move-room dialog. It starts at
     * 0.
     */
    private int roomPosition = 0;
    /**
     * Rooms store their cameras as a comma-separated id string with a trailing comma. This removes
     * camera_id from the old room's string and appends it to the new room's, saving each row. For
     * example, old "12,34,56," without 34 becomes "12,56,", and new "7," becomes "7,34,". When
     * both ids are the same room, the camera is removed from that room's list and then appended at
     * its end.
     */
    private void setDBAfterMoveRoom(int oldRoomId,int newRoomId, String camera_id) {
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(oldRoomId));
        String c_id = "";
        // String.split drops the empty entry after the last comma, and each kept id is written
        // back with its own trailing comma, so the format is preserved.
        String[] split = roomInfo.getCamera_id().split(",");
        for(String string:split){
            if(!string.equals(camera_id))
                c_id += string+",";
        }
        roomInfo.setCamera_id(c_id);
        DaoHelper.getHelper().save(getView(),roomInfo,1);
        RoomInfo roomInfo1 = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(newRoomId));
        // Appends without checking whether the id is already in the list.
        String camera_id1 = roomInfo1.getCamera_id() + camera_id + ",";
        roomInfo1.setCamera_id(camera_id1);
        DaoHelper.getHelper().save(getView(),roomInfo1,1);
    }
    /**
     * Plain new password from the last editPass call. After the device accepts the change,
     * ModifyCameraPass sends it to the server and writes it to the model and the database.
     */
    private String Init_new;
    /**
     * Sends the device password change and returns at once; loading stays shown until
     * onEventMainThread handles the device's reply. Old and new passwords go through
     * EntryPassword, and the plain new password is also passed twice.
     */
    private void editPass(CameraModel camera, String old_pass, String new_pass) {
        getView().showLoading();
        Init_new = new_pass;
        String old_S = P2PHandler.getInstance().EntryPassword(old_pass);
        String new_S = P2PHandler.getInstance().EntryPassword(Init_new);
        try {
            P2PHandler.getInstance().setDevicePassword(String.valueOf(camera.cameraId), old_S, new_S, new_pass, new_pass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wheels of the open set-time dialog. They are assigned when the dialog is built and read by
     * updateTimeStatus and the OK handler.
     */
    private WheelView Year, Month, Day, Hour, Min;
    /**
     * Attached to the year, month and day wheels. Both the start and the end of a scroll recompute
     * the valid day range.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
            updateTimeStatus();
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateTimeStatus();
        }
    };

    /**
     * Fits the day wheel to the selected month: 31 days for months 1, 3, 5, 7, 8, 10 and 12; 30
     * for 4, 6, 9 and 11; February gets 29 in leap years and 28 otherwise. A new adapter is
     * installed on every call, even when the range is unchanged.
     */
    private void updateTimeStatus() {

        int year_num = Year.getCurrentItem() + 2015;
        int month_num = Month.getCurrentItem() + 1;
        // 判断大月份
        if (month_num == 1 || month_num == 3 || month_num == 5 || month_num == 7
                || month_num == 8 || month_num == 10 || month_num == 12) {

            Day.setViewAdapter(new DateNumericAdapter(getView(), 1, 31));

        }
        // 判断小月
        else if (month_num == 4 || month_num == 6 || month_num == 9
                || month_num == 11) {

            // Index 30 is day 31, which April, June, September and November lack. The wheel is
            // scrolled before the 1..30 adapter replaces the old one.
            if (Day.getCurrentItem() > 29) {
                Day.scroll(30, 2000);
            }
            Day.setViewAdapter(new DateNumericAdapter(getView(), 1, 30));
        } else {
            // 闰年
            if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                // Gregorian rule: 2024 is divisible by 4 and not by 100, so it gets 29 days. 2100,
                // the wheel's last year, is divisible by 100 but not by 400, so it gets 28. Index
                // 28 is day 29, and index 27 is day 28.
                if (Day.getCurrentItem() > 28) {
                    Day.scroll(30, 2000);
                }
                Day.setViewAdapter(new DateNumericAdapter(getView(), 1, 29));
            } else {
                if (Day.getCurrentItem() > 27) {
                    Day.scroll(30, 2000);
                }
                Day.setViewAdapter(new DateNumericAdapter(getView(), 1, 28));
            }
        }
    }

//——————————————————————————界面刷新部分——————————————————————————
    @Override
    public void registerBroadcast() {
        // Listens for the camera-list completion and for the device's replies to get time, set
        // time, check update, do update and cancel update. Each of these five commands has both an
        // ACK_ action and a RET_ action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.SmartHome.zhongnanGET_CAMERA_COMPLETE");
        filter.addAction("com.SmartHome.zhongnan.RET_GET_TIME");
        filter.addAction("com.SmartHome.zhongnan.RET_SET_TIME");
        filter.addAction("com.SmartHome.zhongnan.ACK_RET_GET_TIME");
        filter.addAction("com.SmartHome.zhongnan.ACK_RET_SET_TIME");
        filter.addAction("com.SmartHome.zhongnan.ACK_RET_CHECK_DEVICE_UPDATE");
        filter.addAction("com.SmartHome.zhongnan.RET_CHECK_DEVICE_UPDATE");
        filter.addAction("com.SmartHome.zhongnan.ACK_RET_DO_DEVICE_UPDATE");
        filter.addAction("com.SmartHome.zhongnan.RET_DO_DEVICE_UPDATE");
        filter.addAction("com.SmartHome.zhongnan.ACK_RET_CANCEL_DEVICE_UPDATE");
        filter.addAction("com.SmartHome.zhongnan.RET_CANCEL_DEVICE_UPDATE");
        // Registers the presenter on EventBus for the password replies. EventBus throws if the
        // same subscriber is registered twice, so this must be balanced by unregisterBroadcast.
        getView().registerReceiver(broadcastReceiver, filter);
        EventBus.getDefault().register(this);
    }
    @Override
    public void unregisterBroadcast() {
        // Undoes both registrations. unregisterReceiver throws IllegalArgumentException for a
        // receiver that isn't registered, so call this only after registerBroadcast.
        getView().unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }
    /**
     * Several branches use views or dialogs created by earlier menu actions (devcie_time,
     * time_progress, d, mCircleProgressView), so their replies are expected only after the
     * matching dialog has been opened.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rebuilds listCameras the same way initCamera does, but in place, then notifies the
            // adapter if one exists and updates the empty state. refreshDone and hideLoading end
            // both the pull-to-refresh and any loading indicator.
            if (action.equals("com.SmartHome.zhongnanGET_CAMERA_COMPLETE")) {
                getView().refreshDone();
                getView().hideLoading();
                if (listCameras != null)
                    listCameras.clear();
                FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                if (familyModel != null) {
                    for (RoomModel roomModel : familyModel.rooms) {
                        Category category = new Category(roomModel.name);
                        for (CameraModel cameraModel : roomModel.cameras) {
                            category.addItem(cameraModel);
                        }
                        listCameras.add(category);
                    }
                }
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
                notifyEmpty();
            } else if (action.equals("com.SmartHome.zhongnan.RET_GET_TIME")) {
                // Shows the device's time string as it arrives and hides the progress bar.
                String time = intent.getStringExtra("time");
                devcie_time.setText(time);
                time_progress.setVisibility(View.GONE);
            } else if (action.equals("com.SmartHome.zhongnan.ACK_RET_GET_TIME")) {
                // ACK results: 9999 shows a password error and 9998 a network error, and each
                // hides the progress bar. Other values, including the default -1, change nothing
                // here.
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    time_progress.setVisibility(View.GONE);
                    getView().showLongToast(R.string.pass_error);
                } else if (result == 9998) {
                    time_progress.setVisibility(View.GONE);
                    getView().showLongToast(R.string.internet_exception);
                }
            } else if (action.equals("com.SmartHome.zhongnan.ACK_RET_SET_TIME")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    time_progress.setVisibility(View.GONE);
                    getView().showLongToast(R.string.pass_error);
                } else if (result == 9998) {
                    time_progress.setVisibility(View.GONE);
                    getView().showLongToast(R.string.internet_exception);
                }
            } else if (action.equals("com.SmartHome.zhongnan.RET_SET_TIME")) {
                // Result 0 shows the time that was sent (modify_time). Any other value, including
                // -1 when the extra is missing, clears the time text and shows an operator error.
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    time_progress.setVisibility(View.GONE);
                    devcie_time.setText(modify_time);
                    getView().showLongToast(R.string.edit_success);
                } else {
                    time_progress.setVisibility(View.GONE);
                    devcie_time.setText("");
                    getView().showLongToast(R.string.operator_error);
                }
            } else if (action.equals("com.SmartHome.zhongnan.ACK_RET_CHECK_DEVICE_UPDATE")) {

                // Uses the same 9999 and 9998 mapping as the time acknowledgements, but hides the
                // loading indicator instead of a progress bar.
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    getView().hideLoading();
                    getView().showLongToast(R.string.pass_error);
                } else if (result == 9998) {
                    getView().hideLoading();
                    getView().showLongToast(R.string.internet_exception);
                }
            } else if (action.equals("com.SmartHome.zhongnan.RET_CHECK_DEVICE_UPDATE")) {

                // Result mapping: 54 means the latest version is already installed and 58 means
                // another update is running. 72 shows a toast and then the update prompt, 1 goes
                // straight to the prompt, and -1 is an unknown error; other values are ignored.
                int result = intent.getIntExtra("result", -1);
                intent.getStringExtra("cur_version");
                if (result == 54) {
                    getView().hideLoading();
                    getView().showLongToast(R.string.lastest_version_already);
                } else if (result == 58) {
                    getView().hideLoading();
                    getView().showLongToast(R.string.other_updating);
                } else if (result == 72) {
                    getView().hideLoading();
                    getView().showLongToast(R.string.sd_have_soft);
                    showupdate();
                } else if (result == -1) {
                    getView().hideLoading();
                    getView().showLongToast(R.string.unknow_error);
                } else if (result == 1) {
                    getView().hideLoading();
                    showupdate();
                }
            } else if (action.equals("com.SmartHome.zhongnan.ACK_RET_DO_DEVICE_UPDATE")) {

                // Besides hiding loading, these failures close the progress dialog d that
                // showupdateing opened.
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    getView().hideLoading();
                    d.dismiss();
                    getView().showLongToast(R.string.pass_error);
                } else if (result == 9998) {
                    getView().hideLoading();
                    d.dismiss();
                    getView().showLongToast(R.string.internet_exception);
                }
            } else if (action.equals("com.SmartHome.zhongnan.RET_DO_DEVICE_UPDATE")) {
                // Result 65 closes the progress dialog with a download-complete toast. Result 1 is
                // a progress report whose value goes to the ring. Any other result closes the
                // dialog and shows a message picked from the result.
                getView().hideLoading();
                int result = intent.getIntExtra("result", -1);
                int value = intent.getIntExtra("value", -1);
                if (result == 65) {
                    d.dismiss();
                    getView().showLongToast(R.string.down_complete);
                } else if (result == 1) {


                    // The value is applied to the ring directly, and again through mHandler using
                    // the message code its handleMessage checks.
                    Message message = new Message();
                    pro = value;
                    mCircleProgressView.setmCurrent(pro);
                    message.what = 285282304;
                    mHandler.sendMessage(message);
                } else {
                    d.dismiss();

                    getView().showLongToast(result + R.string.UPDATE_RESULT_BASE);
                }
            } else if (action.equals("com.SmartHome.zhongnan.ACK_RET_CANCEL_DEVICE_UPDATE")) {
                // Cancel acknowledgements map 9999 and 9998 to toasts only.
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {

                    getView().showLongToast(R.string.pass_error);
                } else if (result == 9998) {

                    getView().showLongToast(R.string.internet_exception);
                }
            } else if (action.equals("com.SmartHome.zhongnan.RET_CANCEL_DEVICE_UPDATE")) {
                // -1, which is also the default when the extra is missing, reports a failed
                // cancel; any other result counts as cancelled.
                int result = intent.getIntExtra("result", -1);

                if (result == -1) {
                    getView().hideLoading();
                    getView().showLongToast(R.string.cancel_fail);
                } else {
                    getView().hideLoading();
                    getView().showLongToast(R.string.cancel_update);
                }
            }
        }
    };
    /**
     * ThreadMode.MAIN delivers these events on the main thread, so the UI calls below are allowed
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        String action = message.getAction();
        if (action.equals("com.SmartHome.zhongnanACK_SET_CAMERA_PASSWORD_COMPLETE")) {
            // The result defaults to 0 when absent. 9997 leaves the loading indicator as it is;
            // every code not listed, 0 included, hides it and shows an unknown-error toast.
            int result = (int) message.get("result", 0);
            switch (result) {
                case 9999:
                    getView().hideLoading();
                    getView().showToast(R.string.prepass_error);
                    break;
                case 9997:
                    break;
                case 9996:
                    getView().hideLoading();
                    getView().showToast(R.string.permission_error);
                    break;
                case 9998:
                    getView().hideLoading();
                    getView().showToast(R.string.modifypass_error);
                    break;
                default:
                    getView().hideLoading();
                    getView().showToast(R.string.unknow_error);
                    break;
            }

        } else if (action.equals("com.SmartHome.zhongnanSET_CAMERA_PASSWORD_COMPLETE")) {
            // 0 means the device accepted the new password, and only then is the server updated by
            // ModifyCameraPass, using the field cameraModel and the pending Init_new. Any other
            // result shows a modify error.
            int result = (int) message.get("result", 0);
            if (result != 0) {
                getView().hideLoading();
                getView().showToast(R.string.modifypass_error);
            } else {
                //更新远程密码
                getView().hideLoading();
                ModifyCameraPass modifyCameraPass = new ModifyCameraPass(cameraModel.cameraId, cameraModel.name, Init_new, cameraModel);
                modifyCameraPass.execute();
            }
        }

    }
    /**
     * Camera chosen by the last list tap. The move-room handler and the password-complete event
     * read it.
     */
    private CameraModel cameraModel;

//    ——————————————————————————————异步操作——————————————————————————
    private class DeleteCamera extends AsyncTask {

        /**
         * Deletes one camera from the current family on the server. The local cleanup runs only
         * when the server answers "success".
         */
        private int cid;

        public DeleteCamera(int cid) {
            this.cid = cid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the AsyncTask worker, and the family id is read at that time, not when the
            // task was created.
            return NetManager.getNetManager().deleteCamera(FamilyManager.getFamilyManager().getCurrentFamily().id, cid);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The activity may be gone by the time the task finishes; returning early avoids calls
            // on a null view.
            if (getView() == null)
                return;
            // The server result is compared as a string: "SERVER_EXCEPTION" means a network
            // failure, "success" a deletion, and anything else is shown as the message itself.
            String s = o.toString();
            getView().hideLoading();

            if (s.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if (s.equals("success")) {
                listAdapter.notifyDataSetChanged();
                // Clears the camera's stored room with -1, deletes its database row, then posts
                // the refresh request.
                SPManager.getSPManager().setCameraRoomId(getView(), cid, -1);
                CameraInfo cameraInfo = DaoHelper.getHelper().queryCamerafromCid(getView(), cid + "");
                DaoHelper.getHelper().delete(getView(), cameraInfo, 5);
                refreshCamera();
                getView().showToast(getView().getString(R.string.tv_delete_camera_ok));
            } else {
                getView().showToast(s);
            }
        }
    }

    /**
     * Renames a camera on the server. On success, the CameraModel shown in the list and its
     * database row take the new name.
     */
    private class UpdateCamera extends AsyncTask {
        private int cid;
        private String name;
        private CameraModel cameraModel;

        public UpdateCamera(int cid, String name, CameraModel cameraModel) {
            this.cid = cid;
            this.name = name;
            this.cameraModel = cameraModel;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editCameraName(cid, name);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null)
                return;
            String s = o.toString();
            getView().hideLoading();
            if (s.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if (s.equals("success")) {

                cameraModel.name = name;
                CameraInfo camera = DaoHelper.getHelper().queryCamerafromCid(getView(), cid + "");
                // When the database row is absent, only the in-memory model is renamed.
                if (camera != null) {
                    camera.setName(name);
                    DaoHelper.getHelper().save(getView(), camera, 5);
                }
                listAdapter.notifyDataSetChanged();
                getView().showToast(getView().getString(R.string.edit_success));
            } else {
                getView().showToast(s);
            }
        }
    }

    /**
     * Pushes the new camera password to the server after the device has accepted it.
     */
    private class ModifyCameraPass extends AsyncTask {
        private int cid;
        private String name;
        private String pass;
        private CameraModel cameraModel;

        public ModifyCameraPass(int cid, String name, String pass, CameraModel cameraModel) {
            this.cid = cid;
            this.name = name;
            this.pass = pass;
            this.cameraModel = cameraModel;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editCameraPass(cid, name, pass);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null)
                return;
            String s = o.toString();
            getView().hideLoading();
            if (s.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if ("success".equals(s)) {
                // Stores Init_new, the plain password, in the model and the database row. Later
                // device commands run it through EntryPassword again.
                cameraModel.password = Init_new;
                CameraInfo queryCamerafromCid = DaoHelper.getHelper().queryCamerafromCid(getView(), cid + "");
                if (queryCamerafromCid != null) {
                    queryCamerafromCid.setPass(cameraModel.password);
                    DaoHelper.getHelper().save(getView(), queryCamerafromCid, 5);
                }

                listAdapter.notifyDataSetChanged();
                getView().showToast(getView().getString(R.string.edit_success));
            } else if ("fail".equals(s)) {
                // "fail" is reported as the new password being the same as the old one.
                getView().showToast(R.string.pass_edit_same);
            } else {
                getView().showToast(s);
            }
        }
    }

    //—————————————监听、回调部分———————————————
    @Override
    public void notifyEmpty() {
        // Counts cameras as getCount() minus 1 per category and shows the empty state when the
        // total is 0 or less. For example, counts of 1 and 3 give 0 + 2 = 2, so the list is shown;
        // if every category has count 1, the empty state is shown.
        int size = 0;
        for (Category category : listCameras) {
            size = size + (category.getCount() - 1);
        }
        if (size <= 0) {
            getView().showEmpty();
        } else {
            getView().hideEmpty();
        }
    }
    /**
     * Latest progress value from RET_DO_DEVICE_UPDATE, read by mHandler.
     */
    private int pro = 0;
    /**
     * Builds the progress dialog and stores it in d and its ring in mCircleProgressView; the
     * receiver uses both while the update runs. It is called right after doDeviceUpdate is sent.
     */
    private void showupdateing() {
        MAlertDialog.Builder dialogBuilder = new MAlertDialog.Builder(getView());
        final LayoutInflater factory = getView().getLayoutInflater();
        View select_home = factory.inflate(R.layout.layout_download_progress, null);
        mCircleProgressView = (CircleProgressView) select_home.findViewById(R.id.dp_progress);
        dialogBuilder.setContentView(select_home);
        update_cancel_btn = (Button) select_home.findViewById(R.id.updatecancel);
        dialogBuilder.setTitle(R.string.updating);
        d = dialogBuilder.create();
        d.show();
        // Cancel closes the dialog, shows loading and sends the cancel for camera_id.
        // RET_CANCEL_DEVICE_UPDATE hides the loading again.
        update_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                getView().showLoading();
                P2PHandler.getInstance().cancelDeviceUpdate(camera_id, P2PHandler.getInstance().EntryPassword(camera_pass));
            }
        });
    }


    /**
     * Asks before downloading. OK sends doDeviceUpdate for the camera tapped last and opens the
     * progress dialog.
     */
    private void showupdate() {
        getView().hideLoading();

        final MAlertDialog.Builder dialogBuilder = new MAlertDialog.Builder(getView());

        dialogBuilder.setTitle(R.string.dialog_device_update);
        dialogBuilder.setMessage(R.string.update_soft)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        P2PHandler.getInstance().doDeviceUpdate(camera_id, P2PHandler.getInstance().EntryPassword(camera_pass));
                        showupdateing();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null);
        dialogBuilder.create().show();
    }
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the presenter.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the progress message code is handled; it reapplies the value in pro to the
            // ring.
            if (msg.what == 285282304) {
                mCircleProgressView.setmCurrent(pro);
            }
        }
    };

    /**
     * Rebuilds the grouped list after a room move and returns early when there is no current
     * family. Otherwise it relies on listAdapter existing, which holds once initCamera has run
     * with a family.
     */
    private void refreshRooms() {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel == null)
            return;
        listCameras.clear();
        for (RoomModel roomModel : familyModel.rooms) {
            Category category = new Category(roomModel.name);
            for (CameraModel cameraModel : roomModel.cameras) {
                category.addItem(cameraModel);
            }
            listCameras.add(category);
        }
        listAdapter.notifyDataSetChanged();
    }
}
