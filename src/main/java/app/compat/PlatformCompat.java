package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Calls of API 26 kept apart from PlaybackController so they are only reached on API 26+: the
 * player notification channel and the foreground service start.
 */
public abstract class PlatformCompat {

    public static NotificationChannel createChannel() {
        return new NotificationChannel("mx.ejemplo.himnario.CHANNELID", "Reproductor",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static void prepareChannel(NotificationChannel channel) {
        channel.setDescription("Controles de reproducción");
    }

    /**
     * The media notification makes no sound and shows no badge.
     */
    public static void configureChannel(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.setShowBadge(false);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
