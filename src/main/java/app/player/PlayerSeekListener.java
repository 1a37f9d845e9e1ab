/*
 * Slider change listener that copies a user drag into PlaybackController.position and the
 * fragment's progress display; PlayerHolder does the actual seek on release.
 */
package app.player;

import com.google.android.material.slider.Slider;

import mx.cynetia.himnario.fragment.PlayerFragment;

public final class PlayerSeekListener implements Slider.OnChangeListener {
    public final PlaybackController player;

    public PlayerSeekListener(final PlaybackController player) {
        this.player = player;
    }

    @Override
    public final void onValueChange(final Slider slider, final float value, final boolean fromUser) {
        final PlaybackController player = this.player;
        if (fromUser) {
            // The float is truncated to an int, and updateProgress is skipped when no fragment is
            // attached.
            player.position = (int) value;
            PlayerFragment playerFragment = player.playerFragment;
            if (playerFragment != null) {
                playerFragment.updateProgress(player.position, player.lastUpdate);
            }
        } else {
            // Programmatic changes, such as the reset to 0 in PlayerAction2, are ignored.
            player.getClass();
        }
    }
}
