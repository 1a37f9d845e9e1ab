/*
 * Shows the songs of one saved playlist in a RecyclerView and plays them in queue order,
 * downloading any song whose audio file is not stored locally and showing its progress on the
 * current row. Static fields hold the shared state: playlistId and playlistName pick the playlist
 * this screen shows, while activePlaylistId, pendingItems and currentIndex describe the queue
 * being played, so a call can drive whichever instance is currently on screen. Playback goes
 * loadSongAt, then playTrack, which either finishes at once for a local file or calls
 * startDownload to run a DownloadTask with result listeners. The handler re-posts work in 100 ms
 * steps while rows are still being laid out. setupList builds the adapter and swipe handling, and
 * highlightCurrent tints the row of the song the player is playing.
 */
package app.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.service.DownloadService;

import org.json.JSONException;

import app.callbacks.AdapterCallback;
import app.catalog.AppConstants;
import compat.BaseActivity;
import app.decoration.SpacingDecoration;
import app.velmeza.pager.SongListAdapter;
import app.velmeza.pager.PlaylistSongViewHolder;
import app.player.DownloadTask;
import app.player.PlaybackController;
import app.player.SwipeCallback;
import app.playlist2.Playlist;
import app.playlist2.ResourceRequest;
import app.playlist2.Song;
import app.playlist2.SongHolder;
import app.playlist3.PlaylistStore;

import screens.PlaylistInteractionListener;

public class PlaylistFragment2 extends Fragment {
    public boolean loading;
    /**
     * Id of the playlist whose songs are queued; isActivePlaylist compares it with playlistId, and
     * playTrack resets it to 0 once the queue runs past its end.
     */
    public static long activePlaylistId;
    /**
     * Position in pendingItems now playing, also used as the adapter position for finding the
     * progress bar and for scrolling.
     */
    public static int currentIndex;
    /**
     * Boxed so that null can mean no playlist is chosen; isActivePlaylist checks for null before
     * unboxing.
     */
    public static Long playlistId;
    public static String playlistName;
    /**
     * Queue that playTrack reads by position; it is replaced with an empty list when a position
     * past its end is requested.
     */
    public static ArrayList<Song> pendingItems = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment; it carries the delayed
     * retries and retryRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * Counts startDownload's waits for the row's progress bar; loadSongAt resets it to 0 and
     * startDownload stops waiting at 10.
     */
    public int retryCount;
    public PlaylistInteractionListener listener;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;
    public final ActionClickListener addClickListener = new ActionClickListener(this, 0);
    public final AdapterCallback adapterCallback = new AdapterCallback(this, 11);

    /**
     * Builds a SongHolder for a tapped row and routes it: position 0 hands the song, playlist and
     * index to the player controller, and position 1 opens the hymn page for the song's version
     * and number. When song is null, the playlist's entry at index is used instead.
     */
    public static void playItem(PlaylistFragment2 fragment, View view, Song song, int index, int position, String type) {
        SongListAdapter adapter = (SongListAdapter) fragment.recyclerView.getAdapter();
        if (adapter == null) return;

        SongHolder holder = new SongHolder();
        holder.position = position;
        holder.view = view;

        Playlist playlist = adapter.playlist;
        if (song != null) holder.song = song;
        else if (!playlist.songs.isEmpty()) holder.song = playlist.songs.get(index);

        // Only a play request (position 0) carries the playlist and index.
        if (holder.position == 0) {
            holder.playlist = playlist;
            holder.index = index;
        }

        // Neither a song was passed nor does the playlist have one, so there is nothing to route.
        if (holder.song == null) return;
        // A favourite carries no type: like a hymn-list row, it plays sung.
        if (type == null && holder.position == 0 && holder.song.type == null) type = "cantado";
        // The player gets copies with the chosen type; the playlist's own songs keep theirs.
        if (type != null) {
            ArrayList<Song> typed = new ArrayList<>();
            try {
                for (Object item : holder.playlist.songs) typed.add(((Song) item).copy());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            for (Song item : typed) item.type = type;
            // The rebuilt playlist keeps the original id and name, and holder.song points into the
            // copied list, so the player's current song is the same object as its list entry at
            // index.
            holder.playlist = new Playlist(holder.playlist.playlistId, holder.playlist.name, typed);
            holder.song = typed.get(index);
        }

        // After onDetach clears listener, taps are no longer routed.
        if (fragment.listener != null) {
            MainActivity activity = (MainActivity) fragment.listener;
            int pos = holder.position;
            if (pos == 0) {
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.player);
                // The request reaches the static controller only if the fragment in the player
                // container is a PlayerFragment.
                if (f instanceof PlayerFragment) PlayerFragment.controller.applyRequest(holder);
            } else if (pos == 1) {
                Song s = holder.song;
                activity.selectHymnPage(s.version, s.number, null);
            }
        }
    }

    /**
     * Position 0 marks the fragment as loading, so playTrack waits while the adapter still has
     * pending updates. Any queued retryRunnable is cancelled when the position is inside the
     * queue. If the scroller container shows a PlaylistFragment2 for the queued playlist, that
     * fragment's list is used, so progress appears on the rows the user sees.
     */
    public static void loadSongAt(PlaylistFragment2 fragment, long id, int position) {
        if (position == 0) fragment.loading = true;
        fragment.retryCount = 0;
        if (pendingItems.size() > position) {
            fragment.handler.removeCallbacks(fragment.retryRunnable);
        }

        Fragment lastFragment = MainActivity.instance.getSupportFragmentManager().findFragmentById(R.id.song_scroller);
        if (lastFragment instanceof PlaylistFragment2 && PlaylistFragment2.isActivePlaylist()) {
            fragment.playTrack(position, id, ((PlaylistFragment2) lastFragment).recyclerView);
            return;
        }
        fragment.playTrack(position, id, fragment.recyclerView);
    }

    /**
     * Handles three cases. While loading with pending adapter updates, it tries again after 100 ms
     * with the same list, id and position. If the position is inside the queue, it plays or
     * downloads that song. Otherwise the queue is cleared; for example, with 5 queued songs,
     * position 5 ends playback.
     */
    public final void playTrack(int position, long id, RecyclerView list) {
        if (loading && list.hasPendingAdapterUpdates()) {
            handler.postDelayed(new PlaylistScrollTask(this, list, id, position), 100L);
        } else if (pendingItems.size() > position) {
            Song song = pendingItems.get(position);
            currentIndex = position;
            PlayCallback callback = new PlayCallback(this, id, position);

            // The song's file is already stored locally, so no download is needed.
            if (new ResourceRequest(song.type, song.version, song.number, false, true).findLocalFile(true).found) {
                final View progressView = findProgressBar(list);
                if (progressView != null) {
                    // The row is the progress bar's grandparent. Its tag is compared with the song
                    // so a recycled row showing another song is not marked.
                    ViewGroup row = (ViewGroup) progressView.getParent().getParent();
                    String tag = (String) ((TextView) row.findViewById(R.id.song_number)).getTag();
                    if (tag != null && tag.equals(song.toString())) {
                        row.findViewById(R.id.icon_downloaded).setVisibility(View.VISIBLE);
                        final Handler hideHandler = new Handler();
                        hideHandler.postDelayed(new HideViewsRunnable(row, 1), 5000L);
                    }
                }
                // Reports completion at once through the same callback that startDownload would
                // hand to the download's finish listener.
                callback.onFinished();
            } else {
                // Scrolls only when this screen shows the queued playlist; otherwise currentIndex
                // would refer to another list.
                if (isActivePlaylist()) scrollToCenter(list, currentIndex);
                startDownload(list, id, song, callback);
            }
        } else {
            activePlaylistId = 0L;
            pendingItems = new ArrayList<>();
        }
    }

    /**
     * While loading, it waits up to 10 × 100 ms for the current row's progress bar to be bound.
     * After that it downloads even if currentProgress is null, so the task and listeners may get
     * no bar.
     */
    public final void startDownload(RecyclerView list, long id, Song song, PlayCallback callback) {
        ProgressBar currentProgress = findProgressBar(list);
        if (currentProgress == null && loading && retryCount < 10) {
            retryCount++;
            handler.postDelayed(new PlaylistTask(this, list, id, song, callback), 100L);
            return;
        }

        // The bar's parent container is what becomes visible; setProgressVisible hides that same
        // container again.
        if (currentProgress != null) ((RelativeLayout) currentProgress.getParent()).setVisibility(View.VISIBLE);

        // The buttons are looked up on the activity, because the list may belong to another
        // fragment instance.
        View playButton = MainActivity.instance.findViewById(R.id.button_play);
        View cancelButton = MainActivity.instance.findViewById(R.id.button_cancel);
        if (playButton != null) playButton.setVisibility(View.GONE);
        if (cancelButton != null) cancelButton.setVisibility(View.VISIBLE);

        // Cleared here so that later tracks in the queue do not wait again for the progress bar.
        loading = false;
        DownloadResultCallback finishListener = new DownloadResultCallback(this, song, currentProgress, true, callback);
        ResultCallback progressListener = new ResultCallback(this, currentProgress, true, 1);

        DownloadTask task = new DownloadTask(MainActivity.appContext, song.type, song.version, song.number, null, currentProgress, false, true);
        task.finishListener = finishListener;
        task.progressListener = progressListener;
        task.startDownload();
    }

    /**
     * When visible is true, retryRunnable is removed and re-posted 250 ms later, so only one post
     * is pending. In every case the bar's container is hidden and its progress drawable is reset.
     */
    public static void setProgressVisible(PlaylistFragment2 fragment, ProgressBar progressBar, boolean visible) {
        if (visible) {
            fragment.handler.removeCallbacks(fragment.retryRunnable);
            fragment.handler.postDelayed(fragment.retryRunnable, 250L);
        }
        if (progressBar != null) {
            ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
            Resources res = MainActivity.instance.getResources();
            progressBar.setProgressDrawable(ResourcesCompat.getDrawable(res, R.drawable.play_button_progress, null));
        }
    }

    public static boolean isActivePlaylist() {
        return playlistId != null && activePlaylistId == playlistId;
    }

    /**
     * Returns null unless this screen shows the queued playlist. If the row at currentIndex is not
     * bound, it falls back to the view tagged "progressbar:" plus the index, for example
     * "progressbar:3".
     */
    public static ProgressBar findProgressBar(RecyclerView list) {
        ProgressBar found = null;
        if (isActivePlaylist()) {
            PlaylistSongViewHolder holder = (PlaylistSongViewHolder) list.findViewHolderForAdapterPosition(currentIndex);
            found = (holder != null) ? holder.progressBar : ((ProgressBar) list.findViewWithTag("progressbar:" + currentIndex));
        }
        return found;
    }

    /**
     * Centres item pos. For example, with a list 1000 px high and a first child 120 px high,
     * offset = 500 − 60 = 440, so the item's top sits 440 px down and its middle sits at 500 px.
     * An empty list uses half-height 0.
     */
    public static void scrollToCenter(RecyclerView list, int pos) {
        View view = list.getChildAt(0);
        int halfItemHeight = view != null ? view.getHeight() / 2 : 0;
        int offset = (list.getHeight() / 2) - halfItemHeight;
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        if (layoutManager != null) layoutManager.scrollToPositionWithOffset(pos, offset);
    }

    /**
     * Uses the selected colour when selected is true and the normal colour otherwise; any null
     * view is skipped.
     */
    public static void tintViews(boolean selected, TextView text, TextView number, ImageView sync) {
        Resources res = MainActivity.instance.getResources();
        int color = ResourcesCompat.getColor(res, R.color.row_text_selected, null);
        if (!selected) {
            color = ResourcesCompat.getColor(MainActivity.instance.getResources(), R.color.row_text_normal, null);
        }
        if (text != null) text.setTextColor(color);
        if (number != null) number.setTextColor(color);
        if (sync != null) sync.setColorFilter(color);
    }

    /**
     * Only rows whose song_number view has a tag are tinted, which leaves other children
     * untouched.
     */
    public final void resetHighlights() {
        if (getContext() == null) return;
        for (int i1 = 0; i1 < recyclerView.getChildCount(); i1++) {
            View view = recyclerView.getChildAt(i1);
            TextView title = (TextView) view.findViewById(R.id.song_number);
            if (title != null && title.getTag() != null) {
                TextView number = (TextView) view.findViewById(R.id.song_title);
                ImageView sync = (ImageView) view.findViewById(R.id.song_sync);
                tintViews(false, title, number, sync);
            }
        }
    }

    /**
     * Clears all highlights, then tints only the first row whose tag equals the player's current
     * song. It stops early when there is no controller or no current song.
     */
    public final void highlightCurrent() {
        if (getContext() == null) return;
        resetHighlights();
        if (PlayerFragment.controller == null || PlaybackController.currentSong == null) return;

        for (int i1 = 0; i1 < recyclerView.getChildCount(); i1++) {
            View view = recyclerView.getChildAt(i1);
            TextView title = (TextView) view.findViewById(R.id.song_number);
            if (title != null && title.getTag() != null) {
                String tag = title.getTag().toString();
                boolean active = tag.equals(PlaybackController.currentSong.toString());
                // For the playlist whose id equals AppConstants.unitLong, rows are compared with a
                // copy of the current song whose type is null. Without this, a song that playItem
                // gave the type "cantado" would never match its row.
                if (AppConstants.unitLong.equals(PlayerFragment.controller.playlist.playlistId)) {
                    try {
                        Song clone = PlaybackController.currentSong.copy();
                        clone.type = null;
                        active = title.getTag().toString().equals(clone.toString());
                    } catch (CloneNotSupportedException e2) {
                        e2.printStackTrace();
                    }
                }
                if (active) {
                    TextView number = (TextView) view.findViewById(R.id.song_title);
                    ImageView sync = (ImageView) view.findViewById(R.id.song_sync);
                    tintViews(true, title, number, sync);
                    break;
                }
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PlaylistInteractionListener, or attaching fails at
        // once.
        if (!(context instanceof PlaylistInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnPlaylistInteractionListener");
        }
        listener = (PlaylistInteractionListener) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // A playlist id equal to AppConstants.unitLong gets the favorites title; any other
            // uses playlistName.
            if (AppConstants.unitLong.equals(playlistId)) {
                actionBar.setTitle(getString(R.string.favorites_button));
            } else {
                actionBar.setTitle(playlistName);
            }
        }
        View layout = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Its own root id: the third navigation item checks the list's to return to it.
        layout.setId(R.id.playlistSongsScreen);

        recyclerView = (RecyclerView) layout.findViewById(R.id.main_listview);
        recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // setupList needs recyclerView and its layout manager set first, because it reads the
        // list's parent and sets the adapter.
        setupList(layout);
        return layout;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // A toolbar already shown keeps the title onCreateView set.
            if (activity.findViewById(R.id.toolbarHymnal) == null) activity.setContentLayout(R.layout.tab_screen);
            BottomNavigationView nav = (BottomNavigationView) activity.findViewById(R.id.bottom_nav_view);
            if (nav != null) {
                if (AppConstants.unitLong.equals(playlistId)) {
                    nav.getMenu().getItem(2).setChecked(true);
                } else {
                    nav.getMenu().getItem(2).setChecked(true);
                }
            }
        }
        // Runs a PlaylistViewUpdater of kind 0 after 50 ms, once this resume's layout changes have
        // been made.
        new Handler().postDelayed(new PlaylistViewUpdater(this, 0), 50L);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getView() == null) return;
        // The play and cancel buttons are set up only for playlists other than the
        // AppConstants.unitLong one.
        if (!AppConstants.unitLong.equals(playlistId)) {
            View playButton = getView().findViewById(R.id.button_play);
            if (playButton == null) return;
            View cancelButton = getView().findViewById(R.id.button_cancel);

            // Play is wired to the sync listener while any song lacks a local file. Otherwise it
            // is made INVISIBLE, which keeps its space in the layout.
            if (!allItemsValid()) {
                playButton.setOnClickListener(onSyncClickListener);
            } else {
                playButton.setVisibility(View.INVISIBLE);
            }

            cancelButton.setOnClickListener(onCancelClickListener);

            // while a download runs, show the cancel button instead of play
            if (DownloadService.isDownloading()) {
                playButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                if (isActivePlaylist()) scrollToCenter(recyclerView, currentIndex);
            }
        }
    }

    /**
     * Returns false at the first song that is null, has a missing type, version or number, or has
     * no local file. An empty list returns true.
     */
    public final boolean allItemsValid() {
        for (int i1 = 0; i1 < recyclerView.getAdapter().getItemCount(); i1++) {
            Song song = (Song) ((SongListAdapter) recyclerView.getAdapter()).playlist.songs.get(i1);
            if (song == null || song.type == null || song.version == null || song.number == null) return false;
            ResourceRequest params = new ResourceRequest(song.type, song.version, song.number, false, true);
            if (!params.findLocalFile(true).found) return false;
        }
        return true;
    }

    public final ActionClickListener onSyncClickListener = new ActionClickListener(this, 1);

    public final DownloadClickListener onCancelClickListener = new DownloadClickListener(2);

    /**
     * Shared by loadSongAt and setProgressVisible; because it is one instance, removeCallbacks
     * cancels the earlier post.
     */
    public final PlaylistViewUpdater retryRunnable = new PlaylistViewUpdater(this, 1);

    /**
     * Reads the entries of playlistId from PlaylistStore. On a JSONException, current becomes null
     * and the placeholder is shown as for an empty list.
     */
    public final void setupList(View view) {
        Playlist current;
        try {
            current = new Playlist(playlistId, playlistName, PlaylistStore.loadPlaylistEntries(getContext(), playlistId));
        } catch (JSONException ex) {
            ex.printStackTrace();
            current = null;
        }

        // The action bar with the add button appears only for a non-empty playlist other than the
        // AppConstants.unitLong one.
        if (!AppConstants.unitLong.equals(playlistId) && current != null && current.songs.size() > 0) {
            ViewGroup parent = (ViewGroup) recyclerView.getParent();
            View playlistActions = parent.findViewById(R.id.playlist_actions);
            playlistActions.setVisibility(View.VISIBLE);
            View addButton = parent.findViewById(R.id.button_add);
            addButton.setOnClickListener(addClickListener);
        }

        if (view != null) {
            TextView placeholder = (TextView) view.findViewById(R.id.placeholder_label);
            if (current == null || current.songs == null || current.songs.isEmpty()) {
                if (AppConstants.unitLong.equals(playlistId)) {
                    placeholder.setText("No has agregado himnos favoritos");
                } else {
                    placeholder.setText("No has agregado himnos a tu playlist");
                }
                placeholder.setVisibility(View.VISIBLE);
            } else {
                placeholder.setVisibility(View.GONE);
            }
        }

        SongListAdapter adapter = new SongListAdapter(this, current, adapterCallback);
        recyclerView.setAdapter(adapter);

        // Separate PlaylistSongStore instances serve as the reorder callback and the move
        // listener.
        adapter.reorderCallback = new PlaylistSongStore(this);
        adapter.moveListener = new PlaylistSongStore(this);

        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        // Detaches any earlier helper so that a rebuilt list does not end up with two swipe
        // handlers.
        if (itemTouchHelper != null) { itemTouchHelper.attachToRecyclerView(null); }
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

}
