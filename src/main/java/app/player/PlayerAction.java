/*
 * Done callback whose actionId picks a change to PlaybackController's static service flags. Value
 * 0 marks the service bound and 1 clears the starting flag, each then refreshing the notification.
 * Any other value clears bound, starting and stopRequested, notifies the fragments, cancels the
 * notification and hides the player.
 */
package app.player;

import app.callback.DoneCallback;

public final class PlayerAction implements DoneCallback {
    public final int actionId;
    public final PlaybackController player;

    public PlayerAction(final PlaybackController player, final int actionId) {
        this.actionId = actionId;
        this.player = player;
    }

    @Override
    public final void onDone() {
        final int actionId = this.actionId;
        final PlaybackController player = this.player;
        switch (actionId) {
            case 0:
                // player.getClass() makes a null controller throw before any static flag changes.
                player.getClass();
                PlaybackController.serviceBound = true;
                player.updateNotification();
                break;
            case 1:
                player.getClass();
                PlaybackController.serviceStarting = false;
                player.updateNotification();
                break;
            default:
                player.getClass();
                PlaybackController.serviceBound = false;
                PlaybackController.serviceStarting = false;
                PlaybackController.stopRequested = false;
                player.notifyFragments();
                player.cancelNotification();
                player.playerFragment.hidePlayer();
                break;
        }
    }
}
