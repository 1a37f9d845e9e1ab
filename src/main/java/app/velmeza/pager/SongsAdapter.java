/*
 * Lists items in one of two modes, fixed by the constructor. Mode 0 shows downloadable hymns of
 * one category and language as JSON objects. It keeps a SparseBooleanArray of selected rows, shows
 * a mark when a local file is found, and shows live progress for a running download in the
 * downloads fragment's pending book and section. Mode 1 shows playlists: the default one gets a
 * favorites icon and no menu, drag or long press, and the playlist loaded in the player is tinted.
 * move swaps rows and saves the order through the delegate held in selection.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist.FinishCallback;
import app.playlist.DownloadsFragment;
import app.playlist.PlaylistFragment;
import app.playlist.ResultCallback;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.service.DownloadService;

import org.json.JSONObject;

import app.common.ItemDelegate;
import app.support.AdapterCallback;
import app.player.MoveListener;
import app.player.HymnCache;
import app.player.DownloadTask;
import app.player.PlaybackController;
import app.catalog.AppConstants;
import app.playlist2.Playlist;
import app.playlist2.ResourceRequest;
import app.util.compat.TaggedDelegate;

public final class SongsAdapter extends RecyclerView.Adapter implements MoveListener {
    /**
     * Holds JSONObject hymns in mode 0 and Playlist objects in mode 1.
     */
    public final ArrayList items;
    /**
     * An ItemDelegate in mode 0 and an AdapterCallback in mode 1.
     */
    public final Object listener;
    /**
     * In mode 0 this is the edition key. In mode 1, the value "dialog" hides the menu and drag
     * handle on every row.
     */
    public final String language;
    public final Fragment fragment;
    /**
     * The hymn type key, such as "cantado", "pistas" or "music-sheet", which picks the icon and
     * subtitle. Only the downloads constructor sets it.
     */
    public Object category;
    /**
     * 0 for downloads and 1 for playlists. Creating and binding treat any value but 0 as 1.
     */
    public final int mode;
    /**
     * In mode 0, a SparseBooleanArray of selected positions. move casts this field to
     * TaggedDelegate and saves through it when it is non-null.
     */
    public Object selection;

    @Override
    public void move(int from, int to) {
        ArrayList list = items;
        // A drop on position 0 becomes position 1, so a drop there never swaps a row into the
        // first place. For example, a move from 3 to 0 swaps rows 3 and 1.
        if (to == 0) {
            to = 1;
        }
        try {
            // An exception in the swap, notify or save is printed and swallowed; steps done before
            // it stay done.
            Collections.swap(list, from, to);
            notifyItemMoved(from, to);
            TaggedDelegate delegate = (TaggedDelegate) this.selection;
            if (delegate != null)
                delegate.savePlaylist(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        // Both modes report the full list size.
        switch (mode) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    public SongsAdapter(PlaylistFragment fragment, String language, ArrayList arrayList, AdapterCallback callback) {
        // Playlist mode; category and selection stay null here.
        mode = 1;
        this.fragment = fragment;
        items = arrayList;
        listener = callback;
        this.language = language;
    }

    public SongsAdapter(
            DownloadsFragment downloadsFragment,
            String category,
            String language,
            ArrayList songs,
            ItemDelegate callback
    ) {
        // Downloads mode, which starts with no rows selected.
        this.mode = 0;
        this.fragment = downloadsFragment;
        this.items = songs;
        this.listener = callback;
        this.category = category;
        this.language = language;
        this.selection = new SparseBooleanArray();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (mode) {
            case 0:
                // Mode 0 rows use the download layout, with a menu button, type icon, downloaded
                // mark, container and progress row.
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.row_download,
                        viewGroup,
                        false
                );

                SongViewHolder songViewHolder = new SongViewHolder(inflate);
                songViewHolder.titleView = inflate.findViewById(R.id.song_number);
                songViewHolder.firstButton = inflate.findViewById(R.id.button_row_menu);
                songViewHolder.subtitleView = inflate.findViewById(R.id.song_title);
                songViewHolder.secondButton = inflate.findViewById(R.id.song_sync);
                songViewHolder.thumbnail = inflate.findViewById(R.id.icon_downloaded);
                songViewHolder.container = inflate.findViewById(R.id.row_container);
                songViewHolder.progressBar = inflate.findViewById(R.id.row_progress);
                songViewHolder.layout = inflate.findViewById(R.id.progress_row);

                return songViewHolder;
            default:
                // Mode 1 rows reuse the playlist song layout. The song_title view is kept as
                // numberView and hidden on bind.
                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.row_playlist_song,
                        viewGroup,
                        false
                );

                PlaylistViewHolder playlistViewHolder = new PlaylistViewHolder(inflate2);
                playlistViewHolder.titleView = inflate2.findViewById(R.id.song_number);
                playlistViewHolder.menuButton = inflate2.findViewById(R.id.button_row_menu);
                playlistViewHolder.dragHandle = inflate2.findViewById(R.id.drag_handle);
                playlistViewHolder.numberView = inflate2.findViewById(R.id.song_title);
                playlistViewHolder.iconView = inflate2.findViewById(R.id.song_sync);

                return playlistViewHolder;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder aVar, int i) {
        Fragment fragment = this.fragment;
        String str = this.language;
        Object obj = this.items;
        // Starts true and is cleared in mode 1 when the row's playlist is not the one in the
        // player.
        boolean highlighted = true;
        switch (this.mode) {
            case 0:
                String str2 = (String) this.category;
                if (aVar instanceof SongViewHolder) {
                    SongViewHolder songViewHolder = (SongViewHolder) aVar;
                    LinearLayout linearLayout = songViewHolder.container;
                    TextView textView = songViewHolder.titleView;
                    // The container is activated when position i is selected; unknown positions
                    // read as false.
                    linearLayout.setActivated(((SparseBooleanArray) this.selection).get(i, false));

                    StringBuilder sb = new StringBuilder();
                    sb.append("row:");
                    sb.append(i);

                    // Tagged with the bound position, for example "row:4"; the progress bar below
                    // gets "progressbar:4".
                    songViewHolder.container.setTag(sb.toString());
                    ImageView imageView = songViewHolder.thumbnail;
                    // The downloaded mark and progress row start hidden on each bind, so recycled
                    // rows drop old state.
                    imageView.setVisibility(View.GONE);

                    Resources resources = ((DownloadsFragment) fragment).getResources();

                    Drawable a = ResourcesCompat.getDrawable(resources, R.drawable.row_progress_drawable, null);
                    ProgressBar progressBar = songViewHolder.progressBar;
                    progressBar.setProgressDrawable(a);

                    RelativeLayout relativeLayout = songViewHolder.layout;
                    relativeLayout.setVisibility(View.GONE);

                    // Reads by the current adapter position, while selection and tags use i.
                    JSONObject jSONObject = (JSONObject) ((List) obj).get(aVar.getAdapterPosition());

                    try {
                        int i3 = jSONObject.getInt("n");
                        String string = jSONObject.getString("t");

                        String str3 = AppConstants.editionNames.get(str);

                        // For example, n 12 and t "Gracia" give "12 - Gracia". The subtitle reads
                        // "<singular type name> - Himnario <edition name>".
                        String str4 = i3 + " - " + string;

                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(AppConstants.singularTypeNames.get(str2));
                        sb2.append(" - Himnario ");
                        sb2.append(str3);

                        String sb3 = sb2.toString();
                        textView.setText(str4);

                        // The title's tag is the hymn number as an Integer.
                        textView.setTag(Integer.valueOf(i3));
                        songViewHolder.subtitleView.setText(sb3);

                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("progressbar:");
                        sb4.append(i);

                        progressBar.setTag(sb4.toString());

                        // A local file for this category, language and number makes the downloaded
                        // mark visible.
                        if (new ResourceRequest(
                                (String) this.category,
                                str,
                                i3,
                                false,
                                true
                        ).findLocalFile(true).found) {
                            imageView.setVisibility(View.VISIBLE);
                        }

                        showDownloadStatus(i3, relativeLayout, progressBar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The category picks the icon: "cantado", "pistas" and "music-sheet" have
                    // their own, and anything else gets the default.
                    int i4 = R.drawable.ic_type_default;
                    if ("cantado".equals(str2)) {
                        i4 = R.drawable.ic_type_cantado;
                    } else if ("pistas".equals(str2)) {
                        i4 = R.drawable.ic_type_pistas;
                    } else if ("music-sheet".equals(str2)) {
                        i4 = R.drawable.ic_type_music_sheet;
                    }

                    Drawable a2 = ResourcesCompat.getDrawable(((DownloadsFragment) fragment).getResources(), i4, null);
                    ImageView imageView2 = songViewHolder.secondButton;
                    imageView2.setImageDrawable(a2);

                    // Action 0 on the type icon and 1 on the row both toggle selection. Action 2
                    // on the menu button opens the menu, and so does a long press on the row.
                    imageView2.setOnClickListener(new SongActionListener(this, jSONObject, aVar, 0));

                    SongActionListener songActionListener = new SongActionListener(this, jSONObject, aVar, 1);
                    songViewHolder.itemView.setOnClickListener(songActionListener);

                    songViewHolder.itemView.setOnLongClickListener(new SongLongClickListener(this, jSONObject, aVar));
                    SongActionListener songActionListener2 = new SongActionListener(this, jSONObject, aVar, 2);
                    songViewHolder.firstButton.setOnClickListener(songActionListener2);
                }

                break;

            default:
                if (aVar instanceof PlaylistViewHolder) {
                    PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) aVar;
                    MaterialRippleLayout materialRippleLayout = aVar.itemView.findViewById(R.id.row_ripple);
                    materialRippleLayout.setRippleDuration(150);
                    materialRippleLayout.setRippleFadeDuration(50);
                    Playlist rowPlaylist = (Playlist) ((List) obj).get(aVar.getAdapterPosition());
                    playlistViewHolder.titleView.setText(rowPlaylist.name);

                    TextView textView2 = playlistViewHolder.titleView;
                    Long playlistId = rowPlaylist.playlistId;
                    textView2.setTag(playlistId);
                    playlistViewHolder.numberView.setVisibility(View.GONE);

                    PlaylistClickListener playlistClickListener = new PlaylistClickListener(
                            this,
                            rowPlaylist,
                            aVar,
                            0
                    );
                    View itemView = playlistViewHolder.itemView;

                    itemView.setOnClickListener(playlistClickListener);

                    Long appPlaylistId = AppConstants.unitLong;
                    // A playlist whose id equals AppConstants.unitLong is treated as the default
                    // one.
                    boolean isDefaultPlaylist = appPlaylistId.equals(playlistId);

                    ImageView actionIcon = playlistViewHolder.iconView;
                    // Only non-default playlists get a long-press handler and an empty icon. The
                    // default one clears any handler left from recycling and shows favorites.
                    if (!isDefaultPlaylist) {
                        itemView.setOnLongClickListener(new PlaylistLongClickListener(
                                this,
                                rowPlaylist,
                                aVar
                        ));
                        actionIcon.setImageDrawable(null);
                    } else {
                        itemView.setOnLongClickListener(null);
                        actionIcon.setImageResource(R.drawable.ic_favorites);
                    }

                    boolean inPicker = "dialog".equals(str);
                    ImageView dragHandle = playlistViewHolder.dragHandle;
                    ImageView menuButton = playlistViewHolder.menuButton;

                    // Menu and drag are hidden in the "dialog" language or for the default
                    // playlist. Otherwise they are shown and wired.
                    if (inPicker || appPlaylistId.equals(playlistId)) {
                        menuButton.setVisibility(View.GONE);
                        dragHandle.setVisibility(View.GONE);
                    } else {
                        menuButton.setVisibility(View.VISIBLE);
                        dragHandle.setVisibility(View.VISIBLE);
                        menuButton.setOnClickListener(new PlaylistClickListener(this, rowPlaylist, aVar, 1));
                        dragHandle.setOnTouchListener(new PlaylistTouchListener(this, aVar));
                    }

                    PlaylistFragment playlistFragment = (PlaylistFragment) fragment;
                    PlaybackController controller = PlayerFragment.controller;
                    Playlist playlist;

                    // The row is tinted only when the controller and its playlist exist and the
                    // ids are equal.
                    if (controller == null || (playlist = controller.playlist) == null || !playlistId.equals(playlist.playlistId)) {
                        highlighted = false;
                    }
                    playlistFragment.tintItem(highlighted, textView2, actionIcon);
                }
        }
    }

    /**
     * Reattaches live progress for one hymn, but only when category equals
     * DownloadsFragment.pendingBook and language equals pendingSection. The media URL built from
     * category, language and number keys DownloadService.activeDownloads. A found id gets a new
     * DownloadTask on this row's bar, with finish and progress callbacks, attached by that id, and
     * the progress row is shown. category must be non-null, which holds in mode 0.
     */
    public void showDownloadStatus(Integer songId, RelativeLayout layout, ProgressBar progressBar) {
        String downloadsViewId = DownloadsFragment.pendingBook;

        String category = (String) this.category;

        if (category.equals(downloadsViewId)) {
            String pendingViewId = DownloadsFragment.pendingSection;

            String language = this.language;

            if (language.equals(pendingViewId)) {

                Handler handler = DownloadService.handler;
                String key = HymnCache.buildMediaUrl(category, language, songId, null, false);
                Long downloadId = (Long) DownloadService.activeDownloads.get(key);

                if (downloadId != null) {
                    DownloadTask task = new DownloadTask(
                            ((DownloadsFragment) fragment).getContext(),
                            (String) this.category,
                            this.language,
                            songId,
                            null, progressBar, false, true
                    );

                    task.finishListener = new FinishCallback(
                            ((DownloadsFragment) fragment), songId.intValue(), progressBar, false, null
                    );
                    task.progressListener = new ResultCallback(
                            ((DownloadsFragment) fragment), progressBar, false, 0
                    );
                    task.addListeners(downloadId);

                    layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
