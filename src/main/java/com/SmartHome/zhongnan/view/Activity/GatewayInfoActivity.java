/*
 * Displays one gateway's details and offers its actions, while GatewayInfoPresenter loads the data
 * and pushes name, versions, MAC addresses, online state and bind IP into the text views. onCreate
 * loads the gateway and sets the net-change and delete listeners that onDestroy clears, and
 * onResume notifies the presenter again each time the screen comes back. Most button clicks call
 * the presenter (update, restart, delete, refresh). Two flows are built inline: a developer menu
 * reached through repeated taps on the name, and an IP prompt that stores its entry in wifiIP
 * before the cookie login. A highlight guide can block the back key through enableBack until its
 * tap callback runs.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.GatewayInfoContract;
import com.SmartHome.zhongnan.presenter.GatewayInfoPresenter;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.guide.HighLight;
import com.SmartHome.zhongnan.widget.MAlertDialog;

public class GatewayInfoActivity extends BaseActivity implements GatewayInfoContract.View, View.OnClickListener {

    private TextView tvGatewayName,tvGatewayOnline
            ,tvHardwareVer,tvSoftwareName,tvGatewayMac
            ,tvGatewayRouterMac,tvGatewayUuid,tvBindIp;
    private ImageView ivEditGatewayName,ivArrow;
    private ProgressBar pbRefresh;
    /**
     * Filled only by the IP dialog, immediately before gatewayLoginForCookie is called.
     */
    public String wifiIP;
    /**
     * While false, onKeyDown swallows the back key; showGuide sets it false and the guide's tap
     * callback sets it true again.
     */
    private boolean enableBack = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new GatewayInfoPresenter());
        setContentView(R.layout.activity_gateway_info);
        initUI();
        getPresenter().getGateway();
        getPresenter().setOnGatewayNetChangeListener();
        getPresenter().autoCheckUpdate();
        getPresenter().setDeleteListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, not only after onCreate.
        getPresenter().notifyGatewayNetChanged();
    }

    @Override
    public GatewayInfoPresenter getPresenter() {
        return (GatewayInfoPresenter) super.getPresenter();
    }

    private void initUI(){
        tvGatewayName = (TextView) findViewById(R.id.tvGatewayName);
        tvGatewayOnline = (TextView) findViewById(R.id.tvGatewayOnline);
        tvHardwareVer = (TextView) findViewById(R.id.tvHardwareVer);
        tvSoftwareName = (TextView) findViewById(R.id.tvSoftwareVer);
        tvGatewayMac = (TextView) findViewById(R.id.tvGatewayMac);
        tvGatewayRouterMac = (TextView) findViewById(R.id.tvGatewayRouterMac);
        tvGatewayUuid = (TextView) findViewById(R.id.tvGatewayUuid);
        ivEditGatewayName = (ImageView) findViewById(R.id.ivEditGatewayName);
        pbRefresh = (ProgressBar) findViewById(R.id.pbRefresh);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        tvBindIp = (TextView) findViewById(R.id.tvBindIp);
    }

    /**
     * Starts at zero for each activity instance and is reset only when the password dialog opens,
     * so the taps do not have to be quick. Taps one to nine do nothing; the tenth makes count 10,
     * passes the > 9 check and sets it back to 0.
     */
    private int count;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvGatewayName:
                // Ten taps on the name open the developer password dialog
                count++;
                if (count > 9){
                    count = 0;
                    View diagView = LayoutInflater.from(this).inflate(R.layout.layout_developer_pass,null);
                    final EditText etPass = (EditText) diagView.findViewById(R.id.etPassword);
                    new MAlertDialog.Builder(this)
                            .setContentView(diagView)
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed before the check, and count is
                                    // already 0, so a wrong entry means ten more taps before
                                    // another try.
                                    dialog.dismiss();
                                    String password = etPass.getText().toString().trim();
                                    // Only an exact match after trimming opens the developer menu;
                                    // any other entry just shows a toast.
                                    if (password.equals("1008611")){
                                        View diaglogDeveloper = LayoutInflater.from(GatewayInfoActivity.this).inflate(R.layout.layout_gateway_developer,null);
                                        // The menu dialog is created rather than shown at once, so
                                        // that each button handler can capture it and dismiss it
                                        // before acting.
                                        final MAlertDialog alertDialog = new MAlertDialog.Builder(GatewayInfoActivity.this).setContentView(diaglogDeveloper)
                                                .setCanceledOnTouchOutside(true).create();
                                        Button btnNoIP = (Button) diaglogDeveloper.findViewById(R.id.btnGatewayNoIP);
                                        Button btnIP = (Button) diaglogDeveloper.findViewById(R.id.btnGatewayIP);
                                        Button btnRemove = (Button) diaglogDeveloper.findViewById(R.id.btnGatewayRemove);
                                        btnNoIP.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // This button passes 2 and the IP button passes 1,
                                                // while the regular update button and the guide pass
                                                // 0.
                                                getPresenter().getGatewaySoftware(2);
                                            }
                                        });
                                        btnIP.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                getPresenter().getGatewaySoftware(1);
                                            }
                                        });
                                        btnRemove.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                // Removal asks for a second confirmation, and
                                                // btnRemoveGateway runs only when OK is pressed.
                                                new MAlertDialog.Builder(GatewayInfoActivity.this)
                                                        .setTitle(R.string.btn_remove_gateway)
                                                        .setMessage(R.string.remove_gateway_desc)
                                                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        getPresenter().btnRemoveGateway();
                                                    }
                                                }).setNegativeButton(R.string.btn_cancel,null).create().show();
                                            }
                                        });
                                        alertDialog.show();
                                    }else{
                                        showToast("密码不正确");
                                    }
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel,null).create().show();
                }
                break;
            case R.id.ivEditGatewayName:
                getPresenter().editName();
                break;
            case R.id.btnUpdateGateway:
                getPresenter().getGatewaySoftware(0);
                break;
            case R.id.btnRestartGateway:
                getPresenter().restartGateway();
                break;
            case R.id.btnDeleteGateway:
                getPresenter().deleteGateway();
                break;
            case R.id.btnRefreshGateway:
                // The spinner appears before the presenter refresh starts; endRefresh hides it
                // again and reports success.
                startRefresh();
                getPresenter().refreshGatewayInfo();
                break;
            case R.id.btnGatewayConnetWifi:
                View ipView = LayoutInflater.from(this).inflate(R.layout.layout_gateway_ip, null);
                final EditText etWifiIP = (EditText) ipView.findViewById(R.id.etWifiIP);
                new MAlertDialog.Builder(this).setTitle(R.string.remind_msg).setContentView(ipView)
                        .setPositiveButton(R.string.btn_connect_wifi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The entry is trimmed and stored in wifiIP before the login call,
                                // so the presenter has the value when gatewayLoginForCookie runs.
                                wifiIP = etWifiIP.getText().toString().trim();
                                getPresenter().gatewayLoginForCookie();
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                break;
        }
    }

    @Override
    public void gatewayOnline() {
        tvGatewayOnline.setText(getString(R.string.tv_gateway_online));
    }

    @Override
    public void gatewayOffline() {
        tvGatewayOnline.setText(getString(R.string.tv_gateway_offline));
    }

    public void showdisconnect() {
        // The OK handler only dismisses this notice and no handler is given for cancel, so the
        // dialog carries no action.
        new MAlertDialog.Builder(this)
                .setTitle(R.string.remind_msg)
                .setMessage(R.string.gateway_disconnect_wifi)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel,null)
                .create().show();
    }

    public void showConnectTimeout() {
        // Same two-button notice as showdisconnect, with the connect-timeout message instead.
        new MAlertDialog.Builder(this)
                .setTitle(R.string.remind_msg)
                .setMessage(R.string.connect_timeout_wifi)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel,null)
                .create().show();
    }

    @Override
    public void setGatewayName(String name) {
        tvGatewayName.setText(name);
    }

    @Override
    public void setGatewayHardwareVer(String version) {
        tvHardwareVer.setText(version);
    }

    @Override
    public void setGatewaySoftwareVer(String version) {
        tvSoftwareName.setText(version);
    }

    @Override
    public void setGatewayMac(String mac) {
        tvGatewayMac.setText(mac);
    }

    @Override
    public void setGatewayRouterMac(String mac) {
        tvGatewayRouterMac.setText(mac);
    }

    @Override
    public void setGatewayUuid(String uuid) {
        tvGatewayUuid.setText(uuid);
    }

    @Override
    public void showEditName() {
        ivEditGatewayName.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEditName() {
        ivEditGatewayName.setVisibility(View.GONE);
    }

    @Override
    public void startRefresh() {
        // Each setVisibility call runs only when the state differs, so a second call changes
        // nothing more.
        if (ivArrow.getVisibility() != View.GONE){
            ivArrow.setVisibility(View.GONE);
        }
        if (pbRefresh.getVisibility() != View.VISIBLE){
            pbRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setBindIp(int resId) {
        // The value from the presenter goes through Tools.getBindIpStrId, and the label shows the
        // result.
        tvBindIp.setText(new Tools().getBindIpStrId(resId));
    }

    @Override
    public void endRefresh() {
        if (ivArrow.getVisibility() != View.VISIBLE){
            ivArrow.setVisibility(View.VISIBLE);
        }
        if (pbRefresh.getVisibility() != View.GONE){
            pbRefresh.setVisibility(View.GONE);
        }
        // The success toast is shown on every endRefresh call, whatever state the spinner was in.
        showToast(R.string.gateway_refresh_succeed);
    }

    @Override
    public void showGuide() {
        // Highlights the update button with a dashed circular border and a hint layout. Tapping
        // calls the same update query as the update button (code 0) and then lets the back key
        // work again.
        HighLight highLight = new HighLight(this)
                .setIntercept(true)
                .setShadow(false)
                .setIsNeedBorder(true)
                .setIsClickAll(false)
                .setMyBroderType(HighLight.MyType.DASH_LINE)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        getPresenter().getGatewaySoftware(0);
                        setEnableBack(true);
                    }
                })
                .addHighLight(R.id.btnUpdateGateway,R.layout.info_down2, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // The hint's right margin follows the computed right margin and its top
                        // sits at the highlighted view's bottom edge, which places it just below
                        // the button.
                        marginInfo.rightMargin = rightMargin;
                        marginInfo.topMargin = rectF.bottom;
                    }
                }, HighLight.MyShape.CIRCULAR);
        highLight.show();
        // Back is disabled after show(), so the key cannot close the screen while the guide is up,
        // until the tap callback turns it back on.
        setEnableBack(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is filtered: returning true consumes it so the activity stays open
        // while enableBack is false. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (enableBack){
                return super.onKeyDown(keyCode, event);
            }else{
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the listeners that onCreate set on the presenter before the base class tears the
        // activity down.
        getPresenter().clearListener();
        super.onDestroy();
    }

    /**
     * Called with false by showGuide and with true by the guide's callback; being public, it can
     * also be toggled from outside this class.
     */
    public void setEnableBack(boolean b) {
        enableBack = b;
    }
}
