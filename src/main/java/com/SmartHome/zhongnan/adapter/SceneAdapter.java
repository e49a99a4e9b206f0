/*
 * Binds a list of scene models to grid cells that show each scene's picture and name, and changes
 * what a tap does according to an integer mode set through setMode. In mode 0 a tap asks for
 * confirmation and then sends every sub-scene over MQTT. In modes 1 and 3 the picture toggles a
 * per-scene checkbox that writes ready2Delete on the model. In mode 2 a tap opens the scene editor
 * for that scene and returns the adapter to mode 0. setMode clears the matching flags across the
 * whole list before rebinding, and addShortcut builds a launcher shortcut carrying the scene's
 * sub-scene uuids and ids.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.SceneManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.ShortcutUtil;
import com.SmartHome.zhongnan.view.Activity.AddSceneActivity;
import com.SmartHome.zhongnan.view.Activity.ShortcutActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景适配场景按钮
 */
public class SceneAdapter extends BaseAdapter {

    /**
     * Broadcast action for launchers that accept shortcut-install requests; addShortcut sends an
     * intent with this action.
     */
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private List<SceneModel> mList;
    /**
     * Current tap mode, 0 to 3, read by getView; it starts at 0 and changes only through setMode.
     */
    private int mode;
    private Context context;

    public SceneAdapter(Context context, List<SceneModel> list) {
        this.context = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the position plus one, so position 0 gives id 1; they follow the position, not
        // the identity of the scene.
        return position + 1;
    }

    @Override
    public SceneModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the cell's root layout params are not resolved against
            // the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_scene_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivPic);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.cbDeleting = (CheckBox) convertView.findViewById(R.id.cbDeleteScene);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        final SceneModel sceneModel = getItem(position);
        viewHolder.ivImg.setImageResource(SceneManager.getSceneManager().getPicId(sceneModel.pic));
        viewHolder.tvName.setText(sceneModel.name);
        // The listener is cleared before any setChecked below because a recycled checkbox still
        // holds the previous scene's listener; without this, restoring the checked state would
        // write ready2Delete onto the wrong scene.
        viewHolder.cbDeleting.setOnCheckedChangeListener(null);
        switch (mode) {
            case 0:
                viewHolder.ivImg.setAlpha(1.0f);
                viewHolder.cbDeleting.setVisibility(View.GONE);
                viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MAlertDialog.Builder(context).setTitle(R.string.execute_scene)
                                .setMessage(R.string.ensure_execute_scene).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each sub-scene's uuid is matched against the current family's
                                // gateways. An offline match shows a toast, and the break ends
                                // only the gateway scan, after which executeScene is still called
                                // for that sub-scene. A scene with three sub-scenes therefore
                                // sends three execute calls.
                                for (BaseSceneModel baseSceneModel : sceneModel.listBase) {

                                    for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().gateways) {
                                        if (baseSceneModel.uuid.equals(gatewayModel.uuid)) {
                                            if (gatewayModel.online == 0) {
                                                Toast.makeText(context, R.string.gateway_offline, Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                        }
                                    }

                                    MqttManager.getMqttManager().executeScene(baseSceneModel.uuid, baseSceneModel.id);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                    }
                });
                break;
            case 1: {
                viewHolder.ivImg.setAlpha(0.5f);
                viewHolder.cbDeleting.setVisibility(View.VISIBLE);
                // The checked state is restored from the model because the view may be recycled;
                // the listener is attached only after this, so the restore does not write back to
                // the model.
                viewHolder.cbDeleting.setChecked(sceneModel.ready2Delete);
                // Final copy so the anonymous click listener can reach this cell's checkbox.
                final ViewHolder holder = viewHolder;
                viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the picture flips the checkbox, which fires the listener below
                        // and so updates ready2Delete on the model.
                        if (holder.cbDeleting.isChecked()) {
                            holder.cbDeleting.setChecked(false);
                        } else {
                            holder.cbDeleting.setChecked(true);
                        }
                    }
                });
                viewHolder.cbDeleting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sceneModel.ready2Delete = isChecked;
                    }
                });
                break;
            }
            case 2:
                viewHolder.ivImg.setAlpha(0.5f);
                viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped scene is stored as the manager's current scene before the
                        // editor starts, and the isupdate extra marks the launch as an edit;
                        // setMode(0) then rebinds every cell with execute behaviour.
                        SceneManager.getSceneManager().setCurrentSceneModel(mList.get(position));
                        Intent intent = new Intent(context, AddSceneActivity.class);
                        intent.putExtra("isupdate", true);
                        context.startActivity(intent);
                        setMode(0);
                    }
                });
                break;
            // Binds cells exactly as mode 1 does: half-transparent picture, visible checkbox, and
            // ready2Delete kept in step with it.
            case 3: {
                viewHolder.ivImg.setAlpha(0.5f);
                viewHolder.cbDeleting.setVisibility(View.VISIBLE);
                viewHolder.cbDeleting.setChecked(sceneModel.ready2Delete);
                final ViewHolder holder = viewHolder;
                viewHolder.ivImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (holder.cbDeleting.isChecked())
                            holder.cbDeleting.setChecked(false);
                        else
                            holder.cbDeleting.setChecked(true);
                    }
                });
                viewHolder.cbDeleting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sceneModel.ready2Delete = isChecked;
                    }
                });
                break;
            }
        }
        return convertView;
    }

    public void setMode(int mode) {

        // Entering mode 1 or 3 clears ready2Delete on every scene and mode 2 clears ready2Update,
        // so no selection carries over from an earlier visit; mode 0 and any other value leave the
        // flags alone. The mode is stored only after the reset, and notifyDataSetChanged then
        // rebinds the visible cells with the new listeners.
        switch (mode) {
            case 0:
                break;
            case 1:
                for (SceneModel model : mList) {
                    model.ready2Delete = false;
                }
                break;
            case 2:
                for (SceneModel model : mList) {
                    model.ready2Update = false;
                }
                break;
            case 3:
                for (SceneModel model : mList) {
                    model.ready2Delete = false;
                }
                break;

        }
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    private class ViewHolder {
        ImageView ivImg;
        TextView tvName;
        CheckBox cbDeleting;
    }

    /**
     * Replaces the backing list reference and redraws; the current mode is kept.
     */
    public void setData(List<SceneModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addShortcut(SceneModel sceneModel) {
        // If a shortcut with the same name already exists, a toast reports it and no broadcast is
        // sent.
        if (ShortcutUtil.isShortCutExist(context, sceneModel.name)) {
            Toast.makeText(context, "快捷方式已经存在", Toast.LENGTH_LONG).show();
            return;
        }
        // Both lists are filled in the same order, so index i in each refers to the same
        // sub-scene.
        ArrayList<String> uuids = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        for (BaseSceneModel baseSceneModel : sceneModel.listBase) {
            uuids.add(baseSceneModel.uuid);
            ids.add(baseSceneModel.id);
        }

        Intent intent = new Intent(ACTION_ADD_SHORTCUT);
        // 名字
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, sceneModel.name);
        // 图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, SceneManager.getSceneManager().getPicId(sceneModel.pic));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 设置关联程序
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut targets ShortcutActivity in this package, and its scence_uuid and scence_id
        // extras hold the parallel lists. NEW_TASK lets the activity start from the launcher, and
        // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        launcherIntent.setComponent(new ComponentName(context.getPackageName(), ShortcutActivity.class.getName()));
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        launcherIntent.putStringArrayListExtra("scence_uuid", uuids);
        launcherIntent.putIntegerArrayListExtra("scence_id", ids);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        // 发送广播
        context.sendBroadcast(intent);
    }
}
