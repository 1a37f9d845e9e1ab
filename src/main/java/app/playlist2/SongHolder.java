/*
 * Mutable holder tying a song to its playlist, position, label and view.
 */
package app.playlist2;

import android.view.View;

public final class SongHolder {
    public Integer index;
    public Playlist playlist;
    public int position;
    public String label;
    public Song song;
    public View view;
}
