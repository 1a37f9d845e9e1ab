/*
 * Merges a server copy of the user's playlists into the locally stored ones when a result of kind
 * 0 arrives and an activity is visible. The first result string is Base64-decoded, JSON-unescaped,
 * stripped of one surrounding quote at each end, and parsed as an array. Playlists are matched by
 * lower-cased name, so "Domingo" locally and "domingo" remotely count as one. Remote playlists
 * with unknown names are added under their remote id. Each matched playlist's songs are then
 * unioned with the remote ones and saved. A mode 2 sync is scheduled afterwards even when no
 * response string came back.
 */
package app.playlist;

import android.util.Base64;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

import app.catalog.AppConstants;
import app.playlist3.PlaylistStore;
import app.callback.ResultCallback;
import app.util.AppUtils;

/**
 * Kind 0 merges the playlists fetched from the server into the local ones. The other kind (the
 * app's encrypted server configuration, decrypted with a key the tree does not hold) is kept in
 * src/unbuilt/.
 */
public final class PlaylistSyncTask2 implements ResultCallback {
    public final int kind;
    public PlaylistSyncTask2(int kind) { this.kind = kind; }

	@Override
	public final void onResult(Object[] results) {
		switch(kind) {
		case 0: {
		String[] google3 = (String[]) results;
		if (AppUtils.isActivityVisible()) {
			if (google3.length > 0 && google3[0] != null) {

				String response2 = new String(Base64.decode(google3[0], Base64.DEFAULT));
				response2 = StringEscapeUtils.unescapeJson(response2);
				if (response2.startsWith("\""))
					response2 = response2.substring(1);
				if (response2.endsWith("\""))
					response2 = response2.substring(0, response2.length() - 1);

				Map<String, Long> playlistMap = new HashMap<String, Long>();
				JSONArray local = PlaylistStore.loadPlaylists(AppUtils.getActiveContext());

				try {
					JSONArray remote = new JSONArray(response2);

					for (int i1 = 0; i1 < local.length(); i1++) {
						JSONObject item = local.getJSONObject(i1);
						// Maps each lower-cased local name to its id; a later duplicate name
						// replaces an earlier id.
						playlistMap.put(item.getString("name").toLowerCase(), item.getLong("id"));
					}

					int i1 = 0;
					while (i1 < remote.length()) {
						JSONObject item = remote.getJSONObject(i1);
						String name = item.getString("name").toLowerCase();
						// A name not yet known is mapped to the remote id. Unless that id equals
						// AppConstants.unitLong it is also added to the stored list; that playlist
						// is only mapped, so its songs still merge below.
						if (!playlistMap.containsKey(name)) {
							if (!AppConstants.unitLong.equals(item.getLong("id")))
								local.put(PlaylistStore.buildSongEntry(item.getLong("id"), item.getString("name")));
							playlistMap.put(name, item.getLong("id"));
						}
						i1++;
					}

					// The playlist list is saved before any song lists, so every id used below is
					// already stored.
					PlaylistStore.savePlaylistJson(AppUtils.getActiveContext(), "DB_PLAYLIST", local, false);

					for (int i = 0; i < remote.length(); i++) {
						JSONObject item = remote.getJSONObject(i);
						String name = item.getString("name").toLowerCase();
						Long id = playlistMap.get(name);

						if (id != null && item.has("songs")) {
							JSONArray lastArray = PlaylistStore.loadSongs(AppUtils.getActiveContext(), id);
							Set<String> keys = new HashSet<String>();

							for (int i3 = 0; i3 < lastArray.length(); i3++) {
								JSONObject s = lastArray.getJSONObject(i3);
								// Key "type-version-number"; a song without a type gets an empty
								// first part, for example "-1-23" against "cantado-1-23", so those
								// two are kept as different songs.
								String key = (s.has("type") ? s.getString("type") : "") + "-" + s.getString("version")
										+ "-" + s.getString("number");
								keys.add(key);
							}

							JSONArray songsArray = item.getJSONArray("songs");
							for (int i2 = 0; i2 < songsArray.length(); i2++) {
								JSONObject song = songsArray.getJSONObject(i2);
								String key = (song.has("type") ? song.getString("type") : "") + "-" + song.getString("version")
										+ "-" + song.getString("number");
								// Only remote songs with new keys are appended; local songs keep
								// their order and stay first.
								if (!keys.contains(key))
									lastArray.put(song);
							}

							PlaylistStore.savePlaylistJson(AppUtils.getActiveContext(), "DB_PLAYLIST_SONG-" + id, lastArray, false);
						}
					}
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
			}

			SignInFragment.scheduleSync(2, false);
		}
		break;
	}
		}
	}
}
