/*
 * Manages the linkage (automation rule) list for the current family and the dialogs that start
 * creating, editing or deleting a rule. initTimer builds the adapter only when a family exists,
 * and a GET_LINKAGE_COMPLETE event builds it later or redraws it. Editing and creating pass the
 * chosen LinkageModel to the next activity through the current FamilyModel before that activity
 * starts, and deletion is sent over MQTT. The empty view follows the size of the family's Linkages
 * list.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.LinkageAdapter;
import com.SmartHome.zhongnan.contract.LinkageContract;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.view.Activity.AddLinkageScenceActivity;
import com.SmartHome.zhongnan.view.Activity.LinkageActivity;
import com.SmartHome.zhongnan.view.Activity.LinkageDetailActivity;
import com.SmartHome.zhongnan.view.Activity.TimerDevActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinkagePresenter extends BasePresenter implements LinkageContract.Presenter {
    /**
     * Stays null when initTimer ran without a current family. The event handler relies on this to
     * build it later.
     */
    public LinkageAdapter linkageAdapter;
    /**
     * Spinner index chosen in the gateway dialog, or -1 while none is selected.
     */
    private int currentGateway;

    @Override
    public LinkageActivity getView() {
        return (LinkageActivity) super.getView();
    }

    /**
     * Does nothing without a current family, and then linkageAdapter stays null.
     */
    @Override
    public void initTimer() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            linkageAdapter = new LinkageAdapter(getView());
            getView().lvTimer.setAdapter(linkageAdapter);
            notifyEmpty();
            AdapterView.OnItemClickListener o = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    LayoutInflater mLayoutInflater = LayoutInflater.from(getView());
                    View v = mLayoutInflater.inflate(R.layout.layout_linkage_menu, null);
                    final MAlertDialog dialog = new MAlertDialog.Builder(getView()).setContentView(v).setCanceledOnTouchOutside(true).create();
                    Button btnEdit = (Button) v.findViewById(R.id.btnAddDeviceTimer);
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            LinkageModel linkageModel = linkageAdapter.getItem(position);
                            // The detail screen gets the rule through the current family, so it
                            // must be stored before the activity starts.
                            FamilyManager.getFamilyManager().getCurrentFamily().setLinkageDetail(linkageModel);
                            Intent intent = new Intent(getView(), LinkageDetailActivity.class);
                            getView().startActivity(intent);
                        }
                    });
                    Button btnDelete = (Button) v.findViewById(R.id.btnAddSceneTimer);
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                            builder.setTitle(R.string.linkage_delete)
                                    .setMessage(R.string.linkage_delete_tip)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            LinkageModel linkageModel = linkageAdapter.getItem(position);
                                            // Only sends the delete request. The list is not
                                            // changed here and is redrawn on the next
                                            // GET_LINKAGE_COMPLETE.
                                            MqttManager.getMqttManager().deleteLinkage(linkageModel.uuid, linkageModel.getLinkage_id());
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, null)
                                    .create().show();
                        }
                    });
                    dialog.show();
                }
            };
            getView().lvTimer.setOnItemClickListener(o);
        }
    }


    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {

        String type = event.getAction();
        if (type.equals("com.SmartHome.zhongnanGET_LINKAGE_COMPLETE")) {
            if (linkageAdapter == null) {
                initTimer();
            } else {
                linkageAdapter.notifyDataSetChanged();
            }
            notifyEmpty();
        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void addSceneLinkage() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            String[] gatewayNames = FamilyManager.getFamilyManager().getGatewayNames();
            if (gatewayNames == null) {
                // A missing name array becomes empty, so the spinner has no items and
                // currentGateway stays -1.
                gatewayNames = new String[0];
            }
            // Resets the choice on each call, so an index from an earlier dialog is not reused.
            currentGateway = -1;
            View view = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_linkgateway, null);
            Spinner spGateway = (Spinner) view.findViewById(R.id.spGateway);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, gatewayNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spGateway.setAdapter(adapter);
            spGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    currentGateway = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    currentGateway = -1;
                }
            });
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.linkage_gateway)
                    .setContentView(view)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentGateway != -1) {
                                // The spinner position is used directly as an index into gateways.
                                // getGatewayNames must therefore list the names in the same order,
                                // and position 2 picks gateways.get(2).
                                GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(currentGateway);
                                LinkageModel linkageModel = new LinkageModel();
                                linkageModel.gatewayModel = gatewayModel;
                                // The new, empty rule travels to AddLinkageScenceActivity through
                                // the current family.
                                FamilyManager.getFamilyManager().getCurrentFamily().setToaddLinkage(linkageModel);
                                Intent intent = new Intent(getView(), AddLinkageScenceActivity.class);
                                dialog.dismiss();
                                getView().startActivity(intent);
                            } else {
                                // Without a choice the dialog stays open and only the prompt is
                                // shown.
                                getView().showToast("请选择一个网关");
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null).create().show();
        } else {
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.have_no_family)
                    .setMessage(R.string.create_or_join_family)
                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                        }
                    }).setNegativeButton(R.string.btn_wait, null)
                    .create().show();
        }
    }

    @Override
    public void addDeviceLinkage() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            Intent intent = new Intent(getView(), TimerDevActivity.class);
            intent.putExtra("linkage", 1);
            getView().startActivity(intent);
        } else {
            new MAlertDialog.Builder(getView())
                    .setTitle(R.string.have_no_family)
                    .setMessage(R.string.create_or_join_family)
                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                        }
                    }).setNegativeButton(R.string.btn_wait, null)
                    .create().show();
        }
    }

    @Override
    public void notifyEmpty() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            if (FamilyManager.getFamilyManager().getCurrentFamily().Linkages.size() > 0) {
                getView().hideEmpty();
            } else {
                getView().showEmpty();
            }
        } else {
            getView().showEmpty();
        }
    }
}
