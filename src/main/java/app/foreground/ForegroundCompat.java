package app.foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import mx.cynetia.himnario.R;

/**
 * Foreground start of the download service on API 29+, where the service type is given.
 */
public abstract class ForegroundCompat {

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(R.string.title_home, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
