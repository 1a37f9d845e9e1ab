package helpers;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import app.callback.DoneCallback;
import mx.cynetia.himnario.service.ExoPlayerService;

/**
 * Forwards the player's state to the callbacks PlayerFragment installs in ExoPlayerService:
 * buffering to updateAction, playing to playbackAction, the end of a track to extraAction, a
 * return to idle to completionCallback, and errors (their message) to resultHandler.
 */
public final class EventListener implements Player.Listener {

    private static void run(DoneCallback callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                run(ExoPlayerService.updateAction);
                break;
            case Player.STATE_ENDED:
                run(ExoPlayerService.extraAction);
                break;
            case Player.STATE_IDLE:
                run(ExoPlayerService.completionCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            run(ExoPlayerService.playbackAction);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (ExoPlayerService.resultHandler != null) {
            ExoPlayerService.resultHandler.onResult(new String[]{String.valueOf(error.getMessage())});
        }
    }
}
