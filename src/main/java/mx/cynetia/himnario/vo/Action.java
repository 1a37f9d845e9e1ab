/*
 * Mutable holder for one action: an integer action type, a content type string, and optionally the
 * playlist, position and song it concerns, plus the View it came from. Objects start with null
 * fields (0 for the type) and are filled through setters; nothing here validates or links the
 * values.
 */
package mx.cynetia.himnario.vo;

import android.view.View;

public final class Action {
    private int actionType;
    private String contentType;
    private Playlist playlist;
    /**
     * Boxed so it can stay null when no position applies, so callers of getPosition must handle
     * null.
     */
    private Integer position;
    private Song song;

    /**
     * Written only by setSource; no getter reads it here.
     */
    private View source;

    /**
     * @return ACTION type.
     */
    public final int getActionType() {
        return actionType;
    }

    /**
     * @return content type
     */
    public final String getContentType() {
        return contentType;
    }

    /**
     * @return playlist
     */
    public final Playlist getPlaylist() {
        return this.playlist;
    }

    /**
     * @return position
     */
    public final Integer getPosition() {
        return position;
    }

    /**
     * @return song
     */
    public final Song getSong() {
        return this.song;
    }

    /**
     * @param actionType ACTION type.
     */
    public final void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * @param contentType content type
     */
    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @param playlist playlist
     */
    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * @param position position
     */
    public final void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * @param song song
     */
    public final void setSong(Song song) {
        this.song = song;
    }

    public final void setSource(View source) {
        this.source = source;
    }
}
