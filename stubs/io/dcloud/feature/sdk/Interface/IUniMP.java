// Stand-in for the DCloud uni-app SDK's handle of an open mini-program (io.dcloud.feature.sdk.Interface).
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.util.List;

public interface IUniMP {
    String getAppid();

    /** Spelt as the SDK spells it. */
    boolean isRuning();

    boolean showUniMP();

    boolean hideUniMP();

    boolean closeUniMP();

    boolean sendUniMPEvent(String event, Object data);

    /** The options it was opened with (stand-in only). */
    UniMPOpenConfiguration getConfiguration();

    /** The events the app sent it, each {event, data}, in order (stand-in only). */
    List<Object[]> getReceivedEvents();
}
