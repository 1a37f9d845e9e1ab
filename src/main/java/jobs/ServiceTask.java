package jobs;

import app.player.NotificationTask;
import mx.cynetia.himnario.service.DownloadService;

/**
 * Kind 8 runs for each start command of DownloadService: the starter's auxiliary callback shows
 * the progress notification again, which keeps the service in the foreground.
 */
public final class ServiceTask implements Runnable {
    public final int kind;

    public ServiceTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        NotificationTask callback = DownloadService.auxiliaryCallback;
        if (callback != null) {
            callback.onDone();
        }
    }
}
