/*
 * Shows the family's scenes in a grid and runs a small mode machine on the presenter's
 * sceneAdapter. The modes are 0 normal, 1 delete selection, 2 update, and 3 shortcut selection.
 * The menu dialog moves the screen out of normal mode, and the toolbar buttons swap visibility to
 * match. The OK button then sends delete requests over MQTT or offers desktop shortcuts for the
 * selected scenes. Cancel, the back key, OK and a refresh event all return to normal through
 * setNormal. The fragment listens on the default EventBus from onActivityCreated until onDestroy.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.SceneAdapter;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.view.Activity.AddSceneActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneFragment extends Fragment implements View.OnClickListener {
    private GridView gvScene;
    private TextView tvEmpty;
    private ImageView ivMenuScene;
    private ImageView ivPlusScene;
    private ImageView ivOK;
    private ImageView ivCancel;
    private TextView cancel_tv;
    private PopupWindow popupWindow;

    /**
     * true only while in update mode; cleared by setNormal and by the refresh event.
     */
    public boolean isupdate = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initScene runs before EventBus registration, so refresh events posted during it are not
        // received here.
        getMyActivity().getPresenter().initScene();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it changes view visibility. It reacts only to the exact
     * refresh action string and restores the normal toolbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        if (event.getAction().equals("com.SmartHome.zhongnanREFRESH_SCENCE")) {
            ivPlusScene.setVisibility(View.VISIBLE);
            cancel_tv.setVisibility(View.GONE);
            ivMenuScene.setVisibility(View.VISIBLE);
            isupdate = false;
            setNormal();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or the key listener would not receive
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is consumed only in delete (1) or update (2) mode, which it ends. In
                    // any other mode, including shortcut mode 3, it returns false so the activity
                    // handles back as usual.
                    if (((MainActivity)getActivity()).getPresenter().sceneAdapter.getMode() == 1 || ((MainActivity)getActivity()).getPresenter().sceneAdapter.getMode() == 2) {
                        setNormal();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                setNormal();
                break;
            case R.id.ivCancel:
                setNormal();
                break;
            case R.id.ivMenuScene:
                // Menu dialog with four actions. Each action closes the dialog before switching
                // modes. These handlers read getCurrentFamily() without a null check, so they need
                // a current family.
                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_scene_menu, null);
                final MAlertDialog dialog = new MAlertDialog.Builder(getActivity())
                        .setTitle("情景菜单")
                        .setContentView(view)
                        .setCanceledOnTouchOutside(true)
                        .create();
                Button btnDeleteScene = (Button) view.findViewById(R.id.btnDeleteScene);
                Button btnUpdateScene = (Button) view.findViewById(R.id.btnUpdateScene);
                Button btnDetailScene = (Button) view.findViewById(R.id.btnDetailScene);
                final Button btnShortcutScene = (Button) view.findViewById(R.id.shortcutScene);
                btnDeleteScene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Enters delete mode whenever the scenes list exists.
                        if (FamilyManager.getFamilyManager().getCurrentFamily().scenes.size() > -1) {
                            startDeleting();
                        }
                    }
                });
                btnUpdateScene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    dialog.dismiss();
                    // Update mode hides the plus icon with INVISIBLE so it keeps its space. It
                    // shows cancel_tv instead of OK/Cancel, so the way out is cancel_tv, back or
                    // the refresh event.
                    ivPlusScene.setVisibility(View.INVISIBLE);
                    cancel_tv.setVisibility(View.VISIBLE);
                    ivMenuScene.setVisibility(View.GONE);
                    isupdate = true;
                    startUpdateing();
                    }
                });
                btnDetailScene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            dialog.dismiss();
                            showSceneDetail();
                    }
                });
                btnShortcutScene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The warning toast shows even when there are no scenes; shortcut mode is
                        // entered only if at least one scene exists.
                        getMyActivity().showLongToast("部分手机可能不支持此功能");
                        if (FamilyManager.getFamilyManager().getCurrentFamily().scenes.size() > 0) {
                            startAddShortCut();
                        }
                    }
                });
                dialog.show();

                break;
            case R.id.ivOK:
                // In delete mode, every scene flagged ready2Delete sends one MQTT deleteScene per
                // base scene, using that base's gateway uuid and scene id. An offline matching
                // gateway only raises a toast and does not skip the request.
                if (getMyActivity().getPresenter().sceneAdapter.getMode() == 1) {
                    for (int i = 0; i < getMyActivity().getPresenter().sceneAdapter.getCount(); i++) {
                        SceneModel scene = getMyActivity().getPresenter().sceneAdapter.getItem(i);
                        if (scene.ready2Delete) {
                            for (BaseSceneModel baseScene : scene.listBase) {
                                for (GatewayModel gateway : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
                                    if (baseScene.uuid.equals(gateway.uuid)) {
                                        if (gateway.online == 0) {
                                            getMyActivity().showToast(R.string.gateway_offline);
                                        }
                                    }
                                }
                                MqttManager.getMqttManager().deleteScene(baseScene.uuid, baseScene.id);
                            }
                        }
                    }
                }else if(getMyActivity().getPresenter().sceneAdapter.getMode() == 3){
                    // Above this SDK threshold only an informational dialog appears. Below it, a
                    // confirm dialog adds a shortcut for each scene whose ready2Delete flag is
                    // set, so shortcut mode reuses the delete-selection flag.
                    if(Build.VERSION.SDK_INT >= 250){
                        new MAlertDialog.Builder(getMyActivity())
                                .setTitle("温馨提示")
                                .setMessage("快捷方式暂不支持您的系统版本")
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .create()
                                .show();
                    }else{
                        new MAlertDialog.Builder(getMyActivity())
                                .setTitle("添加快捷方式")
                                .setMessage("是否将情景添加到桌面快捷方式？")
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        for (int i = 0; i < getMyActivity().getPresenter().sceneAdapter.getCount(); i++) {
                                            SceneModel scene = getMyActivity().getPresenter().sceneAdapter.getItem(i);
                                            if (scene.ready2Delete) {
                                                getMyActivity().getPresenter().sceneAdapter.addShortcut(scene);
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .create()
                                .show();

                    }

                }
                // setNormal runs as soon as OK is handled, so the mode is already 0 and the
                // toolbar reset while the shortcut dialog is still open.
                setNormal();
                break;
            case R.id.ivPlusScene:
                // Adding a scene needs a current family; without one, the user is offered the
                // scanner to join or create one.
                if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                    startActivity(new Intent(getMyActivity(), AddSceneActivity.class));
                } else {
                    new MAlertDialog.Builder(getActivity())
                            .setTitle(R.string.have_no_family)
                            .setMessage(R.string.create_or_join_family)
                            .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getActivity().startActivity(new Intent(getActivity(), ZxingActivity.class));
                                }
                            })
                            .setNegativeButton(R.string.btn_wait, null)
                            .create()
                            .show();
                }
                break;
        }
    }

    /**
     * Every toolbar control routes to this fragment's onClick.
     */
    private void initUI(View view) {
        gvScene = (GridView) view.findViewById(R.id.gvScene);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        ivMenuScene = (ImageView) view.findViewById(R.id.ivMenuScene);
        ivMenuScene.setOnClickListener(this);
        ivPlusScene = (ImageView) view.findViewById(R.id.ivPlusScene);
        ivPlusScene.setOnClickListener(this);
        ivOK = (ImageView) view.findViewById(R.id.ivOK);
        ivOK.setOnClickListener(this);
        ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(this);
        cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
    }

    /**
     * The null checks make calls before onCreateView do nothing.
     */
    public void showEmpty() {
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmpty() {
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    public void setSceneAdapter(SceneAdapter sceneAdapter) {
        if (gvScene != null) {
            gvScene.setAdapter(sceneAdapter);
        }
    }

    /**
     * Delete and shortcut modes show the OK/Cancel pair and hide the menu and plus icons.
     * setNormal reverses this.
     */
    private void startDeleting() {
        getMyActivity().getPresenter().sceneAdapter.setMode(1);
        ivOK.setVisibility(View.VISIBLE);
        ivCancel.setVisibility(View.VISIBLE);
        ivMenuScene.setVisibility(View.GONE);
        ivPlusScene.setVisibility(View.GONE);
    }

    private void startAddShortCut(){
        getMyActivity().getPresenter().sceneAdapter.setMode(3);
        ivOK.setVisibility(View.VISIBLE);
        ivCancel.setVisibility(View.VISIBLE);
        ivMenuScene.setVisibility(View.GONE);
        ivPlusScene.setVisibility(View.GONE);
    }

    /**
     * Resets the adapter to mode 0, restores the default toolbar from any mode, and clears
     * isupdate.
     */
    private void setNormal() {
        getMyActivity().getPresenter().sceneAdapter.setMode(0);
        ivOK.setVisibility(View.GONE);
        ivCancel.setVisibility(View.GONE);
        ivMenuScene.setVisibility(View.VISIBLE);
        ivPlusScene.setVisibility(View.VISIBLE);
        cancel_tv.setVisibility(View.GONE);
        isupdate = false;
    }

    /**
     * Only the adapter mode changes here; the update button's handler has already set the toolbar.
     */
    private void startUpdateing() {
        getMyActivity().getPresenter().sceneAdapter.setMode(2);
    }

    /**
     * Returns null when detached, and throws ClassCastException if the host is not a MainActivity.
     */
    private MainActivity getMyActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Each call creates a new focusable bottom popup, full width and 500 pixels tall, that
     * replaces the popupWindow reference. Touching outside or the back image dismisses it.
     */
    private void showSceneDetail(){
        View popupDetailView = getActivity().getLayoutInflater().inflate(R.layout.layout_scene_detail, null);
        ImageView imageView = (ImageView)popupDetailView.findViewById(R.id.ivSceneBack);
        popupWindow = new PopupWindow(popupDetailView,ViewGroup.LayoutParams.MATCH_PARENT, 500, true);
        popupWindow.setAnimationStyle(R.style.BottomDialog);//弹出动画
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
