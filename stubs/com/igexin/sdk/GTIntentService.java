// Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): the app's receiver of push
// events. The intent extras below carry what the push cloud would deliver.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Only client ids and pass-through payloads read from intent extras are dispatched; unlike the
 * Getui SDK, this stub never reports the service pid or notification arrivals and clicks.
 */
public abstract class GTIntentService extends Service {
    public static final String EXTRA_CLIENT_ID = "gt.client_id";
    public static final String EXTRA_PAYLOAD = "gt.payload";
    public static final String EXTRA_TASK_ID = "gt.task_id";
    public static final String EXTRA_MESSAGE_ID = "gt.message_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String cid = intent.getStringExtra(EXTRA_CLIENT_ID);
            if (cid != null) onReceiveClientId(this, cid);
            byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
            if (payload != null) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                        intent.getStringExtra(EXTRA_TASK_ID), intent.getStringExtra(EXTRA_TASK_ID), payload));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String cid);

    public abstract void onReceiveDeviceToken(Context context, String token);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
