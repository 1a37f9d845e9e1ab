package app.playlist;

import mx.cynetia.himnario.service.ExoPlayerService;

import sliders.ValueListener;

public final class SeekBarListener implements ValueListener {
    @Override
    public final void onValueChanged(float value, boolean fromUser) {
        // Only user drags seek. Programmatic value updates are ignored, and any fraction of the
        // value is dropped.
        if (fromUser) {
            ExoPlayerService.seekTo((long) value);
        }
    }
}
