/*
 * Handles taps on a hymn row, and action picks the branch. Action 0 opens the hymn's page; any
 * other value starts playback. Both paths read the hymn's version "v" and number "n" from the
 * row's JSON, and each acts only when its slot on the owning adapter is non-null. Playback builds
 * the whole hymn book for that version, marks its songs "cantado", and hands the chosen song to
 * the shared player controller.
 */
package app.velmeza.pager;

import android.view.View;

import java.util.Iterator;

import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.PlayerFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.player.PlaybackController;
import app.playlist2.Playlist;
import app.playlist2.Song;
import app.playlist2.SongHolder;
import app.playlist3.PlaylistStore;
import app.callback.FragmentCallback;

public final class HymnClickListener implements View.OnClickListener {
    public final ButtonViewHolder holder;
    /**
     * Set by the creating adapter: 0 opens the hymn page, and every other value plays the hymn.
     */
    public final int action;
    public final SongListAdapter2 owner;

    public final JSONObject song;

    public HymnClickListener(
            SongListAdapter2 adapter2,
            JSONObject object,
            ButtonViewHolder holder1,
            int i
    ) {
        action = i;
        owner = adapter2;
        this.song = object;
        holder = holder1;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                JSONObject jSONObject = song;
                FragmentCallback callback = (FragmentCallback) owner.extra;
                // The page opens only while the adapter's extra slot holds a callback. The
                // callback itself is not called; the page is selected through the activity's
                // static instance.
                if (callback != null) {
                    holder.getAdapterPosition();

                    try {
                        int i = jSONObject.getInt("n");
                        String string = jSONObject.getString("v");
                        MainActivity.instance.selectHymnPage(string, i, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                JSONObject jSONObject2 = song;
                // The play listener is the adapter's items slot; source holds the version string.
                FragmentCallback playCallback = (FragmentCallback) owner.items;
                if (playCallback != null) {
                    try {
                        Playlist buildVelmeZa = PlaylistStore.INSTANCE.buildVelmeZa(jSONObject2.getString("v"));
                        // Every song in the built book gets type "cantado" before the lookup, so
                        // the selected song carries that type too.
                        Iterator iterator = buildVelmeZa.songs.iterator();
                        while (iterator.hasNext()) {
                            ((Song) iterator.next()).type = "cantado";
                        }
                        // The row's own hymn, found by its version and number, gives the index
                        // into the built hymn book, whatever the row's adapter position is.
                        int position = (Integer) buildVelmeZa.positionMap.get(Playlist.makeKey(jSONObject2.getString("v"), jSONObject2.getInt("n")));
                        Song selected = (Song) buildVelmeZa.songs.get(position);
                        SongHolder songHolder = new SongHolder();
                        // position stays 0, while index carries the hymn's zero-based place in the
                        // book. For example, the fifth hymn in the book gives index 4.
                        songHolder.position = 0;
                        songHolder.song = selected;
                        songHolder.playlist = buildVelmeZa;
                        songHolder.index = position;
                        PlaybackController playbackController = PlayerFragment.controller;
                        // With no controller, the request is dropped, and nothing else happens for
                        // this tap.
                        if (playbackController != null) {
                            playbackController.applyRequest(songHolder);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                break;
        }
    }
}
