/*
 * Wraps the Wi-Fi and connectivity services to check whether Wi-Fi is connected, read the current
 * connection and join a network. connectWifi runs the steps in order: turn the radio on, wait
 * while it is enabling, build a configuration with CreateWifiInfo, then add and enable it with
 * addNetWork. CreateWifiInfo also deletes any saved network with the same SSID, so it changes
 * device settings even when its result is not used.
 */
package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import javax.annotation.Nullable;

public class WifiUtils {
    
	private Context context;
	private WifiManager wifiManager;

	public WifiUtils(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * True only if some network is active and available and the Wi-Fi network is CONNECTED; the
	 * active network's type is not checked.
	 */
	public boolean isConnectWifi(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		
		return (info != null && info.isAvailable() && state == NetworkInfo.State.CONNECTED);
	}
	
	/**
	 * 获取当前连接的wifi信息
	 */
	public WifiInfo getCurrentWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * 增加一个网络并连接
	 */
	public boolean addNetWork(WifiConfiguration configuration) {
		// addNetwork returns -1 on failure, and then enableNetwork returns false; passing true
		// disables other saved networks so the device tries this one.
		int wcgID = wifiManager.addNetwork(configuration);
		return wifiManager.enableNetwork(wcgID, true);
	}

	/**
	 * 打开WiFi并连接网络
	 */
	public boolean connectWifi(String SSID, String Password, int Type) {
		// Returns false if Wi-Fi cannot be switched on or the thread is interrupted while waiting.
		// Otherwise it polls every 100 ms until the
		// state leaves ENABLING, so the configuration is added only after the radio is up.
		if (!openWifi()) {
			return false;
		}
		// 状态变成WIFI_STATE_ENABLING需要花上一段时间,所以要循环等待wifi到开启状态
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				Thread.currentThread();
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				// Restores the interrupt flag that sleep cleared, so the caller can still see it.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		
		WifiConfiguration configuration = CreateWifiInfo(SSID, Password, Type);

		return addNetWork(configuration);
	}

	/**
	 * 打开wifi功能
	 * @return true 打开
	 */
	private boolean openWifi() {
		// Already on counts as success; otherwise the result of the request to turn it on is
		// returned.
		boolean bRet = true;
		if (!wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}

	/**
	 * 生成WIFI配置信息
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, @Nullable String Password, int Type) {

		WifiConfiguration configuration = new WifiConfiguration();  //先做清空配置处理,后面统一配置要用到的信息
		configuration.allowedAuthAlgorithms.clear();
		configuration.allowedGroupCiphers.clear();
		configuration.allowedKeyManagement.clear();
		configuration.allowedPairwiseCiphers.clear();
		configuration.allowedProtocols.clear();
		
		// Saved SSIDs are stored in double quotes, so Home becomes "Home"; IsExsits compares in
		// the same form.
		configuration.SSID = "\"" + SSID + "\"";

		WifiConfiguration tempConfig = this.IsExsits(SSID);
		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId); //已经有相同SSID的网络信息，先移除掉
		}
		
		
		// Type is an int: 0 open, 1 WEP, 2 WPA per the case labels; any other value leaves only
		// the quoted SSID and the cleared sets. All three cases set hiddenSSID, which makes the
		// device probe for the SSID by name.
		switch (Type) {
		case 0: // WIFICIPHER_NOPASS
			configuration.hiddenSSID = true;
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 1: // WIFICIPHER_WEP
			configuration.hiddenSSID = true;
			// The WEP key is quoted as an ASCII key in slot 0, which wepTxKeyIndex then selects.
			configuration.wepKeys[0] = "\"" + Password + "\"";
			configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);			
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			configuration.wepTxKeyIndex = 0;
			break;
		case 2: // WIFICIPHER_WPA
			// The passphrase is quoted, the form for an ASCII pre-shared key.
			configuration.preSharedKey = "\"" + Password + "\"";
			configuration.hiddenSSID = true;
			configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			configuration.status = WifiConfiguration.Status.ENABLED;
			break;
		default:
			break;
		}

		return configuration;
	}

	/**
	 * 是否存在指定SSID
	 */
	private WifiConfiguration IsExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, so the loop is guarded and the method then
		// returns null.
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				// The first saved network with that quoted SSID wins.
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					return existingConfig;
				}
			}
		}
		return null;
	}

	/**
	 * WIFI加密方式
	 */
	public enum WifiCipherType {
		/**
		 * Ordinals do not match the int codes of CreateWifiInfo: WIFICIPHER_WEP.ordinal() is 0,
		 * which that method treats as no password.
		 */
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}
}
