package app.playlist;

import android.view.View;

import app.dialog.DialogHelper;
import app.velmeza.pager.SongListAdapter;

import java.util.Random;

/**
 * Kind 0 plays a random song from the adapter's playlist. Any other kind asks the user to confirm
 * downloading the whole playlist.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final PlaylistFragment2 owner;
    public final int kind;

    public ActionClickListener(PlaylistFragment2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PlaylistFragment2 f = owner;
        switch (kind) {
            case 0 -> {
                com.bumptech.glide.d_2.z(f.getContext(), Boolean.TRUE);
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
                DialogHelper.showConfirm(f.getContext(),
                        "Los himnos en este playlist ser\u00e1n descargados.\n\u00bfEst\u00e1s seguro de comenzar?",
                        new PlaylistClickListener(f, 1));
            }
        }
    }
}
