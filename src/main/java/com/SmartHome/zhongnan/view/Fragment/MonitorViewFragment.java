/*
 * Shows a camera monitor inside MainActivity: it inflates the monitor layout, binds views once the
 * activity exists, and lets callers change the refresh button, status text, camera name and a
 * wrapper image by posting messages to a Handler. Pressing refresh hides the button and asks
 * MainActivity's presenter to call the monitor at the stored camera index. The fragment registers
 * with EventBus in onActivityCreated, unregisters in onDestroy, and removes itself on a
 * KillViewMonitor event. BroadcastManager.monitorVisible is set true in onResume and false in
 * onStop, so the flag stays true while the fragment is only paused.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.BroadcastManager;
import com.SmartHome.zhongnan.view.BaseFragment;
import com.SmartHome.zhongnan.view.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null if the host is not a MainActivity, because the cast's exception is caught and
     * only printed.
     */
    private MainActivity mainActivity;
    private View view;
    private TextView monitor_counter, video_hd, video_ld, video_sd;
    public TextView tvContent, tvCurrentCamera;
    private ImageView voice_state, btnPrtsc, btnMute, btnFullsc, btnVoice;
    public ImageView btnRefresh, viewWrapper;
    private Button btnVedio;
    private boolean isSoundOpen = true;
    private boolean isSpeak = false;
    private LinearLayout ctrl_panel;
    private RelativeLayout layout_content, layout_title, viewer;
    private View line;
    private RadioGroup rg;
    private FrameLayout container;
    /**
     * Defaults to 0 until setCameraIndex is called; read only when refresh is pressed.
     */
    private int camera_index;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mainActivity = (MainActivity) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onGoBack() {

    }

    @Override
    protected void onGoFront() {

    }

    @Override
    protected void onExit() {

    }

    @Override
    protected void onVideoPTS(long l) {

    }

    @Override
    protected void onCaptureScreenResult(boolean success, int dwTimeInterval) {

    }

    @Override
    protected void onP2PViewSingleTap() {

    }

    @Override
    public int getActivityInfo() {
        return 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy, not onDestroyView, so events keep arriving
        // while the fragment exists.
        EventBus.getDefault().register(this);
        // Runs here because initUI looks up views in both this fragment's layout and the host
        // activity (btnLamp, rgTab, layoutContent).
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.camera_monitor, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Only the refresh button acts here; the quality and video buttons also use this listener
        // but fall through with no effect.
        if(view.getId() == R.id.btnRefresh){
            btnRefresh.setVisibility(View.GONE);
            // The button is hidden first; showBtnRefresh brings it back.
            mainActivity.getPresenter().callToMonitor(camera_index);
        }
    }

    public void setCameraIndex(int index){
        this.camera_index = index;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {
        if(msg.getAction().equals(BroadcastManager.KillViewMonitor)){
            // A KillViewMonitor event removes this fragment; its onDestroy then unregisters from
            // EventBus.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag shared through BroadcastManager; true from resume until stop.
        BroadcastManager.monitorVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        BroadcastManager.monitorVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initUI(){
        monitor_counter = (TextView) view.findViewById(R.id.monitor_counter);
        video_hd = (TextView) view.findViewById(R.id.video_mode_hd);
        video_ld = (TextView) view.findViewById(R.id.video_mode_ld);
        video_sd = (TextView) view.findViewById(R.id.video_mode_sd);
        voice_state = (ImageView) view.findViewById(R.id.voice_state);
        btnPrtsc = (ImageView) view.findViewById(R.id.btnPrtsc);
        btnMute = (ImageView) view.findViewById(R.id.btnMute);
        btnFullsc = (ImageView) view.findViewById(R.id.btnFullPtr);
        btnRefresh = (ImageView) view.findViewById(R.id.btnRefresh);
        btnVedio = (Button) view.findViewById(R.id.btn_video_mode);
        btnVoice = (ImageView) view.findViewById(R.id.send_voice);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        tvCurrentCamera = (TextView) view.findViewById(R.id.tvCurrentCamera);
        viewWrapper = (ImageView) view.findViewById(R.id.viewWrapper);
        // The counter starts as the visit_count text followed by 0.
        monitor_counter.setText(getString(R.string.visit_count)+String.valueOf(0));
        ((Button)getActivity().findViewById(R.id.btnLamp)).setVisibility(View.GONE);
        layout_title = (RelativeLayout) view.findViewById(R.id.layout_title);
        layout_content = (RelativeLayout) view.findViewById(R.id.layout_content);
        viewer = (RelativeLayout) view.findViewById(R.id.viewer);
        ctrl_panel = (LinearLayout) view.findViewById(R.id.ctrl_panel);
        // Control panel starts hidden.
        ctrl_panel.setVisibility(View.GONE);
        line = view.findViewById(R.id.line);
        rg = (RadioGroup) getActivity().findViewById(R.id.rgTab);
        container = (FrameLayout) getActivity().findViewById(R.id.layoutContent);
        btnRefresh.setOnClickListener(this);
        btnVedio.setOnClickListener(this);
        // 视频清晰度切换部分
        video_hd.setOnClickListener(this);
        video_ld.setOnClickListener(this);
        video_sd.setOnClickListener(this);
    }

    // Handler

    private final int SHOW_BTN_REFRESH = 1;
    /**
     * Message codes for the handler below; each public update method posts exactly one of them.
     */
    private final int SET_CONTENT = 2;
    private final int SET_CAMERA_NAME = 3;
    private final int SHOW_VIEW_WRAPPER = 4;
    private final int HIDE_VIEW_WRAPPER = 5;

    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment, and
     * every view change runs there; the null checks drop messages that arrive before initUI has
     * bound the views.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SHOW_BTN_REFRESH:
                    if(btnRefresh != null){
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                    break;

                case SET_CONTENT:
                    if(tvContent != null){
                        // Reads the text stored under the "content" key by sendMessage(int,
                        // String).
                        String text = msg.getData().getString("content");
                        tvContent.setText(text);
                    }
                    break;

                case SET_CAMERA_NAME:
                    if(tvCurrentCamera != null){
                        String text = msg.getData().getString("content");
                        tvCurrentCamera.setText(text);
                    }
                    break;

                case SHOW_VIEW_WRAPPER:
                    if(viewWrapper != null){
                        viewWrapper.setVisibility(View.VISIBLE);
                    }
                    break;

                case HIDE_VIEW_WRAPPER:
                    if(viewWrapper != null){
                        viewWrapper.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Each update method only posts a message, so it can be called from any thread; the change
     * happens later on the handler's thread.
     */
    public void showBtnRefresh(){
        sendMessage(SHOW_BTN_REFRESH);
    }

    public void setContent(String content){
        sendMessage(SET_CONTENT, content);
    }

    public void setCurrentCamera(String name){
        sendMessage(SET_CAMERA_NAME, name);
    }

    public void showViewWrapper(){
        sendMessage(SHOW_VIEW_WRAPPER);
    }

    public void hideViewWrapper(){
        sendMessage(HIDE_VIEW_WRAPPER);
    }

    private void sendMessage(int what){
        // Empty messages carry only the code; the show and hide cases read no data.
        handler.sendEmptyMessage(what);
    }

    private void sendMessage(int what, String content){
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message m = Message.obtain();
        m.what = what;
        // The key must match the one handleMessage reads for SET_CONTENT and SET_CAMERA_NAME.
        m.getData().putString("content", content);
        handler.sendMessage(m);
    }
}
