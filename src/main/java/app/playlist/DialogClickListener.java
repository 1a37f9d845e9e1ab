/*
 * Handles dialog buttons, branching on kind. It can delete a playlist from the stored JSON and
 * rebuild the list, or queue every shown song of a PlaylistFragment2 and start at the first. It
 * can also record which button or item was clicked into an AtomicInteger. The View click path,
 * used with the four-argument constructor, passes the rename dialog's typed name to
 * PlaylistFragment.createPlaylist.
 */
package app.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import holders.PairHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.velmeza.pager.SongListAdapter;
import app.playlist2.Playlist;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.support.AdapterCallback;

/**
 * kind 0 deletes a playlist, 1 plays every song shown in PlaylistFragment2, 2 records the button
 * or item index. Kind 5 is the accept button of PlaylistFragment's rename dialog. Kinds 3 and 4
 * (a pending action and a help link of the ads library) are in
 * src/unbuilt/app/playlist/DialogClickListener.java.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Cast according to kind: a PairHolder for 0, a PlaylistFragment2 for 1, an AtomicInteger for
     * 2, a PlaylistFragment for the rename button.
     */
    public final Object target;
    /**
     * Only the rename constructor sets these three; with the two-argument constructor they stay
     * null, so onClick(View) must not be reached then.
     */
    public EditText nameText;
    public Dialog dialog;
    public Long playlistId;

    /**
     * Accept button of the rename dialog: submits the typed name like RenameActionListener does.
     */
    public DialogClickListener(PlaylistFragment fragment, EditText nameText, Dialog dialog, Long playlistId) {
        this.kind = 5;
        this.target = fragment;
        this.nameText = nameText;
        this.dialog = dialog;
        this.playlistId = playlistId;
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
                // -1 is DialogInterface.BUTTON_POSITIVE; any other button leaves the store
                // untouched.
                if (-1 == which) {
                    try {
                        PlaylistFragment fragment = (PlaylistFragment) ((AdapterCallback) o.handler).target;
                        Context ctx = fragment.getContext();
                        Long idToRemove = ((Playlist) o.item).playlistId;
                        JSONArray all = PlaylistStore.loadPlaylists(ctx);
                        JSONArray filtered = new JSONArray();
                        for (int i = 0; i < all.length(); i++) {
                            JSONObject playlistJson = all.getJSONObject(i);
                            // Entries with no "id" key are dropped from the rewritten array along
                            // with matching ones, and every entry with the matching id is removed.
                            if (playlistJson != null && playlistJson.has("id")) {
                                Long id = playlistJson.getLong("id");
                                if (!id.equals(idToRemove)) {
                                    filtered.put(all.get(i));
                                }
                            }
                        }
                        // The filtered array replaces the stored list; if a JSONException is
                        // thrown earlier, nothing is saved and the list is not rebuilt.
                        PlaylistStore.savePlaylistJson(ctx, "DB_PLAYLIST", filtered, true);
                        PlaylistFragment fragment2 = (PlaylistFragment) ((AdapterCallback) o.handler).target;
                        View rootView = fragment2.getView();
                        Handler handler = PlaylistFragment.mainHandler;
                        // Rebuilding the recycler view from the root view makes the deleted
                        // playlist leave the screen.
                        fragment2.setupRecyclerView(rootView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                if (-1 == which) {
                    PlaylistFragment2.pendingItems = new ArrayList<>();
                    PlaylistFragment2.activePlaylistId = PlaylistFragment2.playlistId;
                    // Songs are read by index up to the adapter's item count, so that count must
                    // not exceed the playlist's song list size.
                    for (int i = 0; i < ((PlaylistFragment2) target).recyclerView.getAdapter().getItemCount(); i++) {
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
        }
    }

    @Override
    public final void onClick(View v) {
        PlaylistFragment.createPlaylist((PlaylistFragment) target, dialog, playlistId, nameText.getText().toString());
    }
}
