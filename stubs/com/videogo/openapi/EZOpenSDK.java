// Stand-in for the EZVIZ Open SDK's EZOpenSDK (com.videogo.openapi), a device/cloud SDK that isn't
// served. It keeps the cloud's view of cameras in memory: a probe needs an access token; a camera
// is offline until its Wi-Fi is set over its hotspot (startAPConfigWifi), online from then on. For the uni-app
// plug-ins: getInstance() is null until initLib; each camera keeps its defence, definition, pan-tilt
// angles and SD card, whose recordings are the stretches of live view (EZPlayer); cloud calls need
// an access token, else they throw BaseException(ERROR_NO_TOKEN).
package com.videogo.openapi;

import android.app.Application;
import android.graphics.Bitmap;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDevicePtzAngleInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.videogo.openapi.bean.EZStorageStatus;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EZOpenSDK {
    /** Error codes the stand-in answers: no or empty access token; camera online, not added; offline, not added. */
    public static final int ERROR_NO_TOKEN = 10002;
    public static final int ERROR_ONLINE_NOT_ADDED = 120020;
    public static final int ERROR_OFFLINE_NOT_ADDED = 120023;
    public static final String AP_PREFIX = "SoftAP";

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private final Set<String> online = ConcurrentHashMap.newKeySet();
    private volatile String accessToken;

    private static volatile boolean initialized;
    private static boolean showLog;
    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    private final List<Bitmap> cloudImages = new CopyOnWriteArrayList<>();

    public static EZOpenSDK getInstance() {
        return initialized ? INSTANCE : null;
    }

    public static boolean initLib(Application application, String appKey) {
        initialized = application != null && appKey != null && !appKey.isEmpty();
        return initialized;
    }

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, camera(deviceSerial), cameraNo);
    }

    public boolean setDefence(String deviceSerial, EZConstants.EZDefenceStatus status) throws BaseException {
        camera(checkToken(deviceSerial)).defence = status;
        return true;
    }

    /** A start turns the camera by speed * 10 degrees within its limits; its players are told the angles. */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        Camera camera = camera(checkToken(deviceSerial));
        if (action == EZConstants.EZPTZAction.EZPTZActionSTART) {
            camera.turn(command, speed * 10);
            for (EZPlayer player : camera.players) player.post(EZPlayer.MSG_PTZ_ANGLE, camera.ptz.copy());
        }
        return true;
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        if (videoLevel < 0 || videoLevel > 3) return false;
        camera(checkToken(deviceSerial)).videoLevel = videoLevel;
        return true;
    }

    /** Keeps the picture in the account's cloud album; answers its index there. */
    public String uploadSDKCloudRecordImage(Bitmap bitmap) throws BaseException {
        checkToken("");
        if (bitmap == null) return null;
        cloudImages.add(bitmap);
        return String.valueOf(cloudImages.size() - 1);
    }

    public List<EZStorageStatus> getStorageStatus(String deviceSerial) throws BaseException {
        camera(checkToken(deviceSerial));
        List<EZStorageStatus> list = new ArrayList<>();
        list.add(new EZStorageStatus(0, "SD", 0, 100));
        return list;
    }

    public boolean formatStorage(String deviceSerial, int partitionIndex) throws BaseException {
        Camera camera = camera(checkToken(deviceSerial));
        if (partitionIndex != 0) return false;
        camera.records.clear();
        return true;
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar begin,
                                                               Calendar end, EZConstants.EZVideoRecordType type)
            throws BaseException {
        Camera camera = camera(checkToken(deviceSerial));
        List<EZDeviceRecordFile> found = new ArrayList<>();
        if (type == EZConstants.EZVideoRecordType.EZ_VIDEO_RECORD_TYPE_Event) return found; // no alarms recorded
        for (EZDeviceRecordFile record : camera.records) {
            if (record.getStopTime().after(begin) && record.getStartTime().before(end)) found.add(record);
        }
        return found;
    }

    boolean hasToken() {
        return accessToken != null && !accessToken.isEmpty();
    }

    private String checkToken(String deviceSerial) throws BaseException {
        if (!hasToken()) throw new BaseException("no access token", ERROR_NO_TOKEN);
        return deviceSerial;
    }

    private Camera camera(String deviceSerial) {
        return cameras.computeIfAbsent(deviceSerial, s -> new Camera());
    }

    /** What the cloud knows of one camera. */
    static class Camera {
        final EZDevicePtzAngleInfo ptz = EZDevicePtzAngleInfo.range(360, 90);
        final List<EZDeviceRecordFile> records = new CopyOnWriteArrayList<>();
        final List<EZPlayer> players = new CopyOnWriteArrayList<>();
        EZConstants.EZDefenceStatus defence = EZConstants.EZDefenceStatus.EZDefence_IPC_CLOSE;
        int videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel();

        void turn(EZConstants.EZPTZCommand command, int degrees) {
            switch (command) {
                case EZPTZCommandLeft: ptz.turn(-degrees, 0); break;
                case EZPTZCommandRight: ptz.turn(degrees, 0); break;
                case EZPTZCommandUp: ptz.turn(0, degrees); break;
                case EZPTZCommandDown: ptz.turn(0, -degrees); break;
                default: break; // zoom leaves the angles
            }
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Blocking, as the SDK's probe is; call it off the main thread. */
    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        if (accessToken == null || accessToken.isEmpty()) {
            return new EZProbeDeviceInfoResult(ERROR_NO_TOKEN, null);
        }
        return new EZProbeDeviceInfoResult(online.contains(deviceSerial) ? ERROR_ONLINE_NOT_ADDED : ERROR_OFFLINE_NOT_ADDED, AP_PREFIX);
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
