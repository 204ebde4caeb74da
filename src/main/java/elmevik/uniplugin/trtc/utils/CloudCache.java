/*
 * Process-wide singleton holding the Config handed to init, from which getContext reads the
 * context. getContext dereferences that config, so it must follow init or it throws a
 * NullPointerException.
 */
package elmevik.uniplugin.trtc.utils;

import android.content.Context;

import com.smart.sdk.rtc.Config;

/**
 * The plug-in's SDK configuration, kept from CloudSdk.init.
 */
public class CloudCache {
    private static final CloudCache INSTANCE = new CloudCache();
    private Config config;

    public static CloudCache INSTANCE() {
        return INSTANCE;
    }

    public void init(Config config) {
        this.config = config;
    }

    public Context getContext() {
        return config.getContext();
    }
}
