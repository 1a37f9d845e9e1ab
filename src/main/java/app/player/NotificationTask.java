/*
 * Completion callback that acts on a DownloadTask's progress notification according to its mode.
 * Mode 0 marks the service as bound and shows the notification, and mode 1 only shows it. Any
 * other mode cancels the notification whose id is the title_home string resource, if a
 * notification manager exists.
 */
package app.player;

import android.app.NotificationManager;

import app.callback.DoneCallback;

import mx.cynetia.himnario.R;

public final class NotificationTask
implements DoneCallback {
    
    public final int mode;
    public final DownloadTask target;
    
    public NotificationTask(DownloadTask target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public void onDone() {
        switch (this.mode) {
            case 0: {
                target.serviceBound = true;
                target.showProgressNotification(target.category, target.hymnId, target.hymnNumber);
                break;
            }
            case 1: {
                target.showProgressNotification(target.category, target.hymnId, target.hymnNumber);
                break;
            }
            default: {
                //cancel
                if (target.notificationManager != null) {
                    target.notificationManager.cancel(R.string.title_home);
                }
            }
        }
    }
    
}
