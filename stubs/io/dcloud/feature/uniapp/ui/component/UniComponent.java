package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

/**
 * Stand-in for the DCloud uni-app runtime (see UniSDKInstance): a native view component of a page.
 */
public abstract class UniComponent<T extends View> {
    private final UniSDKInstance instance;
    private final AbsVContainer parent;
    private final AbsComponentData basicComponentData;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
        this.parent = parent;
        this.basicComponentData = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    /** The runtime makes the host view once, when the component is laid out. */
    public T createView() {
        if (hostView == null) {
            hostView = initComponentHostView(getContext());
        }
        return hostView;
    }

    public T getHostView() {
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public UniSDKInstance getInstance() {
        return instance;
    }

    public AbsVContainer getParent() {
        return parent;
    }

    public AbsComponentData getBasicComponentData() {
        return basicComponentData;
    }

    /** Sends an event to the page, e.g. fireEvent("onrecv", {detail: ...}). */
    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(this, type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
    }
}
