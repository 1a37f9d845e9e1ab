package app.player;

import mx.cynetia.himnario.fragment.PlayerFragment;

public final class PlayerSeekListener implements u5.g_2 {
    public final PlaybackController player;

    public PlayerSeekListener(final PlaybackController player) {
        this.player = player;
    }

    /**
     * Only user changes move the position. The int cast truncates, e.g. 12.9 becomes 12.
     */
    @Override
    public final void a(final float value, final boolean fromUser) {
        final PlaybackController player = this.player;
        if (fromUser) {
            player.position = (int) value;
            PlayerFragment playerFragment = player.playerFragment;
            if (playerFragment != null) {
                playerFragment.updateProgress(player.position, player.lastUpdate);
            }
        } else {
            player.getClass();
        }
    }
}
