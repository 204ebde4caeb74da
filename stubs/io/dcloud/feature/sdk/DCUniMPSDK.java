// Stand-in for the DCloud uni-app mini-program runtime (io.dcloud.feature.sdk.DCUniMPSDK), a host
// that can't be had here: it keeps the open mini-programs (no JS runs), records the events the app
// sends them, starts the app's activities, and hands events a mini-program sends (sendNativeEvent)
// to the app's callback.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    private Context context;
    private boolean initialized;
    private IOnUniMPEventCallBack eventCallBack;
    private IUniMPOnCloseCallBack closeCallBack;
    private final Map<String, UniMP> running = new ConcurrentHashMap<>();

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        initialized = true;
        callback.onInitFinished(true);
    }

    public boolean isInitialize() {
        return initialized;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration configuration) {
        UniMP uniMP = new UniMP(appId, configuration);
        running.put(appId, uniMP);
        return uniMP;
    }

    /** Starts the activity in the mini-program's task; here, a new task of the app. */
    public void startActivityForUniMPTask(String appId, Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The running mini-program with this id, or null. */
    public IUniMP getUniMP(String appId) {
        return running.get(appId);
    }

    /** What a running mini-program's uni.sendNativeEvent does: hands the event to the app's callback. */
    public void sendNativeEvent(String appId, String event, Object data, DCUniMPJSCallback callback) {
        if (eventCallBack != null && running.containsKey(appId)) {
            eventCallBack.onUniMPEventReceive(appId, event, data, callback);
        }
    }

    private class UniMP implements IUniMP {
        private final String appId;
        private final UniMPOpenConfiguration configuration;
        private final List<Object[]> events = new ArrayList<>();
        private boolean shown = true;

        UniMP(String appId, UniMPOpenConfiguration configuration) {
            this.appId = appId;
            this.configuration = configuration;
        }

        @Override
        public String getAppid() {
            return appId;
        }

        @Override
        public boolean isRunning() {
            return running.get(appId) == this;
        }

        @Override
        public boolean showUniMP() {
            shown = isRunning();
            return shown;
        }

        @Override
        public boolean hideUniMP() {
            if (!isRunning()) return false;
            shown = false;
            return true;
        }

        @Override
        public boolean closeUniMP() {
            if (!running.remove(appId, this)) return false;
            if (closeCallBack != null) closeCallBack.onClose(appId);
            return true;
        }

        @Override
        public boolean sendUniMPEvent(String event, Object data) {
            if (!isRunning()) return false;
            events.add(new Object[] {event, data});
            return true;
        }

        @Override
        public List<Object[]> getReceivedEvents() {
            return events;
        }
    }
}
