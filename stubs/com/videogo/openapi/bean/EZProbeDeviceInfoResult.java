// Stand-in for the EZVIZ Open SDK's probe result (com.videogo.openapi.bean): an error code (0 when
// none) and the camera's hotspot prefix.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfoResult {
    private final int errorCode;
    private final String apPrefix;

    public EZProbeDeviceInfoResult(int errorCode, String apPrefix) {
        this.errorCode = errorCode;
        this.apPrefix = apPrefix;
    }

    public int getErrorCode() { return errorCode; }

    public String getApPrefix() { return apPrefix; }
}
