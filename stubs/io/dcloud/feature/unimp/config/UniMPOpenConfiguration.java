// Stand-in for the DCloud uni-app SDK's options for opening a mini-program (io.dcloud.feature.unimp.config).
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public String path;
    public JSONObject extraData = new JSONObject();
}
