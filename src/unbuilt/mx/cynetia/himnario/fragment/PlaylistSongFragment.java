package mx.cynetia.himnario.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.bumptech.glide.d_2;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.adapter.PlaylistSongAdapter;
import mx.cynetia.himnario.helper.DownloadHelper;
import mx.cynetia.himnario.helper.DragItemTouchHelper;
import mx.cynetia.himnario.helper.PlayerHelper;
import mx.cynetia.himnario.listener.GenericListener;
import mx.cynetia.himnario.listener.GenericParameterListener;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.FileSearch;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;
import mx.cynetia.himnario.widget.LineItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistSongFragment extends Fragment {
    /**
     * Static, so every instance and the static helpers share one selection. It must be set before
     * the fragment creates its view, because onCreateView and loadData read it.
     */
    public static Long playlistId;
    public static String playlistName;
    RecyclerView listView;
    ItemTouchHelper mItemTouchHelper;

    /**
     * True from the start of a batch until its first real download begins. While it is set,
     * downloadAsync and startDownloadAsync wait for the list to settle before looking for rows.
     */
    private boolean firstCall;
    /**
     * Counts the 100 ms retries startDownloadAsync makes while looking for the row's progress bar.
     * downloadFromPosition resets it to 0 for each position, and it is capped at 10, about one
     * second of waiting.
     */
    private int centerAttempts;
    public static int currentDownloadPosition;
    /**
     * Snapshot of the adapter's songs taken when a batch starts. It is replaced with an empty list
     * once the batch runs past its last index.
     */
    static ArrayList<Song> toDownload = new ArrayList<>();
    /**
     * Id of the playlist whose batch is running, or 0 when none is. validFragment compares it with
     * playlistId so that rows are touched only when the shown playlist is the one downloading.
     */
    public static long currentDownloadPlaylistId;

    /**
     * Picks a random start index in [0, size) and plays the whole playlist from there. With 5
     * songs, nextInt(5) might return 3, and manageClick then plays the song at index 3. An empty
     * list returns early, since nextInt(0) would throw.
     */
    private final View.OnClickListener playSongsShuffle = view -> {
        d_2.setShuffle(getContext(), Boolean.TRUE);
        int size = ((PlaylistSongAdapter) listView.getAdapter()).getPlaylist().getSongs().size();
        if (size <= 0) {
            return;
        }
        int randomIndex = new Random().nextInt(size);
        manageClick(view, null, randomIndex, 0, null);
    };

    private final PlaylistSongAdapter.OnPlaylistSongClickListener listener = new PlaylistSongAdapter.OnPlaylistSongClickListener() {

        @Override
        public void onItemClick(View view, Song song, int position) {
            // favorites open the hymn, playlists play it
            int actionType = Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId) ? 1 : 0;
            manageClick(view, song, position, actionType, null);
        }

        @Override
        public void onMoreClick(View v, Song song, int position) {
            // The menu offers remove, sung or instrumental play, and open in the hymnal. Favorites
            // use a separate menu resource, chosen when it is inflated.
            PopupMenu popup = new PopupMenu(getContext(), v);

            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.menu_song_remove) {
                    try {
                        Context context = getContext();
                        // Removal rebuilds the stored JSON array without the entry at the clicked
                        // adapter position, so stored order must match adapter order. Removing
                        // position 1 from [a, b, c] saves [a, c]. loadData then rebuilds the
                        // adapter from storage.
                        JSONArray playlistSongs = Utils.getPlaylistSongs(context, playlistId);
                        JSONArray newPlaylistSongs = new JSONArray();
                        for (int i = 0; i < playlistSongs.length(); i++) {
                            if (i != position) {
                                newPlaylistSongs.put(playlistSongs.get(i));
                            }
                        }

                        Utils.saveJSON(context, "DB_PLAYLIST_SONG-" + playlistId, newPlaylistSongs, true);
                        loadData(getView());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (item.getItemId() == R.id.menu_song_play_canto) {
                    // A non-null type is written onto every song of the playlist before playing,
                    // so the whole queue switches to the chosen variant, not just this song.
                    manageClick(v, song, position, 0, "cantado");
                } else if (item.getItemId() == R.id.menu_song_play_instrumental) {
                    manageClick(v, song, position, 0, "pistas");
                } else if (item.getItemId() == R.id.menu_song_show) {
                    manageClick(v, song, position, 1, null);
                }

                // Returning true marks every click as handled, including items none of the
                // branches match.
                return true;
            });

            popup.inflate(Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId) ? R.menu.menu_favorite : R.menu.menu_playlist_song);
            popup.show();
        }
    };

    /**
     * Set to the host activity in onAttach and cleared in onDetach. manageClick casts it to
     * MainActivity, so the host must be that activity.
     */
    private OnPlaylistSongInteractionListener onPlaylistSongInteractionListener;

    /**
     * Marker interface: onAttach only checks that the host implements it, and it declares no
     * methods.
     */
    public interface OnPlaylistSongInteractionListener {
    }

    /**
     * Action type 0 plays the song in the player, action type 1 opens it in the hymnal.
     */
    private void manageClick(View view, Song song, int position, int actionType, String type) {
        // The adapter is null until loadData has run, so clicks arriving before that are ignored.
        PlaylistSongAdapter adapter = (PlaylistSongAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }

        Action action = new Action();
        action.setActionType(actionType);
        action.setSource(view);
        // Without an explicit song (the shuffle path), the song comes from the adapter at
        // position. With an empty list the action has no song and the method returns below.
        if (song != null) {
            action.setSong(song);
        } else if (!adapter.getPlaylist().getSongs().isEmpty()) {
            action.setSong(adapter.getPlaylist().getSongs().get(position));
        }

        // Only play actions carry the playlist and position, so the player can continue through
        // the queue. Hymnal actions need only the song.
        if (action.getActionType() == 0) {
            action.setPlaylist(adapter.getPlaylist());
            action.setPosition(position);
        }

        if (action.getSong() == null) {
            return;
        }

        // Callers pass a type only with action type 0, where the playlist was set above.
        if (type != null) {
            for (Song playlistSong : action.getPlaylist().getSongs()) {
                playlistSong.setType(type);
            }
        }

        if (onPlaylistSongInteractionListener != null) {
            MainActivity activity = (MainActivity) onPlaylistSongInteractionListener;
            if (action.getActionType() == 0) {
                // player fragment container
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(2131231312);
                // The action reaches the static PlayerFragment.playerHelper only when that
                // container holds a PlayerFragment. Otherwise the click is dropped.
                if (fragment instanceof PlayerFragment) {
                    PlayerFragment.playerHelper.executeAction(action);
                }
            } else if (action.getActionType() == 1) {
                // Opens the hymnal at the song's version and number.
                activity.showHymnal(action.getSong().getVersion(), action.getSong().getNumber(), null);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof OnPlaylistSongInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlaylistInteractionListener");
        }
        onPlaylistSongInteractionListener = (OnPlaylistSongInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Favorites get a fixed string resource as title, while other playlists show their stored
        // name.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId)) {
                actionBar.setTitle(getString(R.string.text_favorites));
            } else {
                actionBar.setTitle(playlistName);
            }
        }

        View view = inflater.inflate(R.layout.fragment_playlist_song, container, false);

        // listView must be set before loadData, which reads its parent and replaces its adapter.
        listView = view.findViewById(R.id.list_song);
        listView.addItemDecoration(new LineItemDecoration(getContext()));
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loadData(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, manageClick still builds the action but dispatches nothing.
        onPlaylistSongInteractionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // header layout
            activity.setHeaderContainer(2131427433);
            final BottomNavigationView navBottom = activity.findViewById(R.id.navigation_bar);
            if (navBottom != null) {
                if (Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId)) {
                    navBottom.getMenu().getItem(2).setChecked(true);
                } else {
                    navBottom.getMenu().getItem(2).setChecked(true);
                }
            }
        }

        // The 50 ms delay lets the RecyclerView lay out its rows, since highlightItemPlaying only
        // scans attached children.
        new android.os.Handler().postDelayed(
                this::highlightItemPlaying,
                50
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only regular playlists get download controls. For favorites the buttons are left
        // untouched.
        if (getView() == null) {
            return;
        }

        if (!Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId)) {
            View btnDownloadAll = getView().findViewById(R.id.btn_download_all);
            if (btnDownloadAll == null) {
                return;
            }

            View btnDownloadCancel = getView().findViewById(R.id.btn_download_cancel);
            // isAllDownloaded checks every song on disk. When nothing is missing, the button is
            // hidden with INVISIBLE, so it keeps its space in the layout.
            if (!isAllDownloaded()) {
                btnDownloadAll.setOnClickListener(downloadAllListener);
            } else {
                btnDownloadAll.setVisibility(View.INVISIBLE);
            }
            btnDownloadCancel.setOnClickListener(cancelDownloadListener);

            // While a download service is active, cancel replaces download-all. The list scrolls
            // to the row in progress only when that row belongs to this playlist.
            if (DownloadService.isActive()) {
                btnDownloadAll.setVisibility(View.GONE);
                btnDownloadCancel.setVisibility(View.VISIBLE);

                if (validFragment()) {
                    scrollToCenter(listView, currentDownloadPosition);
                }
            }
        }
    }

    /**
     * Called from onCreateView and after a removal. Each call replaces the adapter, the reorder
     * listener and the drag helper. A JSONException leaves playlist null, which shows the empty
     * text and hands null to the adapter.
     */
    final void loadData(View view) {
        Playlist playlist = null;

        try {
            playlist = new Playlist(playlistId, playlistName, Utils.getPlaylistSongList(getContext(), playlistId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId) && playlist != null && playlist.getSongs().size() > 0) {
            // The shuffle bar sits beside the list in the same parent layout, so it is found
            // through listView's parent rather than the passed view.
            ViewGroup parent = (ViewGroup) listView.getParent();
            parent.findViewById(R.id.layout_playlist_song_play).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.btn_song_play).setOnClickListener(playSongsShuffle);
        }

        TextView tvEmpty = view.findViewById(R.id.tv_empty);
        if (playlist == null || playlist.getSongs() == null || playlist.getSongs().isEmpty()) {
            if (Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId)) {
                tvEmpty.setText("No has agregado himnos favoritos");
            } else {
                tvEmpty.setText("No has agregado himnos a tu playlist");
            }
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }

        PlaylistSongAdapter adapter = new PlaylistSongAdapter(this, playlist, listener);
        listView.setAdapter(adapter);
        // A drag from a row starts through mItemTouchHelper. That field is assigned at the end of
        // this method, before any touch can reach the row.
        adapter.setDragListener(viewHolder -> mItemTouchHelper.startDrag(viewHolder));
        // After a move, the adapter's full song list is written as {type, version, number} objects
        // over the stored array, so the new order replaces the old one.
        adapter.setOnItemMoved(songList -> {
            Context context = getContext();
            Long playlistId = PlaylistSongFragment.playlistId;

            JSONArray newPlaylistSongs = new JSONArray();
            try {
                for (Song song : (List<Song>) songList) {
                    // Favorites are saved without a type. Putting a null value with org.json's put
                    // removes the key, so those entries carry only version and number.
                    if (Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId)) {
                        song.setType(null);
                    }

                    String type = song.getType();
                    String version = song.getVersion();
                    Integer number = song.getNumber();

                    JSONObject songObject = new JSONObject();
                    songObject.put("type", type);
                    songObject.put("version", version);
                    songObject.put("number", number);
                    newPlaylistSongs.put(songObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utils.saveJSON(context, "DB_PLAYLIST_SONG-" + playlistId, newPlaylistSongs, true);
        });

        ItemTouchHelper.Callback callback = new DragItemTouchHelper(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listView);
    }

    /**
     * Scrolls so the row at position sits near the middle, using an offset of half the list height
     * minus half the first visible child's height. For a 1000 px list with 80 px rows the offset
     * is 500 - 40 = 460. With no children the offset is half the list height.
     */
    private static void scrollToCenter(RecyclerView recyclerView, int position) {
        View view = recyclerView.getChildAt(0);
        int viewHeight = view != null ? view.getHeight() / 2 : 0;

        int offset = recyclerView.getHeight() / 2 - viewHeight;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Activated paints both texts and the icon tint orange; otherwise the inactive color resource
     * is used. Null views are skipped. Resources come from the static MainActivity.activity, so
     * that field must already be set.
     */
    public static void setColor(boolean activated, @Nullable TextView tv1, @Nullable TextView tv2, @Nullable ImageView iv) {
        int color = ResourcesCompat.getColor(MainActivity.activity.getResources(), R.color.colorOrange, null);

        if (!activated) {
            color = ResourcesCompat.getColor(MainActivity.activity.getResources(), 2131035403, null);
        }

        if (tv1 != null) {
            tv1.setTextColor(color);
        }

        if (tv2 != null) {
            tv2.setTextColor(color);
        }

        if (iv != null) {
            iv.setColorFilter(color);
        }
    }

    /**
     * Only attached rows are visited. Each row whose number view carries a tag is reset to the
     * inactive color.
     */
    public void clearItemPlaying() {
        if (getContext() == null) {
            return;
        }

        for (int i = 0; i < listView.getChildCount(); i++) {
            View item = listView.getChildAt(i);
            TextView tvNumber = item.findViewById(R.id.item_song_number);
            if (tvNumber == null) {
                continue;
            }

            if (tvNumber.getTag() != null) {
                TextView tvTitle = item.findViewById(R.id.item_song_title);
                ImageView ivDrag = item.findViewById(R.id.item_song_drag);
                setColor(false, tvNumber, tvTitle, ivDrag);
            }
        }
    }

    /**
     * Clears every row first, then gives the active color to the first attached row whose number
     * tag equals the current song's toString and stops there. Nothing is highlighted while no
     * player helper or current song exists.
     */
    public void highlightItemPlaying() {
        if (getContext() == null) {
            return;
        }

        clearItemPlaying();
        if (PlayerFragment.playerHelper != null && PlayerHelper.getCurrentSong() != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View item = listView.getChildAt(i);
                TextView tvNumber = item.findViewById(R.id.item_song_number);
                if (tvNumber == null) {
                    continue;
                }

                if (tvNumber.getTag() != null) {
                    boolean highlight = tvNumber.getTag().toString().equals(PlayerHelper.getCurrentSong(
                    ).toString());
                    // When the player is on the favorites list, rows are tagged without a type.
                    // The current song is therefore compared through a clone whose type is set to
                    // null, leaving the player's own song untouched.
                    if (Constants.DB_PLAYLIST_FAVORITES_ID.equals(PlayerFragment.playerHelper.getCurrentPlaylist().getId())) {
                        try {
                            Song song = PlayerHelper.getCurrentSong().clone();
                            song.setType(null);
                            highlight = tvNumber.getTag().toString().equals(song.toString());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (highlight) {
                        TextView tvTitle = item.findViewById(R.id.item_song_title);
                        ImageView ivDrag = item.findViewById(R.id.item_song_drag);
                        setColor(true, tvNumber, tvTitle, ivDrag);
                        break;
                    }
                }
            }
        }
    }

    /**
     * After the user confirms, takes a fresh snapshot of the adapter's songs, marks this playlist
     * as downloading and starts at position 0.
     */
    private final View.OnClickListener downloadAllListener = view -> {
        final Long playlistId = PlaylistSongFragment.playlistId;
        MessageUtil.askDownload(
                getContext(),
                "Los himnos en este playlist serán descargados.\n¿Estás seguro de comenzar?",
                (dialog, which) -> {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        toDownload = new ArrayList<>();
                        currentDownloadPlaylistId = PlaylistSongFragment.playlistId;
                        for (int i = 0; i < listView.getAdapter().getItemCount(); i++) {
                            toDownload.add(((PlaylistSongAdapter) listView.getAdapter()).getPlaylist().getSongs().get(i));
                        }

                        downloadFromPosition(PlaylistSongFragment.playlistId, 0);
                    }
                }
        );
    };

    /**
     * Runs each step of a batch; position 0 sets firstCall to mark its start. While songs remain,
     * any pending showDownloadAllButton is cancelled, so the button comes back only after the last
     * step or a failure.
     */
    final void downloadFromPosition(long playlistId, int position) {
        if (0 == position) {
            firstCall = true;
        }
        centerAttempts = 0;

        if (toDownload.size() > position) {
            handler.removeCallbacks(showDownloadAllButton);
        }

        // If the fragment now in main_content is a PlaylistSongFragment and the shown playlist is
        // the downloading one, that fragment's list is used, since this instance may no longer be
        // displayed.
        Fragment f = MainActivity.activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (f instanceof PlaylistSongFragment && validFragment()) {
            PlaylistSongFragment playlistFragment = (PlaylistSongFragment) f;
            downloadAsync(position, playlistId, playlistFragment.listView);
        } else {
            downloadAsync(position, playlistId, listView);
        }
    }

    final void downloadAsync(int position, long playlistId, RecyclerView recyclerView) {
        // In the first step, the call is retried every 100 ms while the list still has pending
        // adapter updates, so rows exist before they are looked up.
        if (firstCall && recyclerView.hasPendingAdapterUpdates()) {
            handler.postDelayed(() -> downloadAsync(position, playlistId, recyclerView), 100);
            return;
        }

        if (toDownload.size() > position) {
            Song song = toDownload.get(position);
            currentDownloadPosition = position;

            // Each finished song posts the next position 1 ms later on the handler, so steps run
            // from the message queue instead of nesting inside the previous callback.
            GenericListener onComplete = new GenericListener() {
                @Override
                public void execute() {
                    handler.postDelayed(
                            () -> downloadFromPosition(playlistId, position + 1),
                            1
                    );
                }
            };

            // A song whose file is missing on disk is downloaded. A song already present briefly
            // shows its ok mark and the batch moves straight on.
            FileSearch fileSearch = new FileSearch(song.getType(), song.getVersion(), song.getNumber(), false, true).execute(true);
            if (!fileSearch.isFound()) {
                if (validFragment()) {
                    scrollToCenter(recyclerView, currentDownloadPosition);
                }
                startDownloadAsync(recyclerView, playlistId, song, onComplete);
            } else {
                ProgressBar pb = getProgressBar(recyclerView);
                if (pb != null) {
                    final ViewGroup parent = (ViewGroup) pb.getParent().getParent();
                    TextView tvNumber = parent.findViewById(R.id.item_song_number);
                    // The tag check confirms the row found for currentDownloadPosition still shows
                    // this song, since recycled rows can be rebound to others.
                    String tag = (String) tvNumber.getTag();
                    if (tag != null && tag.equals(song.toString())) {
                        parent.findViewById(R.id.item_song_ok).setVisibility(View.VISIBLE);
                        new android.os.Handler().postDelayed(
                                () -> parent.findViewById(R.id.item_song_ok).setVisibility(View.GONE),
                                5000
                        );
                    }
                }

                onComplete.execute();
            }
        } else {
            currentDownloadPlaylistId = 0;
            toDownload = new ArrayList<>();
        }
    }

    /**
     * Returns false at the first song with a missing field or no local file, and true for an empty
     * list. It reads listView's adapter, so it only works after loadData.
     */
    final boolean isAllDownloaded() {
        for (int i = 0; i < listView.getAdapter().getItemCount(); i++) {
            Song song = ((PlaylistSongAdapter) listView.getAdapter()).getPlaylist().getSongs().get(i);
            if (song == null || song.getType() == null || song.getVersion() == null || song.getNumber() == null) {
                return false;
            }

            FileSearch file = new FileSearch(song.getType(), song.getVersion(), song.getNumber(), false, true).execute(true);
            if (! file.isFound()) {
                return false;
            }
        }

        return true;
    }

    final void startDownloadAsync(RecyclerView recyclerView, long playlistId, Song song, GenericListener onComplete) {
        final ProgressBar progressBar = getProgressBar(recyclerView);
        // Only in the first step of a batch, a missing progress bar is retried up to 10 times, 100
        // ms apart. After that the download proceeds with a null bar. Later steps never wait.
        if (progressBar == null && firstCall) {
            if (centerAttempts < 10) {
                centerAttempts++;
                handler.postDelayed(() -> startDownloadAsync(recyclerView, playlistId, song, onComplete), 100);
                return;
            }
        }

        if (progressBar != null) {
            ((RelativeLayout) progressBar.getParent()).setVisibility(View.VISIBLE);
        }

        // The buttons are found through the activity rather than this view, so they update even
        // when another instance is on screen.
        View btnDownloadAll = MainActivity.activity.findViewById(R.id.btn_download_all);
        View btnDownloadCancel = MainActivity.activity.findViewById(R.id.btn_download_cancel);

        if (btnDownloadAll != null) {
            btnDownloadAll.setVisibility(View.GONE);
        }

        if (btnDownloadCancel != null) {
            btnDownloadCancel.setVisibility(View.VISIBLE);
        }

        // Cleared here so that only the first download of a batch waits for rows.
        firstCall = false;
        // With originalCall true, the listeners chain to onComplete and schedule the button
        // restore.
        GenericListener onCompletedListener = buildOnCompleteListener(song, progressBar, true, onComplete);
        GenericParameterListener onErrorListener = buildOnErrorListener(progressBar, true);
        DownloadHelper downloadHelper = new DownloadHelper(MainActivity.applicationContext, song.getType(), song.getVersion(), song.getNumber(), null, progressBar, false, true);
        downloadHelper.setOnComplete(onCompletedListener);
        downloadHelper.setOnError(onErrorListener);
        downloadHelper.start();
    }

    /**
     * Hides the row's progress bar and, for downloads started from this fragment,
     * brings back the "download all" button shortly after.
     */
    private void finishDownload(ProgressBar progressBar, boolean originalCall) {
        // Removing before posting keeps at most one restore pending. It fires 250 ms later unless
        // downloadFromPosition cancels it for a next song.
        if (originalCall) {
            handler.removeCallbacks(showDownloadAllButton);
            handler.postDelayed(showDownloadAllButton, 250);
        }
        if (progressBar != null) {
            ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
            // The bar gets its default drawable back, so a reused row no longer shows the
            // completed style.
            progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progress_bar_new, null));
        }
    }

    /**
     * Variant for downloads started outside a batch: no chaining and no button restore.
     */
    public GenericListener createOnCompleteListener(Song song, ProgressBar progressBar) {
        return buildOnCompleteListener(song, progressBar, false, null);
    }

    private GenericListener buildOnCompleteListener(Song song, ProgressBar progressBar, boolean originalCall, GenericListener onComplete) {
        return new GenericListener() {
            @Override
            public void execute() {
                // The work is posted to the UI thread because it changes views.
                MainActivity.activity.runOnUiThread(() -> {
                    // Success is judged by finding the file on disk. If it is absent, the row's
                    // progress area is hidden and the downloading id drops to 0. validFragment
                    // then fails for later row lookups, and the batch ends.
                    FileSearch file = new FileSearch(song.getType(), song.getVersion(), song.getNumber(), false, true).execute(true);
                    if (file.isFound()) {
                        if (progressBar != null) {
                            progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progress_bar_completed, null));
                            // The bar's grandparent is the row. The tag check again confirms the
                            // row still shows this song before marking it.
                            final ViewGroup parent = (ViewGroup) progressBar.getParent().getParent();
                            TextView tvNumber = parent.findViewById(R.id.item_song_number);
                            String tag = (String) tvNumber.getTag();
                            if (tag != null && tag.equals(song.toString())) {
                                // The ok mark shows now, and after 5 s both the ok and error marks
                                // are hidden.
                                new android.os.Handler().postDelayed(
                                        () -> {
                                            parent.findViewById(R.id.item_song_error).setVisibility(View.GONE);
                                            parent.findViewById(R.id.item_song_ok).setVisibility(View.GONE);
                                        },
                                        5000
                                );
                                parent.findViewById(R.id.item_song_ok).setVisibility(View.VISIBLE);
                            }
                        }
                        // Passing null leaves the bar showing the completed drawable instead of
                        // hiding its container.
                        finishDownload(null, originalCall);

                        if (onComplete != null) {
                            onComplete.execute();
                        }
                    } else {
                        finishDownload(progressBar, originalCall);
                        currentDownloadPlaylistId = 0;
                    }
                });
            }
        };
    }

    /**
     * Variant for downloads started outside a batch, where no button restore is scheduled.
     */
    public GenericParameterListener createOnErrorListener(ProgressBar progressBar) {
        return buildOnErrorListener(progressBar, false);
    }

    private GenericParameterListener buildOnErrorListener(ProgressBar progressBar, boolean originalCall) {
        return new GenericParameterListener<String>() {
            @Override
            public void execute(Object[] params) {
                // The first parameter is the error text, or empty if there is none. Any text
                // containing "space", ignoring case, gets the no-space message. The error path
                // never calls onComplete, so a batch stops at the failing song.
                String[] errors = (String[]) params;
                MainActivity.activity.runOnUiThread(() -> {
                    finishDownload(progressBar, originalCall);

                    String error = errors.length > 0 ? errors[0] : "";

                    String message;
                    if (error.toLowerCase().contains("space")) {
                        message = MainActivity.activity.getString(R.string.message_no_space);
                    } else {
                        message = "La descarga ha fallado.";
                    }

                    // The toast is shown only while Utils reports the activity as running.
                    if (Utils.isActivityRunning()) {
                        Toast.makeText(MainActivity.activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    /**
     * True only when the static playlistId is non-null and equals currentDownloadPlaylistId,
     * compared after unboxing. While no batch runs the id is 0, so this holds only if playlistId
     * is also 0.
     */
    private static boolean validFragment() {
        if (playlistId == null) {
            return false;
        }

        return currentDownloadPlaylistId == playlistId;
    }

    /**
     * Tries the view holder at currentDownloadPosition first, then a view tagged "progressbar:"
     * plus that position, such as "progressbar:3". Returns null when the shown playlist is not the
     * downloading one or the row is not laid out.
     */
    private static ProgressBar getProgressBar(RecyclerView recyclerView) {
        ProgressBar pb = null;
        if (validFragment()) {
            PlaylistSongAdapter.PlaylistSongViewHolder holder = (PlaylistSongAdapter.PlaylistSongViewHolder) recyclerView.findViewHolderForAdapterPosition(currentDownloadPosition);
            if (holder != null) {
                pb = holder.progressBar;
            } else {
                pb = recyclerView.findViewWithTag("progressbar:" + currentDownloadPosition);
            }
        }

        return pb;
    }

    /**
     * Shared queue for download retries, step chaining and the button restore. removeCallbacks on
     * it cancels a pending restore.
     */
    public final Handler handler = new Handler();

    /**
     * Puts download-all back in place of cancel. It then hides download-all again with INVISIBLE
     * if every song in this instance's list is on disk. It does nothing while
     * MainActivity.activity is null.
     */
    public final Runnable showDownloadAllButton = new Runnable() {
        public void run() {
            if (MainActivity.activity == null) {
                return;
            }

            View btnDownloadAll = MainActivity.activity.findViewById(R.id.btn_download_all);
            View btnDownloadCancel = MainActivity.activity.findViewById(R.id.btn_download_cancel);

            if (btnDownloadCancel != null && btnDownloadAll != null) {
                btnDownloadCancel.setVisibility(View.GONE);
                btnDownloadAll.setVisibility(View.VISIBLE);

                if (isAllDownloaded()) {
                    btnDownloadAll.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Cancelling is left to DownloadService.cancelAll. The buttons change back only through the
     * listeners above.
     */
    private final View.OnClickListener cancelDownloadListener = view -> DownloadService.cancelAll();
}
