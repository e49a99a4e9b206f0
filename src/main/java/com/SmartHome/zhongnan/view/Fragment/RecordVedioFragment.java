/*
 * Controls a camera's storage card and its remote recording switch. It shows total and remaining
 * capacity, toggles recording, formats the card and opens RecordListFragment to browse recordings.
 * onCreateView asks P2PHandler for the device settings and the card capacity and registers
 * mReceiver. mReceiver maps each reply broadcast onto the views. last_value keeps the recording
 * state: a click flips it before the device answers, device reports overwrite it, and formatting
 * is refused while it equals 1.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.p2p.core.P2PHandler;

/**
 * 设备录像功能控制界面
 */
public class RecordVedioFragment extends Fragment implements View.OnClickListener {
    private View view;
    private LinearLayout tv_sd;
    private TextView sd_not_exit;
    private TextView sd_capacity;
    private TextView sd_remaining_capacity;
    private ProgressBar sd_progress;
    private ProgressBar mProgressbar;
    private RelativeLayout sd_format;
    /**
     * Recording state: 1 means on, and any other value is treated as off. It is 0 until the device
     * reports.
     */
    private int last_value;
    private Toast toast;
    private RelativeLayout play_video;
    /**
     * Fetched again on each play_video click.
     */
    private FragmentManager fmvedio;
    private FragmentTransaction ftxvedio;
    private String camera_id;
    private String camera_pass;
    private ImageView record_img_switch;
    private String sub_type;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Camera_id arrives here as an int. It is turned into text for P2PHandler and forwarded to
        // RecordListFragment as a string.
        view = inflater.inflate(R.layout.layout_record_audio, container, false);

        //获取摄像头id 密码
        camera_id = String.valueOf(getArguments().getInt("Camera_id"));
        camera_pass = getArguments().getString("Camera_pass");
        sub_type=getArguments().getString("sub_type");
        //获取设备音频录像SD卡状态
        P2PHandler.getInstance().getNpcSettings(camera_id,camera_pass);
        // Views are looked up before the receiver is registered, since every branch of mReceiver
        // writes to them.
        InitUI();
        regFilter();
        //获取SD卡容量的状态
        P2PHandler.getInstance().getSdCardCapacity(camera_id,camera_pass);
        return view;
    }

    /**
     * 初始化UI界面
     */
    private void InitUI() {
        // Shown while a format runs. Capacity replies and format errors hide it.
        sd_progress = (ProgressBar) view.findViewById(R.id.progressBar_sd);
        play_video = (RelativeLayout) view.findViewById(R.id.play_video);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progressBar_record);
        record_img_switch = (ImageView) view.findViewById(R.id.record_img);
        sd_not_exit = (TextView) view.findViewById(R.id.sd_not_exit);
        tv_sd = (LinearLayout) view.findViewById(R.id.tv_sd);
        sd_capacity = (TextView) view.findViewById(R.id.sd_capacity);
        sd_remaining_capacity = (TextView) view
                .findViewById(R.id.sd_remainning_capacity);
        sd_format = (RelativeLayout) view.findViewById(R.id.sd_format);
        // All three rows are dispatched by view id in onClick.
        play_video.setOnClickListener(this);
        record_img_switch.setOnClickListener(this);
        sd_format.setOnClickListener(this);
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.SmartHome.zhongnan.ACK_GET_SD_CARD_CAPACITY"); // SD容量获取回执
        filter.addAction("com.SmartHome.zhongnan.RET_GET_SD_CARD_CAPACITY");
        // Device report of the recording switch; it also follows a successful set.
        filter.addAction("com.SmartHome.zhongnan.RET_GET_REMOTE_RECORD");
        filter.addAction("com.SmartHome.zhongnan.ACK_RET_SET_REMOTE_RECORD");
        filter.addAction("com.SmartHome.zhongnan.RET_SET_REMOTE_RECORD");
        // Acknowledgement and result of the format command sent from the confirm dialog.
        filter.addAction("com.SmartHome.zhongnan.ACK_GET_SD_CARD_FORMAT");
        filter.addAction("com.SmartHome.zhongnan.RET_GET_SD_CARD_FORMAT");
        // Registered on the host activity and unregistered in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
    }
    /**
     * SD卡容量、格式化及录像开关等接口的返回
     */
     BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(String
                    .valueOf("com.SmartHome.zhongnan.ACK_GET_SD_CARD_CAPACITY"))) {
                // Each of the three codes replaces the capacity rows with its message text; any
                // other value changes nothing.
                int state = intent.getIntExtra("result", -1);
                if (state == 9999) {
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setText("设备密码错误");
                } else if (state == 9998) {
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setText("网络异常");
                } else if (state == 9996) {
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setText("访客权限不足");
                }
            } else if (action.equals(String
                    .valueOf("com.SmartHome.zhongnan.RET_GET_SD_CARD_CAPACITY"))) {
                int status = intent.getIntExtra("state", -1);
                // Only state 1 shows figures; any other value shows the missing-card text. A
                // missing extra reads as -1 and is shown as "-1M".
                if (status == 1) {
                    sd_progress.setVisibility(View.GONE);
                    int capacity = intent.getIntExtra("total_capacity", -1);
                    int remaining_capacity = intent.getIntExtra(
                            "remain_capacity", -1);
                    sd_not_exit.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    sd_capacity.setText(capacity + "M");

                    sd_remaining_capacity.setText(remaining_capacity + "M");
                } else {
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_not_exit.setText("SD卡不存在");
                }
            } else if (action.equals(String
                    .valueOf("com.SmartHome.zhongnan.RET_GET_REMOTE_RECORD"))) {
                // The device value overwrites any flip made by onClick and decides which checkbox
                // image is drawn.
                last_value = intent.getIntExtra("state", -1);
                if (last_value == 1) {
                    mProgressbar.setVisibility(View.GONE);
                    record_img_switch.setBackgroundResource(R.mipmap.ic_checkbox_on);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    record_img_switch.setBackgroundResource(R.mipmap.ic_checkbox_off);
                }
            } else if (action.equals(String
                    .valueOf("com.SmartHome.zhongnan.ACK_RET_SET_REMOTE_RECORD"))) {
                int state = intent.getIntExtra("result", -1);
                if (state == 9999) {
                    mProgressbar.setVisibility(View.GONE);
                    showLong(getActivity(), "设备密码错误");
                } else if (state == 9998) {
                    mProgressbar.setVisibility(View.GONE);
                    showLong(getActivity(), "网络异常");
                } else if (state == 9996) {
                    mProgressbar.setVisibility(View.GONE);
                    showLong(getActivity(), "访客权限不足");
                }
                // Undoes the early flip from onClick. For example, last_value 0 becomes 1 on a
                // click, and an ack of 9998 turns it back to 0, so the format check sees the old
                // state.
                if (state == 9999 || state == 9998 || state == 9996) {
                    last_value = (last_value == 1) ? 0 : 1;
                }
            } else if (action.equals(String
                    .valueOf("com.SmartHome.zhongnan.RET_SET_REMOTE_RECORD"))) {
                int state = intent.getIntExtra("state", -1);
                // The icon is not changed here. Settings are read again, and the resulting
                // RET_GET_REMOTE_RECORD redraws the switch from the device's own value.
                if (state == 0) {
                    mProgressbar.setVisibility(View.GONE);
                    P2PHandler.getInstance().getNpcSettings(camera_id,camera_pass);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    last_value = (last_value == 1) ? 0 : 1;
                    showLong(getActivity(), "录像设置失败");
                }
            } else if (action.equals(String
                    .valueOf("com.SmartHome.zhongnan.ACK_GET_SD_CARD_FORMAT"))) {
                // Each code restores the capacity rows hidden when the format started and shows
                // its message.
                int state = intent.getIntExtra("result", -1);
                if (state == 9999) {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "设备密码错误");
                } else if (state == 9998) {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "网络异常");
                } else if (state == 9996) {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "访客权限不足");
                }
            } else if (action.equals(String
                    .valueOf("com.SmartHome.zhongnan.RET_GET_SD_CARD_FORMAT"))) {
                int state = intent.getIntExtra("result", -1);
                // 0x50 asks for the capacity again, and that reply hides sd_progress and shows
                // fresh figures. 0x51 and 0x52 restore the rows with a message, and other values
                // leave the spinner showing.
                if (state == 0x50) {
                    P2PHandler.getInstance().getSdCardCapacity(camera_id,camera_pass);
                } else if (state == 0x51) {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "SD卡格式化失败！");
                } else if (state == 0x52) {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "SD卡不存在！");
                }
            }
        }

    };

    /**
     * One Toast is reused, so each new message replaces the current one.
     */
    public void showLong(Context context, CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in regFilter.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_img:
                // This spinner is hidden by whichever set-record reply or settings report comes
                // next.
                mProgressbar.setVisibility(View.VISIBLE);
                // 0 sends 1; any other value, including -1, sends 0. last_value flips before the
                // device answers and flips back if the device rejects the change or returns an
                // error code.
                if (last_value == 0) {
                    last_value = 1;
                    P2PHandler.getInstance().setRemoteRecord(camera_id,camera_pass,
                            last_value);
                } else {
                    last_value = 0;
                    P2PHandler.getInstance().setRemoteRecord(camera_id,camera_pass,
                            last_value);
                }
                break;
            case R.id.sd_format:
                // The format command is sent only after the user confirms in this dialog.
                MAlertDialog.Builder modify_title = new MAlertDialog.Builder(getActivity());
                modify_title.setTitle("格式化SD卡");
                modify_title.setMessage("确定格式化SD卡？");
                modify_title.setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The check uses last_value as it stands, including a flip still
                                // waiting for the device's answer.
                                if (last_value == 1) {
                                    showLong(getActivity(), "请关掉录像开关再格式化SD卡");
                                } else {
                                    // Capacity rows stay hidden until a format reply or a new
                                    // capacity reply arrives.
                                    sd_progress.setVisibility(View.VISIBLE);
                                    tv_sd.setVisibility(View.GONE);
                                    P2PHandler.getInstance().setSdFormat(camera_id,camera_pass,
                                            16);
                                }
                                dialog.dismiss();
                            }
                        });
                modify_title.setNegativeButton(R.string.btn_cancel, null);
                modify_title.create().show();
                break;
            case R.id.play_video:
                Bundle data = new Bundle();
                data.putString("Camera_pass", camera_pass);
                // Sent as a string because RecordListFragment reads it with getString.
                data.putString("Camera_id", camera_id);
                data.putString("sub_type",sub_type);
                RecordListFragment playVideo = new RecordListFragment();
                playVideo.setArguments(data);
                fmvedio = getActivity().getFragmentManager();
                ftxvedio = fmvedio.beginTransaction();
                // Added to the back stack, so Back returns to this screen.
                ftxvedio.addToBackStack(null);
                // Swaps the list into the activity's setting_fragment container under the tag
                // "vedio_list".
                ftxvedio.replace(R.id.setting_fragment, playVideo, "vedio_list");
                ftxvedio.commit();
                break;
        }

    }
}
