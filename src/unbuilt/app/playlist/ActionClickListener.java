package app.playlist;

import android.view.View;

/**
 * kind 0 calls i(false, false). Kind 1 and every other value open the rename dialog with no
 * playlist.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final PlaylistFragment fragment;

    public ActionClickListener(PlaylistFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                fragment.i(false, false);
                break;
            case 1:
                fragment.showRenameDialog(null, null);
                break;
            default:
                fragment.showRenameDialog(null, null);
                break;
        }
    }
}
