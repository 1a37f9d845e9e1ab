package helpers;

import android.os.Binder;

import mx.cynetia.himnario.service.ExoPlayerService;

/**
 * Binder that ExoPlayerService hands to bound clients; it gives them the running service.
 */
public final class ServiceBinder extends Binder {
    public ExoPlayerService getService() {
        return ExoPlayerService.instance;
    }
}
