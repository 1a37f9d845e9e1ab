package app.playlist;

import android.view.View;

import mx.cynetia.himnario.util.MessageUtil;
import app.velmeza.pager.SongListAdapter;

import java.util.Random;

/**
 * kind 0 dismisses the fragment (i(false, false), that is dismiss()). Kind 1 and every other
 * value open the rename dialog with no playlist.
 *
 * Built for a PlaylistFragment2 (owner), kind 0 plays a random song from the adapter's playlist.
 * Any other kind asks the user to confirm downloading the whole playlist.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final PlaylistFragment fragment;
    public final PlaylistFragment2 owner;

    public ActionClickListener(PlaylistFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.owner = null;
    }

    public ActionClickListener(PlaylistFragment2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.fragment = null;
    }

    public final int kind;

    @Override
    public final void onClick(View v) {
        if (owner != null) {
            PlaylistFragment2 f = owner;
            switch (kind) {
                case 0 -> {
                    com.bumptech.glide.d_2.setShuffle(f.getContext(), Boolean.TRUE);
                    int count = ((SongListAdapter) f.recyclerView.getAdapter()).playlist.songs.size();
                    // An empty playlist does nothing, because Random.nextInt rejects a bound of 0.
                    // With 5 songs the index is 0 to 4.
                    if (count > 0) {
                        int rand = new Random().nextInt(count);
                        PlaylistFragment2.playItem(f, v, null, rand, 0, null);
                    }
                }
                default -> {
                    Long playlistId = PlaylistFragment2.playlistId;
                    // show playlist download dialog
                    MessageUtil.askDownload(f.getContext(),
                            "Los himnos en este playlist ser\u00e1n descargados.\n\u00bfEst\u00e1s seguro de comenzar?",
                            new DialogClickListener(f, 1));
                }
            }
            return;
        }
        switch (kind) {
            case 0:
                fragment.dismiss();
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
