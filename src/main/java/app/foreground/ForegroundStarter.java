package app.foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Foreground start of the player service on API 29+, where the service type is given. The id is
 * the player notification's, so the notification is replaced in place.
 */
public abstract class ForegroundStarter {

    public static void start(Service service, Notification notification) {
        service.startForeground(2131820984, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
