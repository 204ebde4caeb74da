/*
 * Holds the plugin's process-wide intercom state. init hands one config to both the CloudCache
 * singleton and RTCSdk. iotAuth lazily builds a single Retrofit-backed CloudAuth from the context
 * held by CloudCache. One static TRTCReceiver is registered and unregistered for the in-app
 * hang-up broadcast.
 */
package elmevik.uniplugin.trtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import elmevik.uniplugin.trtc.impl.CloudAuth;
import elmevik.uniplugin.trtc.impl.CloudAuthRetrofit;
import elmevik.uniplugin.trtc.utils.CloudCache;

import com.smart.sdk.rtc.Config;
import com.smart.sdk.rtc.RTCSdk;

public class CloudSdk {

    /**
     * Shared by register and unregister. Null means no receiver is held, so the next register
     * builds a fresh one.
     */
    private static BroadcastReceiver receiver;

    public static final String ACTION_HANGUP = "ELMEVIK_INTERCOM_ACTION_HANGUP"; // 挂断消息（内部消费）

    /**
     * volatile so that the double-checked lazy creation in iotAuth publishes a fully built
     * instance to other threads.
     */
    private static volatile CloudAuth cloudAuth;

    public static void init(Config config) {
        CloudCache.INSTANCE().init(config);
        RTCSdk.init(config);
    }

    /**
     * Iot鉴权
     */
    public static CloudAuth iotAuth(){
        // Checked once without the lock and again inside it, so two racing first callers still
        // create only one instance.
        if (cloudAuth == null) {
            synchronized (CloudAuth.class) {
                if (cloudAuth == null) {
                    Context appContext = CloudCache.INSTANCE().getContext();
                    cloudAuth = new CloudAuthRetrofit(appContext);
                }
            }
        }
        return cloudAuth;
    }

    /**
     * 注册广播接收器
     *
     */
    public static void registerBroadcastReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(ACTION_HANGUP);
        // The same receiver object is reused, so a second register call registers that same object
        // again.
        if (receiver == null) {
            receiver = new TRTCReceiver();
            Log.i("trtc-", "registerBroadcastReceiver: ");
        }
        // From API 34 the overload that takes a flags argument is used, not exported: only the app's
        // own hang-up reaches it. Older levels only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 注销广播接收器
     */
    public static void unregisterReceiver(Context context) {
        Log.i("trtc-", "unregisterReceiver: ");
        // 未注册时无需注销
        if (receiver == null) {
            // Returning early keeps a second unregister from handing an unregistered receiver to
            // the framework, which throws IllegalArgumentException for that case.
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
    }


}
