// Stand-in for the EZVIZ Open SDK's EZPlayer (com.videogo.openapi), a device/cloud SDK that isn't
// served: a camera's player. It posts the SDK's messages to the given Handler (102 live view
// started, 103 failed with an ErrorInfo, 133 stopped, 113/114/115 talk, 122 pan-tilt angles,
// 205/206/221 playback); its frames are plain pictures of one colour; a stretch of live view is
// kept on the camera's SD card as a recording; a local recording is written when it stops.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class EZPlayer {
    static final int MSG_REALPLAY_SUCCESS = 102, MSG_REALPLAY_FAIL = 103, MSG_TALK_SUCCESS = 113,
            MSG_TALK_FAIL = 114, MSG_TALK_STOP = 115, MSG_PTZ_ANGLE = 122, MSG_REALPLAY_STOP = 133,
            MSG_PLAYBACK_SUCCESS = 205, MSG_PLAYBACK_FAIL = 206, MSG_PLAYBACK_STOP = 221;
    /** Bytes the stream brings each millisecond. */
    private static final int BYTES_PER_MS = 64;

    private final EZOpenSDK sdk;
    private final EZOpenSDK.Camera camera;
    private Handler handler;
    private SurfaceHolder holder;
    private Calendar liveSince;
    private long streamSince, streamBytes;
    private boolean playback, paused, sound, talking, appTalk;
    private String recordPath;
    private long recordSince;
    private EZOpenSDKListener.EZStreamDownloadCallback downloadCallback;

    EZPlayer(EZOpenSDK sdk, EZOpenSDK.Camera camera, int cameraNo) {
        this.sdk = sdk;
        this.camera = camera;
        camera.players.add(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
    }

    public boolean startRealPlay() {
        if (!sdk.hasToken()) {
            post(MSG_REALPLAY_FAIL, new ErrorInfo(EZOpenSDK.ERROR_NO_TOKEN, "no access token"));
        } else if (liveSince == null) {
            liveSince = Calendar.getInstance();
            streamSince = System.currentTimeMillis();
            post(MSG_REALPLAY_SUCCESS, null);
            post(MSG_PTZ_ANGLE, camera.ptz.copy());
        }
        return true;
    }

    public boolean stopRealPlay() {
        if (liveSince == null) return false;
        EZDeviceRecordFile record = new EZDeviceRecordFile();
        record.setStartTime(liveSince);
        record.setStopTime(Calendar.getInstance());
        camera.records.add(record);
        liveSince = null;
        streamBytes = getStreamFlow();
        post(MSG_REALPLAY_STOP, null);
        return true;
    }

    public boolean openSound() {
        sound = true;
        return true;
    }

    public boolean closeSound() {
        sound = false;
        return true;
    }

    public boolean startVoiceTalk(boolean isDeviceTalkBack) {
        talking = sdk.hasToken();
        post(talking ? MSG_TALK_SUCCESS : MSG_TALK_FAIL, talking ? null : new ErrorInfo(EZOpenSDK.ERROR_NO_TOKEN, "no access token"));
        return talking;
    }

    public boolean stopVoiceTalk() {
        if (!talking) return false;
        talking = false;
        post(MSG_TALK_STOP, null);
        return true;
    }

    /** Half duplex: whether the app or the device speaks. */
    public void setVoiceTalkStatus(boolean isAppTalk) {
        appTalk = isAppTalk;
    }

    /** The frame on screen, or null when nothing plays. */
    public Bitmap capturePicture() {
        if (liveSince == null && !playback) return null;
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(playback ? Color.rgb(40, 90, 160) : Color.rgb(30, 140, 70));
        return frame;
    }

    public void setStreamDownloadCallback(EZOpenSDKListener.EZStreamDownloadCallback callback) {
        downloadCallback = callback;
    }

    public boolean startLocalRecordWithFile(String path) {
        if (liveSince == null && !playback) return false;
        recordPath = path;
        recordSince = getStreamFlow();
        return true;
    }

    /** Writes the stream received since the recording started to its file and reports it. */
    public boolean stopLocalRecord() {
        String path = recordPath;
        if (path == null) return false;
        recordPath = null;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[(int) Math.max(1, getStreamFlow() - recordSince)]);
        } catch (IOException e) {
            if (downloadCallback != null) downloadCallback.onError(EZOpenSDKListener.EZStreamDownloadError.ERROR_EZSTREAM_DOWNLOAD_WRITE_FILE);
            return false;
        }
        if (downloadCallback != null) downloadCallback.onSuccess(path);
        return true;
    }

    /** Bytes received by this player so far. */
    public long getStreamFlow() {
        return streamBytes + (liveSince == null && !playback ? 0 : (System.currentTimeMillis() - streamSince) * BYTES_PER_MS);
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        if (!sdk.hasToken() || file == null || !onCard(file)) {
            post(MSG_PLAYBACK_FAIL, new ErrorInfo(sdk.hasToken() ? 2 : EZOpenSDK.ERROR_NO_TOKEN, "no such recording"));
            return false;
        }
        playback = true;
        paused = false;
        streamSince = System.currentTimeMillis();
        post(MSG_PLAYBACK_SUCCESS, null);
        return true;
    }

    public boolean pausePlayback() {
        if (!playback || paused) return false;
        paused = true;
        return true;
    }

    public boolean resumePlayback() {
        if (!playback || !paused) return false;
        paused = false;
        return true;
    }

    public boolean stopPlayback() {
        if (!playback) return false;
        streamBytes = getStreamFlow();
        playback = false;
        post(MSG_PLAYBACK_STOP, null);
        return true;
    }

    public boolean seekPlayback(Calendar time) {
        return playback && time != null;
    }

    public void release() {
        camera.players.remove(this);
        handler = null;
        holder = null;
    }

    /** A recording handed back by the app (parsed from JSON) matches one on the card by its times. */
    private boolean onCard(EZDeviceRecordFile file) {
        if (file.getStartTime() == null || file.getStopTime() == null) return false;
        for (EZDeviceRecordFile r : camera.records) {
            if (r.getStartTime().getTimeInMillis() == file.getStartTime().getTimeInMillis()
                    && r.getStopTime().getTimeInMillis() == file.getStopTime().getTimeInMillis()) return true;
        }
        return false;
    }

    void post(int what, Object obj) {
        Handler h = handler;
        if (h != null) h.obtainMessage(what, obj).sendToTarget();
    }
}
