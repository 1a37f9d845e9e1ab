package app.player;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

import mx.cynetia.himnario.service.ExoPlayerService;

/**
 * Holds a controller reference only. As the seek slider's touch listener it stops the progress
 * updates while the thumb is dragged, then seeks to where it was let go.
 */
public final class PlayerHolder implements Slider.OnSliderTouchListener {
    public final PlaybackController player;

    public PlayerHolder(PlaybackController controller) {
        this.player = controller;
    }

    @Override
    public final void onStartTrackingTouch(@NonNull Slider slider) {
        player.mainHandler.removeCallbacks(player.progressUpdater);
    }

    @Override
    public final void onStopTrackingTouch(@NonNull Slider slider) {
        // The updates restart only while playing; a seek while paused leaves them stopped.
        ExoPlayerService.seekTo((long) slider.getValue());
        if (ExoPlayerService.isPlaying()) {
            player.scheduleProgressUpdate();
        }
    }
}
