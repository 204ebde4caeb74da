// Stand-in for the QQ Connect SDK's Tencent (com.tencent.tauth), a sign-in service that isn't served. It
// signs in one QQ account per instance, without the QQ app: a login answers on the main thread, after the
// call returns as the app's answer would, through the listener it was given, with the account's openid
// and access token (the token stands for the account, as the backend's social login takes it). With no
// activity to sign in from, it answers with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;
    private final String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    private final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int loginServerSide(Activity activity, String scope, IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (activity == null) {
            main.post(() -> listener.onError(new UiError(-1, "no activity to sign in from", appId)));
            return -1;
        }
        main.post(() -> {
            try {
                listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                        .put("access_token", accessToken).put("expires_in", 7776000));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), appId));
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
