// Stand-in for the DCloud uni-app SDK's reply channel to a mini-program's event
// (io.dcloud.feature.unimp): keeps the replies in order.
package io.dcloud.feature.unimp;

import java.util.ArrayList;
import java.util.List;

public class DCUniMPJSCallback {
    public final List<Object> replies = new ArrayList<>();

    public void invoke(Object data) {
        replies.add(data);
    }

    public void invokeAndKeepAlive(Object data) {
        replies.add(data);
    }
}
