/*
 * Runs when some work is done, switched on kind: kind 0 clears a PlayerFragment's progress display
 * to zero, and any other kind resets the billing purchase view and logs the
 * "user_trying_to_bypass_subscription" Firebase event.
 */
package app.playlist;

import app.player.BillingManager;
import app.util.AppUtils;

import app.callback.DoneCallback;

import mx.cynetia.himnario.fragment.PlayerFragment;

public final class PlayerCallback implements DoneCallback {
    public final Object target;

    public PlayerCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;

    @Override
    public final void onDone() {
        switch (kind) {
            case 0:
                ((PlayerFragment) target).updateProgress(0L, 0L);
                break;
            default: {
                BillingManager manager = (BillingManager) target;
                // getClass() throws NullPointerException if target is null, before the static
                // reset runs.
                manager.getClass();
                BillingManager.resetPurchaseView();
                AppUtils.logFirebaseEvent(null, "user_trying_to_bypass_subscription");
                break;
            }
        }
    }
}
