package app.background;

import java.util.ArrayList;

/**
 * Told the whole list of playlists after the user drags one to a new row, so the new order can be
 * stored.
 */
public interface PlaylistInteractionListener {
    void savePlaylist(ArrayList prList);
}
