package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Calls of API 26 kept apart from DownloadTask so they are only reached on API 26+: the download
 * notification channel, its notification builder and the foreground service start.
 */
public abstract class ApiCompat {

    public static NotificationChannel newDownloadChannel() {
        return new NotificationChannel("mx.cynetia.himnario.download.CHANNELID", "Descargas",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static void setupChannel(NotificationChannel channel) {
        channel.setDescription("Progreso de las descargas");
    }

    /**
     * The channel makes no sound; the progress notification is refreshed often.
     */
    public static void finishChannelSetup(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static Notification.Builder newNotificationBuilder(Context context) {
        return new Notification.Builder(context, "mx.cynetia.himnario.download.CHANNELID");
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
