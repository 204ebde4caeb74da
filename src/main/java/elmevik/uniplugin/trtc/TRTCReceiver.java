/*
 * Handles the in-app hang-up broadcast that TrtcModule sends. On the matching action it destroys
 * the SDK's RTC session and logs which process received it.
 */
package elmevik.uniplugin.trtc;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.smart.sdk.rtc.RTCSdk;

public class TRTCReceiver extends BroadcastReceiver {

    private static final String TAG = "trtc-";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Guards the switch below, which would throw on a null action string. Any other action
        // only gets logged.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        Log.i(TAG, "收到广播" + intent.getAction() + " 当前进程：" + getProcessName(context));
        switch (intent.getAction()) {
            case CloudSdk.ACTION_HANGUP: // 应用内部消息消费挂断
                Log.i(TAG, "uni挂断，会话清除 当前进程：" + getProcessName(context));
                RTCSdk.iotRTC().destroy();
                break;
        }

    }

    /**
     * Finds this process's name by matching its pid against the running app processes. Returns an
     * empty string when none matches.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) return process.processName;
        }
        return "";
    }
}
