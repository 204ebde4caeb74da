/*
 * Plays the device's default ringtone on loop through one static MediaPlayer shared by both
 * methods. Both are synchronized on the class, so a play and a stop never interleave.
 */
package elmevik.uniplugin.trtc.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

/**
 * The incoming-call ring: the device's ringtone, looped until stopped.
 */
public class MediaPlayerUtils {
    private static MediaPlayer player;

    public static synchronized void playCallInSound(Context context) {
        // Any ring already playing is released first, so a second call replaces the player instead
        // of leaving the old one running.
        stopCallInRing();
        try {
            player = new MediaPlayer();
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w("trtc-", "playCallInSound failed", e);
            // A failure anywhere from setting the source to start releases the half-built player
            // and clears the field.
            stopCallInRing();
        }
    }

    public static synchronized void stopCallInRing() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
