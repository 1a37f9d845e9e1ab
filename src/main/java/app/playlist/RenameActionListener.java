/*
 * Handles keyboard actions for the rename dialog's text field: the Done action submits the field's
 * text to PlaylistFragment.createPlaylist with the dialog and playlist id.
 */
package app.playlist;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

public final class RenameActionListener implements TextView.OnEditorActionListener {
    public final Dialog dialog;
    public final PlaylistFragment fragment;
    public final Long playlistId;

    public RenameActionListener(PlaylistFragment fragment, Dialog dialog, Long playlistId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.playlistId = playlistId;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE; returning false leaves the event unconsumed, so the
        // default editor handling still runs.
        if (actionId == 6) {
            String text = v.getText().toString();
            PlaylistFragment.createPlaylist(fragment, dialog, playlistId, text);
        }
        return false;
    }
}
