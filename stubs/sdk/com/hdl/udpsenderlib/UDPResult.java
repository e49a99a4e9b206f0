// Stand-in for udpsenderlib's UDPResult: one UDP answer and the address it came from; not the library's code.
package com.hdl.udpsenderlib;

public class UDPResult {
    private final String ip;
    private final byte[] resultData;

    public UDPResult(String ip, byte[] resultData) {
        this.ip = ip;
        this.resultData = resultData;
    }

    public String getIp() {
        return ip;
    }

    public byte[] getResultData() {
        return resultData;
    }
}
