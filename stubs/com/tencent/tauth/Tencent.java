// Stand-in for the QQ Connect SDK's Tencent (com.tencent.tauth), a sign-in service that isn't served:
// there is no QQ app here, so a login ends at once with an error and no result arrives later.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int loginServerSide(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ app not installed", appId));
        return -1;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
