package com.SmartHome.zhongnan.presenter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.WifiScanAdapter;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.WifiModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.ByApHotActivity;
import com.SmartHome.zhongnan.view.Activity.CameraConnectActivity;
import com.SmartHome.zhongnan.view.Activity.YKDeviceActivity;
import com.SmartHome.zhongnan.view.Activity.YKWifiConfigActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.NormalDialog;
import java.util.List;

/**
 * Presenter for the main screen. It builds the "plus" popup menu and runs the dialog flows behind
 * each item: gateway network config, camera setup, the two YK screens, drag mode and adding a
 * family.
 */
public class MainPresenter extends BasePresenter
        implements MainContract.Presenter, Chatter {

    /**
     * This is the index into the current family's gateways chosen in the gateway chooser. -1 means
     * nothing is chosen.
     */
    private int currentGateway;

    /**
     * This is the SSID of the connected Wi-Fi, without quotes, for the sound-wave camera flow. It
     * is read again when the camera activity is started.
     */
    private String ssid;

    /**
     * This is the spinner position of the room picked in the hotspot camera flow. -1 means no
     * selection has been reported.
     */
    private int roomIndex = -1;

    /**
     * Fills the popup menu and wires each item to its flow. Every flow except scanning and adding
     * a family is gated first on whether a family exists and then on whether it is owned by the
     * user (isMyFamily).
     */
    @Override
    public void initPopupMenu(PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();
        // Item ids are Menu.FIRST plus an offset, and the switch below matches on the same sums.
        // All items share order 0, so they appear in insertion order.
        menu.add(Menu.NONE, Menu.FIRST + 0, 0, getView().getString(R.string.menu_plus_qr_code));//扫一扫
        menu.add(Menu.NONE, Menu.FIRST + 1, 0, getView().getString(R.string.net_config));//配网
        menu.add(Menu.NONE, Menu.FIRST + 2, 0, getView().getString(R.string.menu_plus_add_camera));//摄像头
        menu.add(Menu.NONE, Menu.FIRST + 3, 0, getView().getString(R.string.popmenu_3));//萤卡配网
        menu.add(Menu.NONE, Menu.FIRST + 4, 0, getView().getString(R.string.menu_plus_add_yk));//萤卡
        menu.add(Menu.NONE, Menu.FIRST + 5, 0, getView().getString(R.string.menu_plus_drag));//拖拽
        menu.add(Menu.NONE, Menu.FIRST + 6, 0, getView().getString(R.string.menu_plus_add_family));//添加家庭

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case Menu.FIRST + 0://扫码
                        toActivity(ZxingActivity.class, 2);
                        break;

                    case Menu.FIRST + 1://配网
                        // A null current family gets the "create or join" dialog, which offers the
                        // scanner. A family the user does not own gets the no-permission dialog.
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                View v = LayoutInflater.from(getView()).inflate(R.layout.layout_net_menu, null);
                                MAlertDialog menuDialog = new MAlertDialog.Builder(getView())
                                        .setTitle("选择网关类型")
                                        .setContentView(v)
                                        .setCanceledOnTouchOutside(true)
                                        .create();

                                // This button starts the configNet flow, which sends the family id
                                // with the gateway uuid. The Zigbee button below sends only the
                                // uuid.
                                Button wifiExpansion = (Button) v.findViewById(R.id.btnConfig433);
                                wifiExpansion.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The type menu is closed before any gateway is chosen,
                                        // whatever path follows.
                                        menuDialog.dismiss();
                                        String[] gNames = FamilyManager.getFamilyManager().getGatewayNames();
                                        // No gateways means a long toast and nothing is sent.
                                        if (gNames.length > 0) {
                                            // With exactly one gateway the chooser is skipped and
                                            // gateway 0 is configured at once.
                                            if (gNames.length == 1) {
                                                GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(0);
                                                MqttManager.getMqttManager().configNet(FamilyManager.getFamilyManager().getCurrentFamily().id, gatewayModel.uuid);
                                            } else {
                                                // The field is shared by both config chooser
                                                // dialogs, so it is reset here. A stale index from
                                                // an earlier chooser must not be sent. -1 makes the
                                                // OK button show a toast instead.
                                                currentGateway = -1;
                                                View net433View = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_linkgateway, null);
                                                Spinner gSpinner = (Spinner) net433View.findViewById(R.id.spGateway);
                                                ArrayAdapter<String> gSpinnerAdapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, gNames);
                                                gSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                gSpinner.setAdapter(gSpinnerAdapter);
                                                gSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        // The spinner position is used directly as an index
                                                        // into the current family's gateways. The names from
                                                        // getGatewayNames must therefore be listed in the
                                                        // same order as that list.
                                                        currentGateway = i;
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                        currentGateway = -1;
                                                    }
                                                });
                                                new MAlertDialog.Builder(getView())
                                                        .setTitle(R.string.linkage_gateway)
                                                        .setContentView(net433View)
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                                if (currentGateway != -1) {
                                                                    // The family and its gateways are read again when OK
                                                                    // is tapped, not when the chooser was opened.
                                                                    GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(currentGateway);
                                                                    MqttManager.getMqttManager().configNet(FamilyManager.getFamilyManager().getCurrentFamily().id, gatewayModel.uuid);
                                                                } else {
                                                                    getView().showToast("请选择一个网关");
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, null)
                                                        .create().show();
                                            }
                                        } else {
                                            getView().showLongToast("请先添加一个网关");
                                        }
                                    }
                                });


                                Button btnConfigZigbee = (Button) v.findViewById(R.id.btnConfigZigbee);
                                btnConfigZigbee.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        menuDialog.dismiss();
                                        String[] gNames = FamilyManager.getFamilyManager().getGatewayNames();
                                        if (gNames.length > 0) {
                                            // Same rules as the 433 button: none means a toast,
                                            // one is used directly, more opens the chooser.
                                            if (gNames.length == 1) {
                                                GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(0);
                                                MqttManager.getMqttManager().configNetZigbee(gatewayModel.uuid);
                                            } else {
                                                // This is reset for the same reason as in the 433
                                                // chooser, because both share currentGateway.
                                                currentGateway = -1;
                                                View configZigbeeView = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_linkgateway, null);
                                                Spinner gSpinner = (Spinner) configZigbeeView.findViewById(R.id.spGateway);
                                                ArrayAdapter<String> gSpinnerAdapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, gNames);
                                                gSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                gSpinner.setAdapter(gSpinnerAdapter);
                                                gSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                        currentGateway = i;
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                        currentGateway = -1;
                                                    }
                                                });
                                                new MAlertDialog.Builder(getView())
                                                        .setTitle(R.string.linkage_gateway)
                                                        .setContentView(configZigbeeView)
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                                if (currentGateway != -1) {
                                                                    GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(currentGateway);
                                                                    MqttManager.getMqttManager().configNetZigbee(gatewayModel.uuid);
                                                                } else {
                                                                    getView().showToast("请选择一个网关");
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.btn_cancel, null)
                                                        .create().show();
                                            }
                                        } else {
                                            getView().showLongToast("请先添加一个网关");
                                        }
                                    }
                                });

                                // The type menu is shown only after both buttons have their
                                // listeners.
                                menuDialog.show();
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }

                        break;

                    case Menu.FIRST + 2://摄像头
                        // This branch is gated on the family list being non-empty rather than on a
                        // current family. isMyFamily is then read from getCurrentFamily().
                        if (FamilyManager.getFamilyManager().familyList.size() > 0) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                // The three buttons pick how the camera is added: through the
                                // network, by sound wave over the connected Wi-Fi, or by hotspot.
                                MAlertDialog.Builder builder0 = new MAlertDialog.Builder(getView());
                                View view = getView().getLayoutInflater().inflate(R.layout.layout_add_camera_menth, null);
                                Button byNet = (Button) view.findViewById(R.id.btn_by_net);//通过网络
                                Button noNet = (Button) view.findViewById(R.id.btn_no_net);//不走网络
                                Button btnHotPoint = (Button) view.findViewById(R.id.btn_hotPoint);
                                builder0.setContentView(view);
                                builder0.setTitle(R.string.add_camera_mode);
                                builder0.setCanceledOnTouchOutside(true);
                                MAlertDialog dialog0 = builder0.create();
                                dialog0.show();
                                byNet.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog0.dismiss();
                                        addCameraBynet(false, 0);
                                    }
                                });
                                noNet.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog0.dismiss();
                                        Tools tools = new Tools();
                                        // Being off Wi-Fi gets the same "connect to 2.4G" prompt
                                        // as being on a 5G network.
                                        if (tools.isWIFIConnect(getView())) {
                                            if (tools.is5GWIFI(getView())) {
                                                //当前wifi为5G频段
                                                NormalDialog dialog = new NormalDialog(getView());
                                                dialog.setTitle(R.string.prompt);
                                                dialog.setContentStr(R.string.connect_2_4G);
                                                dialog.showPromptDialog();
                                            } else {

                                                WifiInfo old_wifi = tools.getCurWifi(getView());
                                                ssid = old_wifi.getSSID();
                                                // WifiInfo.getSSID returns the name in double quotes
                                                // when it decodes as UTF-8. This strips one pair, so
                                                // "\"Home\"" becomes Home. A name without both
                                                // quotes is kept as returned.
                                                if ("\"".equals(ssid.substring(0, 1)) && "\"".equals(ssid.substring(ssid.length() - 1, ssid.length()))) {
                                                    ssid = ssid.substring(1, ssid.length() - 1);
                                                }
                                                View v = getView().getLayoutInflater().inflate(R.layout.layout_camera_connect_wifi, null);
                                                MAlertDialog.Builder builder1 = new MAlertDialog.Builder(getView());
                                                builder1.setContentView(v);
                                                builder1.setTitle(R.string.cameara_connect_wifi);
                                                TextView wifi_ssid = (TextView) v.findViewById(R.id.wifi_ssid);
                                                EditText wifi_pass = (EditText) v.findViewById(R.id.wifi_pass);
                                                wifi_ssid.setText(ssid);


                                                builder1.setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // An empty password keeps the dialog open with an
                                                        // error on the field. Only a non-empty one moves on
                                                        // to the "camera ready" prompt.
                                                        if ("".equals(wifi_pass.getText().toString()) || (wifi_pass.getText().toString()) == null) {
                                                            wifi_pass.setError(getView().getString(R.string.wifi_pass_null));
                                                        } else {
                                                            dialogInterface.dismiss();
                                                            MAlertDialog.Builder builder2 = new MAlertDialog.Builder(getView());
                                                            builder2.setMessage(R.string.camear_ready_ok);
                                                            builder2.setTitle(R.string.camera_ok);
                                                            builder2.setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                                    View view = getView().getLayoutInflater().inflate(R.layout.activity_send_sound_wave_guide, null);
                                                                    builder.setContentView(view);
                                                                    builder.setTitle(R.string.wait_connect);
                                                                    MAlertDialog guideDialog = builder.create();
                                                                    guideDialog.show();
                                                                    Button send = (Button) view.findViewById(R.id.send_wave);
                                                                    send.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            // The password is read when Send is tapped, not when
                                                                            // Next was tapped. The SSID comes from the ssid
                                                                            // field set above.
                                                                            String pass = wifi_pass.getText().toString();
                                                                            guideDialog.dismiss();
                                                                            Intent intent = new Intent(getView(), CameraConnectActivity.class);
                                                                            intent.putExtra("wifi_ssid", ssid);
                                                                            intent.putExtra("wifi_pass", pass);
                                                                            // This is started for a result, so the caller can
                                                                            // tell this camera-connect result apart by the code
                                                                            // 30001.
                                                                            getView().startActivityForResult(intent, 30001);
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                            // The negative button shows a hint about the camera
                                                            // not sounding. Closing that hint re-shows the ready
                                                            // prompt.
                                                            builder2.setNegativeButton(R.string.not_listen_voice, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                                    View view = getView().getLayoutInflater().inflate(R.layout.dialog_no_listen, null);
                                                                    TextView tx_know = (TextView) view.findViewById(R.id.tx_know);
                                                                    builder.setContentView(view);
                                                                    builder.setTitle(R.string.not_listen_voice);
                                                                    MAlertDialog dialog = builder.create();
                                                                    dialog.show();
                                                                    tx_know.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            dialog.dismiss();
                                                                            // A new copy of the "camera ready" prompt is built
                                                                            // from builder2. After the hint is closed the user
                                                                            // is back at the step where they choose to send the
                                                                            // sound wave.
                                                                            builder2.create().show();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                            MAlertDialog dialog1 = builder2.create();
                                                            dialog1.show();
                                                        }
                                                    }
                                                });
                                                builder1.setNegativeButton(R.string.btn_cancel, null);
                                                builder1.create().show();
                                            }
                                        } else {
                                            NormalDialog dialog = new NormalDialog(getView());
                                            dialog.setTitle(R.string.prompt);
                                            dialog.setContentStr(R.string.connect_2_4G);
                                            dialog.showPromptDialog();
                                        }
                                    }
                                });
                                btnHotPoint.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog0.dismiss();
                                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                        View view = getView().getLayoutInflater().inflate(R.layout.layout_hot_net_ready, null);
                                        TextView tv_no_voice = (TextView) view.findViewById(R.id.tv_no_voice);
                                        // setFlags replaces the whole flag set of the paint, so
                                        // after this only underline is on.
                                        tv_no_voice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                        Button btn_notice_next = (Button) view.findViewById(R.id.btn_notice_next);
                                        builder.setTitle(R.string.camera_ok).setContentView(view);
                                        Dialog dl = builder.create();
                                        dl.show();
                                        // This hint only closes itself. The hotspot dialog under
                                        // it stays open.
                                        tv_no_voice.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                View noListenView = getView().getLayoutInflater().inflate(R.layout.dialog_no_listen, null);
                                                TextView tx_know = (TextView) noListenView.findViewById(R.id.tx_know);
                                                builder.setContentView(noListenView);
                                                builder.setTitle(R.string.not_listen_voice);
                                                MAlertDialog dialog = builder.create();
                                                dialog.show();
                                                tx_know.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                        btn_notice_next.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Tools tools = new Tools();
                                                // Without Wi-Fi the hint dialog stays open so the
                                                // user can connect and tap Next again. It is
                                                // dismissed only once Wi-Fi is up.
                                                if (!tools.isWIFIConnect(getView())) {
                                                    NormalDialog dialog = new NormalDialog(getView());
                                                    dialog.setTitle(R.string.prompt);
                                                    dialog.setContentStr(R.string.connect_2_4G);
                                                    dialog.showPromptDialog();
                                                    return;
                                                } else {
                                                    dl.dismiss();
                                                }
                                                View configureView = getView().getLayoutInflater().inflate(R.layout.layout_camera_configure, null);
                                                // A null room list becomes an empty array, so the
                                                // adapter gets no rooms and the index stays -1.
                                                String rooms[] = FamilyManager.getFamilyManager().getRoomNames();
                                                if (rooms == null)
                                                    rooms = new String[0];
                                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, rooms);
                                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                Spinner roomSpinner = (Spinner) configureView.findViewById(R.id.spDeviceRoom);
                                                roomSpinner.setAdapter(spinnerAdapter);
                                                // This is reset for each configure dialog, because
                                                // the field outlives it. onNothingSelected leaves
                                                // the value as it is.
                                                roomIndex = -1;
                                                roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        roomIndex = position;
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                });
                                                final AutoCompleteTextView etWifi = (AutoCompleteTextView) configureView.findViewById(R.id.etWifi);//wifi信息可能是5G或者为空
                                                final EditText etWifiPd = (EditText) configureView.findViewById(R.id.et_wifi_Password);
                                                final EditText etDevicePd = (EditText) configureView.findViewById(R.id.et_camear_Password);
                                                final EditText etDeviceName = (EditText) configureView.findViewById(R.id.et_camear_name);
                                                Button btn_camera_next = (Button) configureView.findViewById(R.id.btn_camera_next);

                                                MAlertDialog.Builder builder_Scan = new MAlertDialog.Builder(getView());
                                                builder_Scan.setTitle("配置摄像头");
                                                builder_Scan.setContentView(configureView);
                                                Dialog dl_Scan = builder_Scan.create();
                                                // A one-element array lets the anonymous list
                                                // listener write the chosen network's type. It stays
                                                // 0 until a list item is picked. It keeps the last
                                                // picked type even if the name is typed over
                                                // afterwards.
                                                final int[] ssid_type = new int[1];
                                                dl_Scan.show();
                                                // Tapping the Wi-Fi field opens a scan list. Picking
                                                // an entry fills the name and records its type.
                                                etWifi.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                        View wifiListView = getView().getLayoutInflater().inflate(R.layout.layout_wifi_list, null);
                                                        final ListView lvWifi = (ListView) wifiListView.findViewById(R.id.wifi_list);
                                                        final Button btn = (Button) wifiListView.findViewById(R.id.wifi_list_btn);
                                                        // tools is the instance created when Next was
                                                        // tapped. The same list is handed to the adapter,
                                                        // and the retry button below replaces it.
                                                        List<WifiModel> list = tools.getWifiList(getView(), false);

                                                        WifiScanAdapter adapter = new WifiScanAdapter(getView(), list);
                                                        lvWifi.setAdapter(adapter);
                                                        builder.setContentView(wifiListView);
                                                        builder.setTitle("Wifi列表");
                                                        final Dialog dl_wifi_Scan = builder.create();
                                                        dl_wifi_Scan.show();
                                                        // An empty scan hides the list and shows the retry
                                                        // button. A non-empty scan keeps the layout's
                                                        // default visibility.
                                                        if (list.size() == 0) {
                                                            btn.setVisibility(View.VISIBLE);
                                                            lvWifi.setVisibility(View.GONE);
                                                        }
                                                        btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                List<WifiModel> list = tools.getWifiList(getView(), false);
                                                                // The list is swapped in only when the rescan finds
                                                                // networks. Otherwise the retry button stays and a
                                                                // toast asks the user to try again.
                                                                if (list.size() > 0) {
                                                                    adapter.setData(list);
                                                                    adapter.notifyDataSetChanged();
                                                                    btn.setVisibility(View.GONE);
                                                                    lvWifi.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    getView().showToast("WIFI列表获取失败，请重试");
                                                                }
                                                            }
                                                        });
                                                        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                // The list dialog closes before the field is filled.
                                                                // The network type is stored along with the name for
                                                                // the wifi_type extra.
                                                                dl_wifi_Scan.dismiss();
                                                                WifiModel wifiModel = adapter.getItem(position);
                                                                ssid_type[0] = wifiModel.getSsid_type();
                                                                etWifi.setText(wifiModel.getWifiName());
                                                            }
                                                        });
                                                    }
                                                });

                                                btn_camera_next.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // This local ssid shadows the ssid field. The
                                                        // hotspot flow uses only the typed or picked network
                                                        // name, never the one stored by the sound-wave flow.
                                                        String ssid = etWifi.getText().toString().trim();
                                                        String wifiPwd = etWifiPd.getText().toString().trim();
                                                        // The device password comes from getStringRandom,
                                                        // not from etDevicePd. That field only serves as the
                                                        // place to show the two device-password errors
                                                        // below.
                                                        String str = new Tools().getStringRandom();//随机生成设备的密码
                                                        String deviceName = etDeviceName.getText().toString().trim();
                                                        // The 5G check on the typed name runs before the
                                                        // empty check, so an empty name goes through
                                                        // is5GWIFI first.
                                                        if (tools.is5GWIFI(getView(), ssid)) {
                                                            etWifi.setError(getView().getString(R.string.connect_2_4G));
                                                        } else if (ssid.equals("")) {
                                                            etWifi.setError("Wifi为空");
                                                        } else if (wifiPwd.equals("")) {
                                                            etWifiPd.setError(getView().getString(R.string.wifi_pass_null));
                                                        } else if (str.equals("")) {
                                                            etDevicePd.setError("设备密码为空");
                                                        } else if (str.matches("^[A-Z0-9]{1,5}") || str.matches("^[a-z0-9]{1,5}") || tools.isNumeric(str)) {
                                                            etDevicePd.setError(getView().getString(R.string.pass_too_simple));
                                                        } else if (deviceName.equals("")) {
                                                            etDeviceName.setError("设备名称为空");
                                                        } else {
                                                            // The configure dialog is closed before the room
                                                            // lookup. A failed lookup therefore leaves no dialog
                                                            // open.
                                                            dl_Scan.dismiss();
                                                            Intent intent = new Intent(getView(), ByApHotActivity.class);
                                                            intent.putExtra("wifi_name", ssid);
                                                            intent.putExtra("wifi_pd", wifiPwd);
                                                            // This is 0 when no network was picked from the scan
                                                            // list.
                                                            intent.putExtra("wifi_type", ssid_type[0]);
                                                            intent.putExtra("device_pd", str);
                                                            intent.putExtra("device_name", deviceName);
                                                            // The room index is passed as-is, including -1 when
                                                            // the spinner never reported a selection. A room id
                                                            // of 0 counts as no room: a toast is shown and
                                                            // ByApHotActivity is not started.
                                                            int roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                            if (roomId != 0) {
                                                                intent.putExtra("roomId", roomId);
                                                            } else {
                                                                getView().showToast("请重试");
                                                                return;
                                                            }
                                                            getView().startActivity(intent);
                                                        }

                                                    }
                                                });

                                            }
                                        });
                                    }
                                });
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }
                        break;
                    case Menu.FIRST + 3://打开萤卡配网

                        // This branch is gated on the family list being non-empty. The YK list
                        // branch below checks for a current family instead.
                        if (!FamilyManager.getFamilyManager().familyList.isEmpty()) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                releaseMonitor();
                                toActivity(YKWifiConfigActivity.class);
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }

                        break;

                    case Menu.FIRST + 4://打开萤卡列表
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                releaseMonitor();
                                toActivity(YKDeviceActivity.class);
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }
                        break;

                    case Menu.FIRST + 5://开启拖拽
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.remind_msg)
                                        .setMessage(R.string.drag_hint)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                // These four steps together switch the rooms view
                                                // into drag mode. Dragging is turned on, the confirm
                                                // and cancel texts are shown and the plus button is
                                                // hidden.
                                                getView().getRoomsFragment().gvDevices.changeDrage(true);
                                                getView().getRoomsFragment().ivPlus_text.setVisibility(View.VISIBLE);
                                                getView().getRoomsFragment().ivPlus_cancel_text.setVisibility(View.VISIBLE);
                                                getView().getRoomsFragment().ivPlus.setVisibility(View.GONE);
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            } else {
                                new MAlertDialog.Builder(getView())
                                        .setTitle(R.string.no_permission)
                                        .setMessage(R.string.cant_edit_family)
                                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                            }
                        } else {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.have_no_family)
                                    .setMessage(R.string.create_or_join_family)
                                    .setPositiveButton(R.string.btn_scan, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            getView().startActivity(new Intent(getView(), ZxingActivity.class));
                                        }
                                    }).setNegativeButton(R.string.btn_wait, null).create().show();
                        }

                        break;

                    case Menu.FIRST + 6://添加家庭
                        // A user may own at most 5 families. At the limit only a toast is shown
                        // and no dialog opens.
                        if (FamilyManager.getFamilyManager().myFamilyList.size() >= 5) {
                            getView().showToast(R.string.add_family_home_tip2);
                            return false;
                        }
                        View view = LayoutInflater.from(getView()).inflate(R.layout.add_family_home, null);
                        final EditText editText = (EditText) view.findViewById(R.id.add_family_name);
                        new MAlertDialog.Builder(getView())
                                .setTitle(getView().getString(R.string.menu_plus_add_family))
                                .setContentView(view)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String familyName = editText.getText().toString().trim();

                                        // An empty name or one already used by another family
                                        // keeps the dialog open with an error. Only a new,
                                        // non-empty name is sent.
                                        if ("".equals(familyName) || familyName == null) {
                                            editText.setError("家庭名称不能为空");
                                        } else if (FamilyManager.getFamilyManager().haveSameFamilyName(familyName)) {
                                            editText.setError("已经有同名家庭啦");
                                        } else {
                                            dialog.dismiss();
                                            // The family is created for the current user's uid
                                            // with the trimmed name.
                                            addFamily(UserManager.getUserManager().getCurrentUser(getView()).uid, familyName);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                        break;
                }

                // Every handled item also ends here. The click is reported to PopupMenu as not
                // consumed.
                return false;
            }
        });
    }
}
