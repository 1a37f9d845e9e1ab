package helpers;

import java.io.File;

import app.util.AppUtils;
import mx.cynetia.himnario.service.DownloadService;

/**
 * Kind 0 runs when DownloadService is created: while no download is running, temp files left in
 * <external files>/tmp by an earlier run are deleted. Kind 1 runs 5.5 hours later, before the
 * system's time limit for data-sync foreground services: every download is cancelled and the
 * service stops.
 */
public final class CleanupTask implements Runnable {
    public final DownloadService service;
    public final int kind;

    public CleanupTask(DownloadService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            if (DownloadService.isDownloading()) {
                return;
            }
            try {
                AppUtils.deleteRecursively(new File(service.getExternalFilesDir(null).getAbsolutePath() + "/tmp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DownloadService.cancelAll();
            service.stopSelf();
        }
    }
}
