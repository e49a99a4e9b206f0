package com.SmartHome.zhongnan.model;

/**
 * 网关扫描到的WIFI
 * From a scanResult entry of the gateway's local web API. address is the BSSID. mode and quality
 * are kept as given.
 */
public class GatewayWifiModel {
    private String ssid;
    private String address;
    private String channel;
    private String encryption;
    private String mode;
    private String quality;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
