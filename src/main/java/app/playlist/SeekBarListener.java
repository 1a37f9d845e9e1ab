/*
 * Seeks the ExoPlayerService to the slider's value, truncated to a long, but only for changes made
 * by the user, not by code.
 */
package app.playlist;

import mx.cynetia.himnario.service.ExoPlayerService;

import com.google.android.material.slider.Slider;

public final class SeekBarListener implements Slider.OnChangeListener {
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            ExoPlayerService.seekTo((long) value);
        }
    }
}
