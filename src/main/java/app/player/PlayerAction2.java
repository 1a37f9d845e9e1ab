/*
 * Runs one of five player updates chosen by actionId, working on PlaybackController's static
 * flags, its player fragment and ExoPlayerService's static controls.
 */
package app.player;

import app.callback.DoneCallback;

import android.app.NotificationManager;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.service.ExoPlayerService;

public final class PlayerAction2 implements DoneCallback {
    public final int actionId;
    public final PlaybackController player;

    public PlayerAction2(final PlaybackController player, final int actionId) {
        this.actionId = actionId;
        this.player = player;
    }

    @Override
    public final void onDone() {
        final PlaybackController player = this.player;
        switch (actionId) {
            case 0:
                // Acts only while a song is loading: it clears that flag, rewinds position to 0,
                // starts playback, and shows progress 0 against the duration.
                if (PlaybackController.loadingSong) {
                    PlaybackController.loadingSong = false;
                    player.position = 0L;
                    PlaybackController.manualState = true;
                    player.playerFragment.showLoading();
                    ExoPlayerService.play();
                    player.updateNotification();
                    // lastUpdate holds the track duration here; PlayerSeekListener passes it again
                    // as the total while the user drags.
                    player.lastUpdate = ExoPlayerService.getDuration();

                    player.playerFragment.updateProgress(player.position, player.lastUpdate);
                }
                break;
            case 1:
                // Switches to the pause buttons and restarts progress updates through
                // scheduleProgressUpdate.
                player.playerFragment.showPauseButtons();
                player.updateNotification();
                player.scheduleProgressUpdate();
                break;
            case 2:
                player.playerFragment.showLoading();
                break;
            case 3:
                // Stops progress updates and puts the slider, progress indicator and shown
                // position back to 0 before deciding what plays next.
                player.mainHandler.removeCallbacks(player.progressUpdater);
                player.playerFragment.showPlayButtons();

                if (player.playerFragment.getActivity() != null) {
                    Slider slider = (Slider) player.playerFragment.getActivity().findViewById(R.id.seekbar_large);
                    LinearProgressIndicator progressIndicator = (LinearProgressIndicator) player.playerFragment.getActivity().findViewById(R.id.player_progress);
                    slider.setValue(0.0f);
                    if (progressIndicator != null) {
                        progressIndicator.setProgress(0);
                    }
                }

                PlaybackController.paused = false;
                PlaybackController.manualState = false;
                PlaybackController.playPending = true;

                player.playerFragment.updateProgress(0, 0);

                // Advances with playNext(true) unless switchPending is set; both paths leave the
                // UI reset.
                if (!PlaybackController.switchPending) {
                    player.playNext(true);
                    break;
                }
                break;
            default:
                // Full stop: all state flags are cleared, progress updates end, the player hides,
                // and its notification is cancelled if a manager exists.
                PlaybackController.manualState = false;
                PlaybackController.paused = false;
                PlaybackController.loadingSong = false;


                player.mainHandler.removeCallbacks(player.progressUpdater);
                player.playerFragment.hidePlayer();
                PlaybackController.serviceBound = false;
                player.notifyFragments();
                NotificationManager notificationManager = player.notificationManager;
                if (notificationManager != null) {
                    notificationManager.cancel(2131820984);
                }

                break;
        }
    }
}
