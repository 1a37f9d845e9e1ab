/*
 * Shows the stored playlists in a RecyclerView and lets the user add, rename and pick them.
 * onCreateView settles the mode, inflates the layout and calls setupRecyclerView, which reads
 * playlists from PlaylistStore, builds a SongsAdapter with a swipe helper and posts a delayed
 * RefreshRunnable. updatePlayingHighlight tints the visible row matching the playlist of
 * PlayerFragment.controller. The static helpers use the fragment's context, view and selectedHymn,
 * so they need it attached, and onAttach fails unless the host implements
 * PlaylistInteractionListener.
 */
package app.playlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AdapterCallback;
import app.catalog.AppConstants;
import app.velmeza.pager.SongsAdapter;
import app.player.PlaybackController;
import app.player.SwipeCallback;
import app.playlist2.Playlist;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.util.compat.TaggedDelegate;
import app.decoration.SpacingDecoration;
import mx.cynetia.himnario.util.MessageUtil;
import compat.BaseActivity;
import app.events.EventCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.PlayerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import screens.PlaylistInteractionListener;

/**
 * Lists playlists either full screen or, when mode is "dialog", as a picker with a search row and
 * no add button. The mode is held in a field and also kept in the arguments bundle.
 */
public class PlaylistFragment extends DialogFragment {

    /**
     * Kept between calls so setupRecyclerView can detach the previous swipe helper before
     * attaching a new one.
     */
    public ItemTouchHelper itemTouchHelper;
    public PlaylistInteractionListener listener;
    public RecyclerView recyclerView;
    /**
     * Compared only with "dialog" via equals, so null or any other text gives the full-screen
     * behaviour.
     */
    public String mode;
    /**
     * Hymn added by addHymnToPlaylist; while it is null that method does nothing.
     */
    public Song selectedHymn;
    /**
     * One handler shared by all instances, used for the delayed refresh that setupRecyclerView
     * posts.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * Given to each adapter setupRecyclerView builds, so every rebuilt list reports to this same
     * object.
     */
    public final AdapterCallback adapterListener = new AdapterCallback(this, 13);

    public static void addHymnToPlaylist(PlaylistFragment f, Long playlistId, String playlistName) {
        // Unboxing playlistId throws NullPointerException on null; an id of 0 or below, or a
        // missing hymn, skips both the store write and the toast.
        if (playlistId > 0 && f.selectedHymn != null) {
            try {
                PlaylistStore.addSong(f.getContext(), playlistId, f.selectedHymn.type, f.selectedHymn.version, f.selectedHymn.number);
                Toast.makeText(f.getContext(), "Himno # " + f.selectedHymn.number + " agregado a " + playlistName, Toast.LENGTH_SHORT).show();
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns the saved id, or 0 when the name is null or empty, the store rejects it, or JSON
     * fails. Only on success is the dialog dismissed and the list rebuilt, e.g. a name saved as id
     * 5 returns 5, while "" returns 0 without touching the store.
     */
    public static Long createPlaylist(PlaylistFragment f, Dialog dialog, Long playlistId, String playlistName) {
        if (playlistName == null || playlistName.isEmpty()) { return 0L; }
        try {
            playlistId = PlaylistStore.savePlaylistName(f.getContext(), playlistId, playlistName);
            if (playlistId > 0L) {
                dialog.dismiss();
                f.setupRecyclerView(f.getView());
                return playlistId;
            }
            // A non-positive id from the store is reported as a name already in use, and the
            // dialog stays open for another try.
            MessageUtil.message(f.getContext(), "Error", "Ya existe un playlist con ese nombre.");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return 0L;
    }

    public static PlaylistFragment newInstance(String mode) {
        PlaylistFragment fragment = new PlaylistFragment();
        // The mode goes into both the field and the arguments; a fragment rebuilt by the framework
        // starts with an empty field, and onCreateView then restores it from the bundle.
        fragment.mode = mode;
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other host makes attach fail with a
        // RuntimeException.
        if (context instanceof PlaylistInteractionListener) {
            listener = (PlaylistInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlaylistInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mode == null && getArguments() != null) { mode = getArguments().getString("mode"); }
        // The cast assumes a BaseActivity host; any other activity type throws ClassCastException
        // here.
        BaseActivity activity = (BaseActivity) getActivity();

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null && !"dialog".equals(mode)) {
            actionBar.setTitle("Playlists");
        }
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = v.findViewById(R.id.playlistRecycler);
        recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // recyclerView must be assigned before this call because setupRecyclerView sets its
        // adapter; v is passed since getView() is still null during onCreateView.
        setupRecyclerView(v);

        FloatingActionButton addButton = v.findViewById(R.id.addButton);
        if ("dialog".equals(mode)) {
            v.findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            // Picker mode wires close and search to ActionClickListener kinds 0 and 1 and drops
            // the list padding; full-screen mode wires the add button to kind 2.
            v.findViewById(R.id.al_4_close).setOnClickListener(new ActionClickListener(this, 0));

            recyclerView.setPadding(0,0,0,0);
            v.findViewById(R.id.searchButton).setOnClickListener(new ActionClickListener(this, 1));
        } else {
            v.findViewById(R.id.searchLayout).setVisibility(View.GONE);
            addButton.setOnClickListener(new ActionClickListener(this, 2));
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // The picker leaves the header of the screen under it alone, and a toolbar already
            // shown keeps the title onCreateView set.
            if (!"dialog".equals(mode) && activity.findViewById(R.id.toolbarHymnal) == null) activity.setContentLayout(R.layout.tab_downloads_screen);
            BottomNavigationView navigationView = activity.findViewById(R.id.navigation);
            if (navigationView != null && !"dialog".equals(mode)) {
                navigationView.getMenu().getItem(2).setChecked(true);
            }
        }

        // Runs RefreshRunnable kind 0 50 ms after each resume.
        new android.os.Handler().postDelayed(new RefreshRunnable(this, 0), 50L);
    }

    /**
     * Only children currently laid out in the recycler are tinted, and rows without a hymn_title
     * view are skipped. Returns at once when the fragment has no context.
     */
    public void resetPlayingIndicators() {
        if (getContext() == null) { return; }
        for (int i=0; i<recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            TextView title = view.findViewById(R.id.hymn_title);
            if (title != null) {
                ImageView iv = view.findViewById(R.id.icon_arrow);
                tintItem(false, title, iv);
            }
        }
    }

    /**
     * childUnit true puts a fixed entry with id AppConstants.unitLong first. Each stored element
     * is then added only if it is non-null and has an "id", and a JSON error drops just that
     * element; e.g. [{"id":3,"name":"A"}, null, {"name":"B"}] yields only A after the fixed entry.
     */
    public ArrayList loadPlaylists(boolean childUnit) {
        Context context = getContext();
        ArrayList playlists = new ArrayList();
        if (childUnit) { playlists.add(new Playlist(AppConstants.unitLong, MainActivity.instance.getString(R.string.baby_unit_title))); }
        JSONArray array = PlaylistStore.loadPlaylists(context);
        for (int i=0; i< array.length(); i++) {
            try {
                if (!array.isNull(i))
                {
                    JSONObject obj2 = array.getJSONObject(i);
                    if (obj2.has("id")) { playlists.add(new Playlist(obj2.getLong("id"), obj2.getString("name"))); }
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return playlists;
    }

    /**
     * Clears every visible row, then tints the first row whose title tag equals the controller's
     * playlistId and stops. Because equals is called on the tag, it must be a Long of that value:
     * Long 7 matches, Integer 7 does not.
     */
    public void updatePlayingHighlight() {
        if (getContext() == null) { return; }
        resetPlayingIndicators();
        PlaybackController controller = PlayerFragment.controller;
        if (controller != null && controller.playlist != null && controller.playlist.playlistId != null) {
            Long playlistId = controller.playlist.playlistId;
            for (int i=0; i<recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                TextView title = view.findViewById(R.id.hymn_title);
                if (title != null && title.getTag().equals(playlistId)) {
                    ImageView iv = view.findViewById(R.id.icon_arrow);
                    tintItem(true, title, iv);
                    return;
                }
            }
        }
    }

    /**
     * Builds a new adapter and attaches a new ItemTouchHelper on each call, reading playlists
     * fresh from the store.
     */
    public void setupRecyclerView(View v) {
        ArrayList playlists;
        // Full-screen mode includes the fixed unit entry; picker mode hides the empty view and
        // lists stored playlists only.
        if (!"dialog".equals(mode)) {
            playlists = loadPlaylists(true);
            if (playlists.isEmpty()) { v.findViewById(R.id.emptyListLayout).setVisibility(View.VISIBLE); }
        }
        else {
            v.findViewById(R.id.emptyListLayout).setVisibility(View.GONE);
            playlists = loadPlaylists(false);
        }

        SongsAdapter adapter = new SongsAdapter(this, mode, playlists, adapterListener);
        recyclerView.setAdapter(adapter);

        adapter.category = new EventCallback(this, 10);
        adapter.selection = new TaggedDelegate(this, 10);

        SwipeCallback cb = new SwipeCallback(adapter);
        // Detaching the old helper first keeps repeated calls, e.g. from createPlaylist, from
        // leaving two swipe handlers on one recycler.
        if (itemTouchHelper != null) { itemTouchHelper.attachToRecyclerView(null); }
        itemTouchHelper = new ItemTouchHelper(cb);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // RefreshRunnable kind 1 runs 100 ms later on the shared static handler.
        mainHandler.postDelayed(new RefreshRunnable(this, 1), 100);
    }

    /**
     * selected uses textTitleSelected and otherwise main_stroke_color, for both the title text and
     * the arrow's colour filter; a null view is skipped.
     */
    public void tintItem(boolean selected, TextView title, ImageView iconArrow) {
        int color = ResourcesCompat.getColor(getResources(), R.color.textTitleSelected, null);
        if (!selected) { color = ResourcesCompat.getColor(getResources(), R.color.main_stroke_color, null); }
        if (title != null) { title.setTextColor(color); }
        if (iconArrow != null) { iconArrow.setColorFilter(color); }
    }

    /**
     * Builds a new dialog on each call, and a null name leaves the field empty. The accept button
     * and the keyboard action both carry playlistId to their listeners, and close dismisses
     * through DismissClickListener kind 1.
     */
    public void showRenameDialog(Long playlistId, String name) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();

        EditText nameText = dialog.findViewById(R.id.nameText);
        if (name != null) { nameText.setText(name); }

        dialog.findViewById(R.id.al_button_accept).setOnClickListener(new DialogClickListener(this, nameText, dialog, playlistId));
        dialog.findViewById(R.id.al_4_close).setOnClickListener(new DismissClickListener(dialog, 1));
        nameText.setOnEditorActionListener(new RenameActionListener(this, dialog, playlistId));
    }
}
