package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the DCloud uni-app runtime (see UniSDKInstance): a JS callback. invoke answers once;
 * invokeAndKeepAlive keeps the callback for more answers.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
