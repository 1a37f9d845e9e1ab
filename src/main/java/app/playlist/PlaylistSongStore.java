/*
 * Saves a song list for the playlist named by PlaylistFragment2.playlistId as a JSON array of
 * type, version and number objects under a per-playlist key, using the owner fragment's context.
 */
package app.playlist;

import android.content.Context;

import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.catalog.AppConstants;

import java.util.AbstractList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylistSongStore {
    public final PlaylistFragment2 owner;

    public PlaylistSongStore(PlaylistFragment2 owner) {
        this.owner = owner;
    }

    public void savePlaylistSongs(AbstractList<Song> list) {
        String key = "DB_PLAYLIST_SONG";
        Long playlistId = PlaylistFragment2.playlistId;
        Context context = owner.getContext();

        // For id 42 the key is "DB_PLAYLIST_SONG-42".
        key = key + "-" + playlistId;
        JSONArray array = new JSONArray();
        try {
            for (Song song : list) {
                // For the fixed unit playlist the type is cleared on the Song itself, so the
                // caller's list changes too, and putting null leaves the key out of the object.
                if (AppConstants.unitLong.equals(playlistId)) { song.type = null; }
                String type = song.type;
                String version = song.version;
                Integer number = song.number;
                JSONObject obj2 = new JSONObject();
                obj2.put("type", type);
                obj2.put("version", version);
                obj2.put("number", number);
                array.put(obj2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlaylistStore.savePlaylistJson(context, key, array, true);
    }
}
