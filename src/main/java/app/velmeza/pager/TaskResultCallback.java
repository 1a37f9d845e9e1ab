/*
 * Routes a background task's results by kind, and first and second are typed per kind. Kind 0
 * updates a progress bar on the UI thread, 1 stores a new playlist id and starts a sync, and 2
 * merges one page into a shared sorted map. Any other kind reports a validity check through one of
 * two callbacks.
 */
package app.velmeza.pager;

import app.tasks.TaskRunnable;

import app.catalog.UserAgentTask;
import app.playlist.PlaylistSyncTask2;
import app.playlist.SignInFragment;
import app.player.SubscriptionStateTask;
import app.util.AppUtils;

import app.callback.DoneCallback;
import app.callback.ResultCallback;

import android.app.Activity;
import android.util.Base64;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskResultCallback implements ResultCallback {

	public final int kind;

	public final Object first;

	public final Object second;

	public TaskResultCallback(int kind, Object first, Object second) {

		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onResult(Object[] results) {

		String[] result2;

		switch(kind) {

			case 0:

				result2 = (String[])results;

				Object owner = first;

				((Activity)((HymnPagerAdapter)owner).context).runOnUiThread(new TaskRunnable((HymnPagerAdapter)owner, (ProgressBar)second, result2, 2));
				return;

			case 1:

				((SignInFragment)first).getClass();

				// Results that arrive while the activity is not visible are dropped.
				if (!AppUtils.isActivityVisible()) return;

				result2 = (String[])results;

				if (result2.length > 0 && result2[0] != null) {

					// result2[0] is Base64 text, decoded with default flags, and it must hold a
					// decimal id or Long.valueOf throws.
					Long newPlaylistId = Long.valueOf(new String(Base64.decode(result2[0], 0)));
					JSONObject uploadData = (JSONObject)second;

					try {

						uploadData.put("playlistId", newPlaylistId);

						com.bumptech.glide.d_2.setUser(AppUtils.getActiveContext(), uploadData.toString());
					}
					catch(JSONException e) {

						e.printStackTrace();
					}

					UserAgentTask task = new UserAgentTask(1, new PlaylistSyncTask2(0));
					// The sync fetches the playlist by its new id, e.g. id 42 requests
					// "/PlaylistAPI/playlist/42".
					task.executeInBackground("/PlaylistAPI/playlist/" + newPlaylistId);
				}
				else {

					// An empty result or a null first entry falls back to scheduling a sync.
					SignInFragment.scheduleSync(2, false);
				}

				return;

			case 2:

				TreeMap dataMap = (TreeMap)first;
				String version = (String)second;
				Map[] resultsArray = (Map[])results;

				// TreeMap is not synchronized, so every writer must lock this same map.
				synchronized (dataMap) {

					Map dataEntry = resultsArray[0];
					// For example, version "1962" with index 3 gives 47 + 3 = 50, and version
					// "2009" with index 3 gives 3.
					int baseIndex = Integer.parseInt(version);
					// key orders the pages by edition offset, then by page index
					dataMap.put(Math.abs(baseIndex - 2009) + ((Integer)dataEntry.get("index")), dataEntry.get("data"));
				}

				return;

			default:

				result2 = (String[])results;

				if (result2.length > 0 && result2[0] != null) {

					try {

						JSONObject userResponse = new JSONObject(result2[0]);

						// A reply without "valid" does nothing. A true value calls first only if
						// it is present, and a false value always calls second.
						if (!userResponse.has("valid")) {

							return;
						}

						if (userResponse.getBoolean("valid")) {

							if (first != null) {

								((SubscriptionStateTask)first).onDone();
							}
						}
						else {

							((DoneCallback)second).onDone();
						}
					}
					catch(JSONException e) {

						e.printStackTrace();
					}
				}
		}
	}
}
