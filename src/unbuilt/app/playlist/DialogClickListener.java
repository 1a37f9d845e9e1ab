package app.playlist;

import adsruntime.RuntimeServices;

import adsutil.LinkOpener;
import adsutil.MenuController;
import adsutil.PendingAction;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import holders.PairHolder;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.velmeza.pager.SongListAdapter;
import app.playlist2.Playlist;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.support.ActionHandler;

/**
 * kind 0 deletes a playlist, 1 plays every song shown in PlaylistFragment2, 2 records the button
 * or item index, 3 runs a pending action, and any other kind opens a help link.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;

    /**
     * The controller is only checked for null; it is not stored.
     */
    public DialogClickListener(MenuController controller, Context context) {
        this.kind = 4;
        this.target = context;
        Objects.requireNonNull(controller);
    }

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                PairHolder o = (PairHolder) target;
                // -1 is DialogInterface.BUTTON_POSITIVE. Every other button does nothing.
                if (-1 == which) {
                    try {
                        PlaylistFragment fragment = (PlaylistFragment) ((ActionHandler) o.handler).target;
                        Context ctx = fragment.getContext();
                        Long idToRemove = ((Playlist) o.item).playlistId;
                        JSONArray all = PlaylistStore.loadPlaylists(ctx);
                        JSONArray filtered = new JSONArray();
                        // Rebuilds the array without the matching id. Entries that lack "id" are
                        // dropped too. A null idToRemove keeps every entry that has an id.
                        for (int i = 0; i < all.length(); i++) {
                            JSONObject playlistJson = all.getJSONObject(i);
                            if (playlistJson != null && playlistJson.has("id")) {
                                Long id = playlistJson.getLong("id");
                                if (!id.equals(idToRemove)) {
                                    filtered.put(all.get(i));
                                }
                            }
                        }
                        // A JSONException in the loop skips this save, so the stored list stays
                        // unchanged.
                        PlaylistStore.savePlaylistJson(ctx, "DB_PLAYLIST", filtered, true);
                        PlaylistFragment fragment2 = (PlaylistFragment) ((ActionHandler) o.handler).target;
                        View rootView = fragment2.getView();
                        Handler handler = PlaylistFragment.mainHandler;
                        fragment2.setupRecyclerView(rootView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                if (-1 == which) {
                    // Takes a snapshot of the adapter's songs in display order, then starts
                    // playback at index 0.
                    PlaylistFragment2.pendingItems = new ArrayList<>();
                    PlaylistFragment2.activePlaylistId = PlaylistFragment2.playlistId;
                    for (int i = 0; i < ((PlaylistFragment2) target).recyclerView.getAdapter().b(); i++) {
                        PlaylistFragment2.pendingItems.add((Song) ((SongListAdapter) ((PlaylistFragment2) target).recyclerView.getAdapter()).playlist.songs.get(i));
                    }
                    PlaylistFragment2.loadSongAt((PlaylistFragment2) target, PlaylistFragment2.playlistId, 0);
                }
                break;
            }
            case 2: {
                ((AtomicInteger) target).set(which);
                break;
            }
            case 3: {
                PendingAction action = (PendingAction) target;
                action.execute();
                break;
            }
            default: {
                Context context = (Context) target;
                LinkOpener opener = RuntimeServices.instance.linkOpener;
                Uri parse = Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push");
                LinkOpener.openLink(context, parse);
                break;
            }
        }
    }
}
