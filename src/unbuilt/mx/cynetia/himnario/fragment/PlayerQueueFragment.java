/*
 * Shows the player's queue in a RecyclerView: the current song first, then the songs that will
 * play after it. The list comes from the shared playerHelper's current playlist, position, shuffle
 * order and repeat setting. onCreateView must assign queueList before it calls loadData, because
 * loadData installs the adapter on it. Row taps and popup menu choices go through one listener,
 * which plays the song through playerHelper, saves it to favorites, or opens a PlaylistFragment
 * dialog. With shuffle on, each listed song carries its index in the shuffled order, so a tap can
 * move the shuffle helper to that song before playing it.
 */
package mx.cynetia.himnario.fragment;

import static mx.cynetia.himnario.fragment.PlayerFragment.playerHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.adapter.PlayerQueueAdapter;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.helper.ShuffleHelper;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;
import mx.cynetia.himnario.widget.LineItemDecoration;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class PlayerQueueFragment extends Fragment {
    private RecyclerView queueList;
    private Playlist currentPlaylist;

    /**
     * Passed to every adapter built in loadData, so taps on every row land here.
     */
    private final PlayerQueueAdapter.OnPlayerQueueClickListener listener = new PlayerQueueAdapter.OnPlayerQueueClickListener() {
        @Override
        public void onItemClick(View source, Song song) {
            // Rows whose number is null or not positive do nothing when tapped.
            if (song.getNumber() != null && song.getNumber() > 0) {
                int position = song.getPosition();

                // The shuffle helper's position is moved to the tapped song before executeAction,
                // so the shuffle order continues from the chosen song.
                if (song.getShufflePosition() != null && playerHelper.getShuffleHelper() != null) {
                    playerHelper.getShuffleHelper().setPosition(song.getShufflePosition());
                }

                Action action = new Action();
                action.setSong(song);
                action.setPlaylist(currentPlaylist);
                action.setSource(source);
                action.setActionType(0);
                action.setPosition(position);
                playerHelper.executeAction(action);
            }
        }

        @Override
        public void onMoreClick(final View source, final Song song) {
            PopupMenu popupMenu = new PopupMenu(getContext(), source);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Play repeats onItemClick's steps but skips its check for a positive song
                    // number.
                    if (item.getItemId() == R.id.itemPlay) {
                        int position = song.getPosition();

                        if (song.getShufflePosition() != null && playerHelper.getShuffleHelper() != null) {
                            playerHelper.getShuffleHelper().setPosition(song.getShufflePosition());
                        }

                        Action action = new Action();
                        action.setSong(song);
                        action.setPlaylist(currentPlaylist);
                        action.setSource(source);
                        action.setActionType(0);
                        action.setPosition(position);
                        playerHelper.executeAction(action);
                    } else if (item.getItemId() == R.id.itemLike) {
                        try {
                            // Stores the song's type, version and number in the favorites
                            // playlist. A JSONException is printed and reported with a failure
                            // toast instead of being thrown.
                            Utils.savePlaylistSong(getContext(), Constants.DB_PLAYLIST_FAVORITES_ID, song.getType(), song.getVersion(), song.getNumber());
                            Toast.makeText(MainActivity.activity, "Himno # " + song.getNumber() + " agregado a favoritos", Toast.LENGTH_LONG).show();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Toast.makeText(MainActivity.activity, "No se pudo agregar el himno # " + song.getNumber() + " a favoritos", Toast.LENGTH_LONG).show();
                        }
                    } else if (item.getItemId() == R.id.itemAddToPlaylist) {
                        FragmentManager fm = getFragmentManager();
                        // Any fragment already tagged "dialog" is removed and committed at once,
                        // so a new playlist dialog never stacks over an old one.
                        Fragment oldDialog = fm.findFragmentByTag("dialog");
                        if (oldDialog != null) {
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(oldDialog);
                            ft.commitNowAllowingStateLoss();
                        }

                        FragmentTransaction ft = fm.beginTransaction();
                        // Adding to the back stack lets Back dismiss the dialog.
                        ft.addToBackStack(null);

                        PlaylistFragment dialog = PlaylistFragment.newInstance("dialog");
                        dialog.setCurrentSong(song);
                        dialog.setCancelable(true);
                        dialog.show(ft);
                    }

                    // Returns true for every item, including unknown ids, so the click always
                    // counts as handled.
                    return true;
                }
            });
            popupMenu.inflate(R.menu.popup_menu_player_queue_more);
            popupMenu.show();
        }
    };

    /**
     * Builds the adapter's rows: placeholder Song(null, 0) first, the current song second, and
     * placeholder Song(null, -1) inserted only when a third row is about to be added. For example,
     * with 5 songs, position 2 and repeat "ON", the rows are [p0, s2, p-1, s3, s4, s0, s1]. When
     * the current song is last and repeat is not "ON", no -1 placeholder is added.
     */
    private ArrayList<Song> getSongs(int currentPosition, List<Song> allSongs) {
        ArrayList<Song> songs = new ArrayList<>();
        String currentRepeat = Utils.getRepeat(getContext());

        songs.add(new Song(null, 0));
        // Repeat "ONE" lists only the current song after the first placeholder.
        if ("ONE".equals(currentRepeat)) {
            songs.add(allSongs.get(currentPosition));
        } else {
            for (int i = currentPosition; i < allSongs.size(); i++) {
                if (songs.size() == 2) {
                    //Header of next songs
                    songs.add(new Song(null, -1));
                }

                songs.add(allSongs.get(i));
            }

            // Only repeat "ON" wraps around to the songs before the current one. At position 0
            // there is nothing to wrap.
            if ("ON".equals(currentRepeat) && currentPosition > 0) {
                for (int i = 0; i < currentPosition; i++) {
                    if (songs.size() == 2) {
                        //Header of next songs
                        songs.add(new Song(null, -1));
                    }

                    songs.add(allSongs.get(i));
                }
            }
        }

        return songs;
    }

    public void loadData() {
        if (playerHelper != null && playerHelper.getCurrentPlaylist() != null) {
            currentPlaylist = playerHelper.getCurrentPlaylist();
            List<Song> songs = currentPlaylist.getSongs();

            // Titles are filled only when the current song has none. In that case every playlist
            // song gets a title looked up by its version and number.
            if (playerHelper.getCurrentSong().getTitle() == null || playerHelper.getCurrentSong().getTitle().isEmpty()) {
                playerHelper.getCurrentSong().setTitle(HymnHelper.getHymnTitle(getContext(), playerHelper.getCurrentSong().getVersion(), playerHelper.getCurrentSong().getNumber()));
                for (int i = 0; i < songs.size(); i++) {
                    Song song = songs.get(i);
                    song.setTitle(HymnHelper.getHymnTitle(getContext(), song.getVersion(), song.getNumber()));
                }
            }

            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // A named playlist replaces the "Reproduciendo ahora" title set in onCreateView.
            if (supportActionBar != null && StringUtils.isNotEmpty(currentPlaylist.getName())) {
                supportActionBar.setTitle("Playlist - " + currentPlaylist.getName());
            }

            PlayerQueueAdapter adapter;
            if (Utils.getShuffle(getContext())) {
                ShuffleHelper shuffleHelper = playerHelper.getShuffleHelper();
                ArrayList<Song> allSongs = new ArrayList<>();
                int currentPosition = -1;
                List<Song> listSongs = currentPlaylist.getSongs();

                // The shuffle list maps shuffled index i to the song's index in the playlist, so
                // allSongs ends up in play order.
                for (int i = 0; i < listSongs.size(); i++) {
                    Song song = listSongs.get(shuffleHelper.getShuffleList().get(i));
                    // This writes onto the playlist's own Song objects, which is how the click
                    // handlers learn each song's shuffled index.
                    song.setShufflePosition(i);

                    allSongs.add(song);

                    // Songs are matched by their toString text. If no song matches,
                    // currentPosition stays -1.
                    if (playerHelper.getCurrentSong().toString().equals(song.toString())) {
                        currentPosition = i;
                    }
                }

                ArrayList<Song> songs1 = getSongs(currentPosition, allSongs);
                adapter = new PlayerQueueAdapter(this, songs1, listener);
            } else {
                // Without shuffle, the player's current position indexes the playlist's songs
                // directly.
                ArrayList<Song> songs1 = getSongs(playerHelper.getCurrentPosition(), currentPlaylist.getSongs());
                adapter = new PlayerQueueAdapter(this, songs1, listener);
            }

            // Each call builds a fresh adapter and replaces the previous one, so the whole queue
            // is rebuilt.
            queueList.setAdapter(adapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("Reproduciendo ahora");
        }

        final View root = inflater.inflate(R.layout.fragment_player_queue, container, false);
        // queueList must be set here, because loadData below calls setAdapter on it.
        queueList = root.findViewById(R.id.lstQueue);
        queueList.addItemDecoration(new LineItemDecoration(getContext()));
        queueList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Loading runs while the view is created, so the queue reflects playerHelper's state at
        // that moment.
        loadData();

        return root;
    }
}
