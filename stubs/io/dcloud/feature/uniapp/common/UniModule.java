package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the DCloud uni-app runtime (see UniSDKInstance): a native module; the runtime sets
 * mUniSDKInstance when it creates one.
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
