// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which isn't served: no push cloud
// is reached. initialize() gives the app a stable client id, handed to the app's GTIntentService.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean preInitialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context) {
        preInitialized = true;
    }

    /** Starts the app's GTIntentService with this device's client id, as the SDK does once registered. */
    public void initialize(Context context) {
        if (!preInitialized) preInit(context);
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        Class<?> service = intentService(context);
        if (service != null) {
            context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
        }
    }

    private static Class<?> intentService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) return null;
            for (ServiceInfo info : services) {
                Class<?> c = Class.forName(info.name);
                if (GTIntentService.class.isAssignableFrom(c)) return c;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null;
        }
        return null;
    }
}
