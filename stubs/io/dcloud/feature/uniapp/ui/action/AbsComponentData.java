package io.dcloud.feature.uniapp.ui.action;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the DCloud uni-app runtime (see UniSDKInstance): a component's tag data, its
 * attributes from the page.
 */
public class AbsComponentData<T> {
    private final Map<String, Object> attrs;

    public AbsComponentData(Map<String, Object> attrs) {
        this.attrs = attrs == null ? Collections.emptyMap() : attrs;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
