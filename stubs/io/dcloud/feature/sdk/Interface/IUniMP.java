// Stand-in for the DCloud uni-app SDK's handle of an open mini-program (io.dcloud.feature.sdk.Interface).
package io.dcloud.feature.sdk.Interface;

import java.util.List;

public interface IUniMP {
    String getAppid();

    boolean isRunning();

    boolean showUniMP();

    boolean hideUniMP();

    boolean closeUniMP();

    boolean sendUniMPEvent(String event, Object data);

    /** The events the app sent it, each {event, data}, in order (stand-in only). */
    List<Object[]> getReceivedEvents();
}
