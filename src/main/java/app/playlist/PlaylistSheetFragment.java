/*
 * Lists the playback queue of the shared PlayerFragment controller in a bottom sheet. refreshList
 * takes the controller's playlist and fills in missing titles from HymnCache. When shuffle is on
 * it orders the songs by the shuffle order, then passes them through buildQueue to a
 * SongListAdapter2. playSong wraps a tapped song in a SongHolder for the controller's
 * applyRequest. BottomSheetShowListener sizes the sheet when it is shown.
 */
package app.playlist;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import app.velmeza.pager.SongListAdapter2;
import app.player.HymnCache;
import app.player.PlaybackController;
import app.playlist2.Playlist;
import app.playlist2.Song;
import app.playlist2.SongHolder;
import app.support.AdapterCallback;
import app.decoration.SpacingDecoration;
import app.shuffle.ShuffleQueue;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.fragment.PlayerFragment;

public class PlaylistSheetFragment extends BottomSheetDialogFragment {
    /**
     * Kind 12 callback passed to every adapter built in refreshList.
     */
    public final AdapterCallback callback = new AdapterCallback(this, 12);
    public RecyclerView recyclerView;
    /**
     * Set by refreshList from the controller; playSong reads it, so a tap before the first refresh
     * passes null.
     */
    public Playlist playlist;

    public static void playSong(PlaylistSheetFragment f, View v, Song song, int position) {
        // tempo holds the song's shuffled position, stored by refreshList; writing it to the
        // shuffle queue's index keeps shuffle playback in step with the tapped row.
        if (song.tempo != null) {
            ShuffleQueue shuffleQueue = PlayerFragment.controller.playHistory;
            if (shuffleQueue != null) {
                shuffleQueue.index = song.tempo;
            }
        }
        SongHolder songHolder = new SongHolder();
        songHolder.song = song;
        songHolder.playlist = f.playlist;
        songHolder.view = v;
        songHolder.position = 0;
        // position is always 0 here. The song's playlist index goes in index.
        songHolder.index = position;
        PlayerFragment.controller.applyRequest(songHolder);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new BottomSheetShowListener(this));
        return dialog;
    }

    /**
     * The queue always starts with a Song(null, 0) entry, and a Song(null, -1) entry goes right
     * after the first real song. In "ONE" repeat mode only the target song follows; "ON" wraps
     * around to the songs before the target; any other mode stops at the list's end. With songs A
     * B C D and target 2, "ON" gives [0-entry, C, -1-entry, D, A, B], and a mode other than "ON"
     * or "ONE" gives [0-entry, C, -1-entry, D].
     */
    public final ArrayList buildQueue(int targetIndex, AbstractList songsList) {
        ArrayList newQueue = new ArrayList();
        String selectedLoopMode = com.bumptech.glide.d_2.getRepeatMode(getContext());
        newQueue.add(new Song(null, 0));
        if ("ONE".equals(selectedLoopMode)) {
            // Here targetIndex must be a valid index, or get throws.
            newQueue.add((Song) songsList.get(targetIndex));
            return newQueue;
        } else {
            // A targetIndex at or past the end skips this loop, leaving only the leading entry.
            for (int i = targetIndex; i < songsList.size(); i++) {
                if (newQueue.size() == 2) {
                    newQueue.add(new Song(null, -1));
                }
                newQueue.add((Song) songsList.get(i));
            }
            if ("ON".equals(selectedLoopMode) && targetIndex > 0) {
                for (int i = 0; i < targetIndex; i++) {
                    if (newQueue.size() == 2) {
                        newQueue.add(new Song(null, -1));
                    }
                    newQueue.add((Song) songsList.get(i));
                }
            }
        }
        return newQueue;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.QueueSheetTheme;
        // Level 2 is Log.VERBOSE; the message is written only when verbose logging is on for that
        // tag.
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.d("FragmentManager", "Setting style and theme for DialogFragment " + this + " to " + 0 + ", " + theme);
        }
        setStyle(0, theme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_queue, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_songs);
        recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        RecyclerView recyclerView = this.recyclerView;
        getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        refreshList();
        return v;
    }

    public final void refreshList() {
        if (PlayerFragment.controller != null) {
            PlaybackController playbackController = PlayerFragment.controller;
            Playlist newPlaylist = playbackController.playlist;
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
                List songList = newPlaylist.songs;
                // Titles are looked up only when the current song has no title; in that case every
                // song's title is reloaded.
                if (playbackController.currentSong.title == null || playbackController.currentSong.title.isEmpty()) {
                    playbackController.currentSong.title = HymnCache.getPageText(getContext(), playbackController.currentSong.version, playbackController.currentSong.number);
                    for (int i = 0; i < songList.size(); i++) {
                        Song song = (Song) songList.get(i);
                        song.title = HymnCache.getPageText(getContext(), song.version, song.number);
                    }
                }
                int selectedIndex = -1;
                AbstractList displayedList;
                SongListAdapter2 newAdapter;
                if (com.bumptech.glide.d_2.getShuffle(getContext())) {
                    ShuffleQueue shuffleQueue = playbackController.playHistory;
                    List originalSongs = this.playlist.songs;
                    ArrayList shuffledList = new ArrayList();
                    for (int i = 0; i < originalSongs.size(); i++) {
                        // order maps a shuffled position to an index into the original list, and
                        // each song's tempo records where it sits in the shuffled list.
                        Song song = (Song) originalSongs.get(shuffleQueue.order.get(i));
                        song.tempo = i;
                        shuffledList.add(song);
                        // Songs are matched by their toString() text, not by identity. If none
                        // matches, the queue starts from the first song.
                        if (playbackController.currentSong.toString().equals(song.toString())) {
                            selectedIndex = i;
                        }
                    }
                    ArrayList queue = buildQueue(Math.max(selectedIndex, 0), shuffledList);
                    newAdapter = new SongListAdapter2(this, queue, this.callback, 1);
                } else {
                    // Without shuffle the controller's currentIndex is used as given.
                    int currentIndex = playbackController.currentIndex;
                    displayedList = buildQueue(currentIndex, this.playlist.songs);
                    newAdapter = new SongListAdapter2(this, displayedList, this.callback, 1);
                }
                // A new adapter replaces the old one on each refresh.
                this.recyclerView.setAdapter(newAdapter);
            }
        }
    }
}
