/*
 * Lists the saved playlists in a RecyclerView, either as a full-screen list or, when mode is
 * "dialog", as a picker that adds the song given to setCurrentSong to a chosen or newly created
 * playlist. Playlist records are read as JSON through Utils and turned into Playlist objects by
 * getPlaylistData. loadData rebuilds the adapter and drag helper after every create, rename or
 * delete. In list mode a row click is passed to the hosting MainActivity as an Action. The
 * playlist the player is using is highlighted by matching visible row tags against the player's
 * current playlist id, after a short delay so the rows exist.
 */
package mx.cynetia.himnario.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.adapter.PlaylistAdapter;
import mx.cynetia.himnario.helper.DragItemTouchHelper;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;
import mx.cynetia.himnario.widget.LineItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistFragment extends DialogFragment {
    /**
     * Set in onAttach and cleared in onDetach, so row clicks check it for null before forwarding.
     */
    PlaylistFragment.OnPlaylistInteractionListener interactionListener;
    private RecyclerView listView;
    private final static Handler timer = new Handler();
    /**
     * Only read in dialog mode; when null, picking or creating a playlist saves no song.
     */
    private Song currentSong;
    /**
     * Replaced on every loadData; the previous helper is detached first so only one helper handles
     * drag gestures.
     */
    ItemTouchHelper mItemTouchHelper;
    /**
     * Only the value "dialog" is tested; any other value, including null, gives list mode.
     */
    String mode;

    /**
     * Dialog-mode clicks add the current song to the clicked playlist and close the picker;
     * list-mode clicks are wrapped in an Action and sent to MainActivity.
     */
    private final PlaylistAdapter.OnPlaylistClickListener listener = new PlaylistAdapter.OnPlaylistClickListener() {
        public void onItemClick(Playlist item, int position) {
            if ("dialog".equals(PlaylistFragment.this.mode)) {
                Long playlistId = item.getId();
                String playlistName = item.getName();

                // A song is saved only for a positive id and a set song, but the picker is
                // dismissed either way.
                if (playlistId > 0 && currentSong != null) {
                    try {
                        Utils.savePlaylistSong(getContext(), playlistId, currentSong.getType(), currentSong.getVersion(), currentSong.getNumber());
                        Toast.makeText(getContext(), "Himno # " + currentSong.getNumber() + " agregado a " + playlistName, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                PlaylistFragment.this.dismiss();
            } else {
                // The Action carries the row position and the Playlist, so MainActivity can open
                // it without another lookup.
                Action action = new Action();
                action.setPosition(position);
                action.setActionType(10);
                action.setPlaylist(item);
                if (null != interactionListener) {
                    ((MainActivity) interactionListener).onPlaylistFragmentInteraction(action);
                }
            }
        }

        @Override
        public void onMoreClick(View v, Playlist playlist) {
            // The listener returns true for every item, so the popup treats all menu clicks as
            // handled.
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.menu_item_edit) {
                        showAddPlaylistDialog(playlist.getId(), playlist.getName());
                    } else if (menuItem.getItemId() == R.id.menu_remove) {
                        MessageUtil.askDelete(getContext(), "Eliminar", "Todas las canciones en este playlist serán eliminadas.\n¿Estás seguro?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button deletes; dismissing or the negative
                                // button leaves the data unchanged.
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    try {
                                        Context context = getContext();
                                        // The id is read here, before the local JSONArray named
                                        // playlist hides the method parameter for the rest of the
                                        // block.
                                        Long playlistId = playlist.getId();

                                        // Deletion rebuilds the array without the matching id: for
                                        // stored ids [3, 5, 7], deleting 5 saves [3, 7]. Entries
                                        // that lack an "id" key are also left out of the rebuilt
                                        // array.
                                        JSONArray playlist = Utils.getPlaylist(context);
                                        JSONArray newPlaylist = new JSONArray();

                                        for (int x = 0; x < playlist.length(); x++) {
                                            JSONObject obj = playlist.getJSONObject(x);
                                            if (obj != null && obj.has("id")) {
                                                // Both sides are boxed Long values, so equals
                                                // compares the numbers rather than the references.
                                                if (!Long.valueOf(obj.getLong("id")).equals(playlistId)) {
                                                    newPlaylist.put(playlist.get(x));
                                                }
                                            }
                                        }

                                        Utils.saveJSON(context, "DB_PLAYLIST", newPlaylist, true);

                                        // The list is rebuilt from storage so the deleted row
                                        // disappears and the drag helper is rebound.
                                        loadData(PlaylistFragment.this.getView());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }
                    return true;
                }
            });

            popupMenu.inflate(R.menu.menu_playlist);
            popupMenu.show();
        }
    };

    /**
     * Builds the list for the current mode and installs a new adapter. It wires drag reordering so
     * that each move is persisted, and swaps in a fresh ItemTouchHelper bound to that adapter. It
     * is called from onCreateView and after each add, rename or delete.
     */
    void loadData(View v) {
        ArrayList<Playlist> playlist;

        // List mode prepends the favorites entry; dialog mode omits it, so songs can only be added
        // to stored playlists.
        if (!"dialog".equals(mode)) {
            playlist = getPlaylistData(true);
            if (playlist.isEmpty()) {
                v.findViewById(R.id.tv_empty_playlist).setVisibility(View.VISIBLE);
            }
        } else {
            v.findViewById(R.id.tv_empty_playlist).setVisibility(View.GONE);
            playlist = getPlaylistData(false);
        }

        PlaylistAdapter adapter = new PlaylistAdapter(this, mode, playlist, listener);
        listView.setAdapter(adapter);

        adapter.setDragListener(new PlaylistAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                mItemTouchHelper.startDrag(viewHolder);
            }
        });

        adapter.setOnItemMoved(new PlaylistAdapter.OnItemMoved() {
            @Override
            public void onItemMoved(ArrayList<Playlist> list) {
                // Called by the adapter after a drag with the list in its new order, which is
                // written back through Utils.
                Utils.saveOrderedPlaylist(getContext(), list);
            }
        });

        DragItemTouchHelper callback = new DragItemTouchHelper(adapter);
        // Without detaching, the old helper would stay attached to the same RecyclerView next to
        // the new one.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listView);

        //highlight current
        timer.postDelayed(PlaylistFragment.this::highlightItemPlaying, 100);
    }

    /**
     * The mode is kept in the field and in the arguments Bundle, so an instance recreated from its
     * arguments restores it when its view is created.
     */
    public static PlaylistFragment newInstance(String mode) {
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.mode = mode;
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the text and icon tint of every attached row to the primary color. It returns early
     * when the fragment has no context, because setColor needs resources.
     */
    public void clearItemPlaying() {
        if (getContext() == null) return;

        // Only the RecyclerView's current child views are visited, so rows scrolled out of view
        // are not recolored here.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View v = listView.getChildAt(i);
            TextView tv = v.findViewById(R.id.tv_name);
            if (null != tv) {
                ImageView iv = v.findViewById(R.id.iv_song_playing);
                setColor(false, tv, iv);
            }
        }
    }

    /**
     * Clears all rows first so at most one row stays highlighted, then colors the first visible
     * row whose name view tag equals the player's current playlist id.
     */
    public void highlightItemPlaying() {
        if (getContext() == null) return;
        clearItemPlaying();

        // Reads the player state through the static PlayerFragment.playerHelper; with no helper or
        // no current playlist, every row stays cleared.
        if (PlayerFragment.playerHelper != null && PlayerFragment.playerHelper.getCurrentPlaylist() != null) {
            Long playlistId = PlayerFragment.playerHelper.getCurrentPlaylist().getId();
            if (playlistId != null) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View v = listView.getChildAt(i);
                    TextView tv = v.findViewById(R.id.tv_name);
                    if (null != tv) {
                        // Long.equals matches only a Long tag with the same value, so a tag of
                        // another type never highlights.
                        if (tv.getTag().equals(playlistId)) {
                            ImageView iv = v.findViewById(R.id.iv_song_playing);
                            setColor(true, tv, iv);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface fails here at attach time rather than later
        // on a click.
        if (context instanceof PlaylistFragment.OnPlaylistInteractionListener) {
            interactionListener = (PlaylistFragment.OnPlaylistInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPlaylistInteractionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the dialog title bar so the layout's own header is the only title in dialog mode.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A recreated fragment has no field value, so the mode is restored from the arguments set
        // in newInstance.
        if (mode == null && getArguments() != null) {
            mode = getArguments().getString("mode");
        }
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        ActionBar supportActionBar = activity.getSupportActionBar();

        // The action bar title is changed only in list mode, so opening the picker leaves the
        // screen's title alone.
        if (supportActionBar != null && !"dialog".equals(mode)) {
            supportActionBar.setTitle("Playlists");
        }

        View v = inflater.inflate(R.layout.fragment_playlist, container, false);

        listView = v.findViewById(R.id.rv_playlist);
        listView.addItemDecoration(new LineItemDecoration(getContext()));
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loadData(v);

        FloatingActionButton fab = v.findViewById(R.id.fab_add);
        // Dialog mode shows its header with cancel and add buttons and hides the floating button;
        // list mode does the reverse. Both add buttons open the same create dialog.
        if ("dialog".equals(mode)) {
            v.findViewById(R.id.rl_header).setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);

            v.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaylistFragment.this.dismiss();
                }
            });

            // The padding is removed only in dialog mode, so the list fills the picker.
            listView.setPadding(0, 0, 0, 0);

            v.findViewById(R.id.fab_add_new).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAddPlaylistDialog(null, null);
                }
            });
        } else {
            v.findViewById(R.id.rl_header).setVisibility(View.GONE);
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAddPlaylistDialog(null, null);
                }
            });

        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            // Calls setHeaderContainer on MainActivity with this fixed resource id on every
            // resume.
            activity.setHeaderContainer(2131427433);
            BottomNavigationView bnv = activity.findViewById(R.id.navigation);
            // The bottom navigation is synced to its third item only in list mode, since the
            // picker is shown over another screen.
            if (bnv != null && !"dialog".equals(mode)) {
                MenuItem mn = bnv.getMenu().getItem(2);
                mn.setChecked(true);
            }
        }

        // The highlight is deferred by 50 ms so that it runs after the rows have been laid out
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                highlightItemPlaying();
            }
        }, 50);
    }

    //*****************************************************************************
    //*** Service
    //*****************************************************************************
    private ArrayList<Playlist> getPlaylistData(boolean withFavorites) {
        // Builds Playlist objects from the stored JSON array and skips null entries and entries
        // without an "id" key.
        Context context = getContext();
        ArrayList<Playlist> playlist = new ArrayList<>();

        if (withFavorites) {
            // The favorites entry uses a fixed id from Constants and a name from the static
            // MainActivity.activity.
            playlist.add(new Playlist(Constants.DB_PLAYLIST_FAVORITES_ID, MainActivity.activity.getString(R.string.misc_favorites)));
        }

        JSONArray jsonPlaylist = Utils.getPlaylist(context);
        for (int i = 0; i < jsonPlaylist.length(); i++) {
            try {
                if (!jsonPlaylist.isNull(i)) {
                    JSONObject obj = jsonPlaylist.getJSONObject(i);
                    if (obj.has("id")) {
                        playlist.add(new Playlist(obj.getLong("id"), obj.getString("name")));
                    }
                }
            } catch (JSONException e) {
                // A malformed entry is logged and skipped, so the remaining entries still load.
                e.printStackTrace();
            }
        }

        return playlist;
    }

    //*****************************************************************************
    //*** UI
    //*****************************************************************************
    public void setColor(boolean b, TextView tv, ImageView iv) {

        // true selects the accent color and false the primary color; the same color tints both the
        // name text and the playing icon.
        int color = ResourcesCompat.getColor(getResources(), R.color.colorAccent, null);
        if (!b) {
            color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
        }

        if (null != tv) tv.setTextColor(color);
        if (null != iv) iv.setColorFilter(color);
    }

    public void setCurrentSong(Song song) {
        currentSong = song;
    }

    /**
     * A null playlistId creates a new playlist and a non-null one renames that playlist, with the
     * current name pre-filled. Utils.savePlaylist returns a positive id on success; any other
     * value is shown as a duplicate-name error and the dialog stays open.
     */
    public void showAddPlaylistDialog(Long playlistId, String playlistName) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_new_playlist);
        dialog.setCancelable(true);
        dialog.show();

        // The same EditText supplies the name for both the OK button and the keyboard's Done
        // action.
        final EditText text = dialog.findViewById(R.id.et_name);

        if (playlistName != null) {
            text.setText(playlistName);
        }

        dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = text.getText().toString();
                // Starting at 0 means empty input, a rejected name or a JSON error all skip the
                // song step below.
                Long id = 0l;

                if (input != null && !input.isEmpty()) {
                    try {
                        id = Utils.savePlaylist(getContext(), playlistId, input);

                        if (id > 0) {
                            dialog.dismiss();
                            loadData(getView());
                        } else {
                            MessageUtil.message(getContext(), "Error", "Ya existe un playlist con ese nombre.");
                            id = 0l;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only a newly created playlist in dialog mode gets the current song and closes
                // the picker; a rename only reloads the list.
                if (id > 0 && playlistId == null) {
                    if ("dialog".equals(PlaylistFragment.this.mode)) {
                        if (id > 0 && currentSong != null) {
                            try {
                                Utils.savePlaylistSong(getContext(), id, currentSong.getType(), currentSong.getVersion(), currentSong.getNumber());
                                Toast.makeText(getContext(), "Himno # " + currentSong.getNumber() + " agregado a " + input, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        PlaylistFragment.this.dismiss();
                    }
                }
            }
        });

        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key saves and reloads like OK but adds no song and does not dismiss the
                // picker.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String input = v.getText().toString();
                    Long id = 0l;

                    if (input != null && !input.isEmpty()) {
                        try {
                            id = Utils.savePlaylist(getContext(), playlistId, input);

                            if (id > 0) {
                                dialog.dismiss();
                                loadData(getView());
                            } else {
                                MessageUtil.message(getContext(), "Error", "Ya existe un playlist con ese nombre.");
                                id = 0l;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });
    }

    public interface OnPlaylistInteractionListener {}
}
