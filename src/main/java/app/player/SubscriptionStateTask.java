/*
 * Completion callback: mode 0 logs a user_subscribed analytics event, and any other mode clears
 * PlaybackController's stopRequested and serviceBound flags.
 */
package app.player;

import app.callback.DoneCallback;
import app.util.AppUtils;

public final class SubscriptionStateTask implements DoneCallback {
    public final int mode;

    public SubscriptionStateTask(int mode) {
        this.mode = mode;
    }

    @Override
    public void onDone() {
        switch (this.mode) {
            case 0:
                AppUtils.logFirebaseEvent(null, "user_subscribed");
                break;
            default:
                PlaybackController.stopRequested = false;
                PlaybackController.serviceBound = false;
        }
    }
}
