package helpers;

import android.support.v4.media.session.MediaSessionCompat;

import app.player.PlaybackController;
import mx.cynetia.himnario.fragment.PlayerFragment;

/**
 * Kind 0 is the media session callback of ExoPlayerService: play, pause, next, previous and stop
 * requests from media buttons and other controllers go to the player's controller the way
 * NotificationBroadcast handles them (play and pause only toggle when the state differs). Nothing happens while there is no controller.
 */
public final class SessionCallback extends MediaSessionCompat.Callback {
    public final int kind;

    public SessionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onPlay() {
        PlaybackController controller = PlayerFragment.controller;
        if (controller != null && (PlaybackController.paused || PlaybackController.playPending)) {
            controller.togglePlayPause();
        }
    }

    @Override
    public void onPause() {
        PlaybackController controller = PlayerFragment.controller;
        if (controller != null && !PlaybackController.paused) {
            controller.togglePlayPause();
        }
    }

    @Override
    public void onSkipToNext() {
        PlaybackController controller = PlayerFragment.controller;
        if (controller != null) {
            controller.playNext();
        }
    }

    @Override
    public void onSkipToPrevious() {
        PlaybackController controller = PlayerFragment.controller;
        if (controller != null) {
            controller.playPrevious();
        }
    }

    @Override
    public void onStop() {
        PlaybackController controller = PlayerFragment.controller;
        if (controller != null) {
            controller.stopPlayback(null);
        }
    }
}
