// Stand-in for the EZVIZ Open SDK's EZOpenSDK (com.videogo.openapi), a device/cloud SDK that isn't
// served. It keeps the cloud's view of cameras in memory: a probe needs an access token; a camera
// whose Wi-Fi was set over its hotspot (startAPConfigWifi) is online from then on.
package com.videogo.openapi;

import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EZOpenSDK {
    /** Error codes the stand-in answers: no or empty access token; camera online, not added. */
    public static final int ERROR_NO_TOKEN = 10002;
    public static final int ERROR_ONLINE_NOT_ADDED = 120020;
    public static final String AP_PREFIX = "SoftAP";

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private final Set<String> online = ConcurrentHashMap.newKeySet();
    private volatile String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Blocking, as the SDK's probe is; call it off the main thread. */
    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        if (accessToken == null || accessToken.isEmpty()) {
            return new EZProbeDeviceInfoResult(ERROR_NO_TOKEN, null);
        }
        return new EZProbeDeviceInfoResult(online.contains(deviceSerial) ? ERROR_ONLINE_NOT_ADDED : 0, AP_PREFIX);
    }

    /** Sends the Wi-Fi settings to the camera over its hotspot; answers on the callback. */
    public void startAPConfigWifi(String ssid, String password, String deviceSerial, String verifyCode,
                                  APConfigCallback callback) {
        if (accessToken == null || accessToken.isEmpty()) {
            callback.onError(ERROR_NO_TOKEN, "no access token");
        } else if (ssid == null || ssid.isEmpty() || verifyCode == null || verifyCode.isEmpty()) {
            callback.onError(1, "ssid and verify code are required");
        } else {
            online.add(deviceSerial);
            callback.onSuccess();
        }
    }

    public interface APConfigCallback {
        void onSuccess();

        void onError(int code, String description);
    }
}
