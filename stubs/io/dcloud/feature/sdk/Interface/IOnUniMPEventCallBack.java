// Stand-in for the DCloud uni-app SDK's callback for events a mini-program sends the app
// (io.dcloud.feature.sdk.Interface).
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

public interface IOnUniMPEventCallBack {
    void onUniMPEventReceive(String appId, String event, Object data, DCUniMPJSCallback callback);
}
