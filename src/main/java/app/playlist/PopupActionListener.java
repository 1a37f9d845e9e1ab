/*
 * Carries out a row popup-menu choice on the screen behind the owner callback, reached through
 * that callback's target with a cast chosen by kind. Playlist rows open the rename dialog or ask
 * before deleting. Song rows rewrite the stored song list without the row and rebuild the list, or
 * hand the row to PlaylistFragment2.playItem. Hymn rows start a one-item download or delete the
 * cached file and hide the row's downloaded mark. onMenuItemClick returns true for every item, so
 * each click counts as handled.
 */
package app.playlist;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

import app.common.ItemDelegate;
import mx.cynetia.himnario.util.MessageUtil;
import app.player.HymnCache;
import app.playlist2.Playlist;
import app.playlist3.PlaylistStore;
import app.support.AdapterCallback;

import holders.PairHolder;

import mx.cynetia.himnario.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Row popup menus of the list screens. Kind 0: a playlist in PlaylistFragment (rename, delete);
 * 1: a song in PlaylistFragment2 (show, play sung or backing track, remove); 2: a hymn in
 * DownloadsFragment (download, delete). owner is the adapter callback of that screen, position
 * the row (kind 1) or the hymn number (kind 2).
 */
public final class PopupActionListener implements PopupMenu.OnMenuItemClickListener {
    public final Object owner;
    public final Playlist playlist;
    public final View view;
    public final int position;
    public final int kind;

    public PopupActionListener(Object owner, Playlist playlist, View view, int position, int kind) {
        this.owner = owner;
        this.playlist = playlist;
        this.view = view;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any kind other than 0 or 1 takes the default branch, so the owner must then be an
        // ItemDelegate or the cast throws.
        switch (kind) {
            case 0: {
                // Kind 0 casts to app.support.AdapterCallback while kind 1 casts to
                // app.callbacks.AdapterCallback; these are two different classes, so the kind must
                // match the owner that was passed.
                PlaylistFragment fragment = (PlaylistFragment) ((AdapterCallback) owner).target;
                if (item.getItemId() == R.id.menu_item_edit) {
                    fragment.showRenameDialog(playlist.playlistId, playlist.name);
                } else if (item.getItemId() == R.id.menu_remove) {
                    // DialogClickListener kind 0 deletes the playlist on the positive button.
                    MessageUtil.askDelete(fragment.getContext(), "Eliminar",
                            "Todas las canciones en este playlist serán eliminadas.\n¿Estás seguro?",
                            new DialogClickListener(new PairHolder(owner, playlist), 0));
                }
                break;
            }
            case 1: {
                PlaylistFragment2 fragment = (PlaylistFragment2) ((app.callbacks.AdapterCallback) owner).target;
                if (item.getItemId() == R.id.menu_song_remove) {
                    // The stored songs are in list order, since every reorder rewrites them, so
                    // the row is also the index to drop.
                    Context context = fragment.getContext();
                    // The static id that AdapterCallback.onItemClick set when the songs screen was
                    // opened; the playlist field is not used here.
                    Long playlistId = PlaylistFragment2.playlistId;
                    try {
                        JSONArray songs = PlaylistStore.loadSongs(context, playlistId);
                        JSONArray kept = new JSONArray();
                        // For example, with four stored songs and position 2, kept holds entries
                        // 0, 1 and 3; a position outside the range keeps every entry.
                        for (int i = 0; i < songs.length(); i++) {
                            if (i != position) {
                                kept.put(songs.get(i));
                            }
                        }
                        PlaylistStore.savePlaylistJson(context, "DB_PLAYLIST_SONG-" + playlistId, kept, true);
                        // The list is rebuilt from the store, so the row positions match the
                        // stored order again.
                        fragment.setupList(fragment.getView());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (item.getItemId() == R.id.menu_song_play_canto) {
                    // Both play options pass 0 and differ only in the track name; the show option
                    // passes 1 and no track name.
                    PlaylistFragment2.playItem(fragment, view, null, position, 0, "cantado");
                } else if (item.getItemId() == R.id.menu_song_play_instrumental) {
                    PlaylistFragment2.playItem(fragment, view, null, position, 0, "pistas");
                } else if (item.getItemId() == R.id.menu_song_show) {
                    PlaylistFragment2.playItem(fragment, view, null, position, 1, null);
                }
                break;
            }
            default: {
                DownloadsFragment fragment = (DownloadsFragment) ((ItemDelegate) owner).target;
                // An open multi-select mode is ended first, so this single-row action does not act
                // on a multi-selection.
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                if (item.getItemId() == R.id.action_download) {
                    // The selection is replaced by a list that holds only this hymn number, and
                    // the queue starts at index 0 of it.
                    fragment.selection = new ArrayList();
                    fragment.selection.add(position);
                    fragment.startDownload(0, DownloadsFragment.bookId, DownloadsFragment.sectionId);
                } else if (item.getItemId() == R.id.action_delete) {
                    HymnCache.deleteCachedFile(DownloadsFragment.bookId, DownloadsFragment.sectionId, position);
                    // The mark is looked up through the parent of the anchor view, and it is
                    // hidden only when that row has one.
                    View mark = ((ViewGroup) view.getParent()).findViewById(R.id.icon_downloaded);
                    if (mark != null) {
                        mark.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
        return true;
    }
}
