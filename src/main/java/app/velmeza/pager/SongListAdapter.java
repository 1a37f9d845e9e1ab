/*
 * Shows the songs of one playlist as draggable rows and keeps their order saved. Binding draws
 * each song's number, title, type icon and edition line. It reattaches a live progress bar when
 * the song's media is downloading and this is the active playlist. It also wires the click,
 * long-press, menu and drag handlers, and tints the row of the song now loaded in the player. Drag
 * moves arrive through move, which swaps items in the playlist's own song list and passes the new
 * order to moveListener.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist.PlaylistFragment2;
import app.playlist.PlaylistSongStore;
import app.playlist.ResultCallback;
import app.playlist.DownloadResultCallback;

import app.player.DownloadTask;
import app.player.HymnCache;
import app.player.MoveListener;
import app.player.PlaybackController;

import app.catalog.AppConstants;

import app.playlist2.Playlist;
import app.playlist2.Song;

import app.callbacks.AdapterCallback;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.Collections;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.service.DownloadService;

public final class SongListAdapter extends RecyclerView.Adapter implements MoveListener {

    public final AdapterCallback clickListener;

    public PlaylistSongStore reorderCallback;
    /**
     * When null, a drag still reorders the list, but the new order is not saved.
     */
    public PlaylistSongStore moveListener;

    /**
     * The adapter edits this playlist's songs list in place on each move.
     */
    public final Playlist playlist;
    public final PlaylistFragment2 fragment;

    @Override
    public final void move(int from, int to) {
        Playlist playlist = this.playlist;
        try {
            // Exchanges the two entries instead of shifting the ones between them. A bad index
            // throws before the list changes, and the exception is printed below.
            Collections.swap(playlist.songs, from, to);
            notifyItemMoved(from, to);
            PlaylistSongStore callback = moveListener;
            if (callback != null) {
                // Saves the whole song list after each successful move, so a long drag saves once
                // per step.
                callback.savePlaylistSongs(playlist.songs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SongListAdapter(PlaylistFragment2 fragment, Playlist playlist, AdapterCallback clickListener) {
        this.fragment = fragment;
        this.playlist = playlist;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return playlist.songs.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_playlist_song, viewGroup, false);

        PlaylistSongViewHolder songViewHolder = new PlaylistSongViewHolder(inflate);
        songViewHolder.titleView = inflate.findViewById(R.id.song_number);
        songViewHolder.menuButton = inflate.findViewById(R.id.button_row_menu);
        songViewHolder.dragHandle = inflate.findViewById(R.id.drag_handle);
        songViewHolder.subtitleView = inflate.findViewById(R.id.song_title);
        songViewHolder.typeIcon = inflate.findViewById(R.id.song_sync);
        songViewHolder.progressBar = inflate.findViewById(R.id.row_progress);
        songViewHolder.progressLayout = inflate.findViewById(R.id.progress_row);
        songViewHolder.downloadedIcon = inflate.findViewById(R.id.icon_downloaded);
        return songViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int i) {
        if (recyclerHolder instanceof PlaylistSongViewHolder) {
            PlaylistSongViewHolder songViewHolder = (PlaylistSongViewHolder) recyclerHolder;
            MaterialRippleLayout materialRippleLayout = recyclerHolder.itemView.findViewById(R.id.row_ripple);
            materialRippleLayout.setRippleDuration(150);
            materialRippleLayout.setRippleFadeDuration(50);

            Playlist playlist = this.playlist;
            // Uses the bound position i. The song's type picks the icon: "cantado" and "pistas"
            // have their own icon, and anything else, including null, gets the default.
            Song song = playlist.songs.get(i);
            String str = song.type;

            int i2 = R.drawable.ic_song_default_2;

            if ("cantado".equals(str)) {
                i2 = R.drawable.ic_cantado;
            } else if ("pistas".equals(str)) {
                i2 = R.drawable.ic_pistas;
            }

            int i3 = i2;
            Resources resources = fragment.getResources();
            songViewHolder.typeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, i3, null));

            Integer num = song.number;
            StringBuilder sb = new StringBuilder();

            sb.append("# ");
            sb.append(num);
            sb.append(" - ");

            // For example, number 12 and title "Gracia" give "# 12 - Gracia".
            sb.append(song.title);

            String sb2 = sb.toString();
            TextView textView = songViewHolder.titleView;
            textView.setText(sb2);
            // The tag is the song's string form, the same value compared with the player's current
            // song below.
            textView.setTag(song.toString());

            RelativeLayout relativeLayout = songViewHolder.progressLayout;
            // Hidden on each bind, so a recycled row never keeps another song's progress. It is
            // shown again below only for a running download.
            relativeLayout.setVisibility(View.GONE);

            Drawable a = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.row_progress_drawable, null);
            ProgressBar progressBar = songViewHolder.progressBar;
            progressBar.setProgressDrawable(a);
            // Tagged with the bound position, for example "progressbar:3".
            progressBar.setTag("progressbar:" + i);

            songViewHolder.downloadedIcon.setVisibility(View.GONE);

            Long playlistId = playlist.playlistId;
            String str4 = song.version;
            // Progress is reattached only when this playlist's id equals
            // PlaylistFragment2.activePlaylistId; a null id never matches.
            if (playlistId != null && playlistId.longValue() == PlaylistFragment2.activePlaylistId) {
                String str3 = song.type;
                Handler handler = DownloadService.handler;

                // The media URL built from type, version and number is the key into
                // DownloadService.activeDownloads. A hit gives the running download's id.
                String str5 = HymnCache.buildMediaUrl(str3, str4, num, null, false);
                Long l = (Long) DownloadService.activeDownloads.get(str5);
                if (l != null) {
                    ProgressBar bar = songViewHolder.progressBar;
                    // The task gets this row's bar, finish and progress callbacks bound to the
                    // fragment, and the download id through addListeners. The progress row is then
                    // shown.
                    DownloadTask task = new DownloadTask(
                            fragment.getContext(),
                            song.type,
                            song.version,
                            song.number,
                            null,
                            bar,
                            false,
                            true
                    );
                    task.finishListener = new DownloadResultCallback(
                            this.fragment,
                            song,
                            bar,
                            false,
                            null
                    );
                    task.progressListener = new ResultCallback(
                            this.fragment,
                            bar,
                            false,
                            1
                    );

                    task.addListeners(l);
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }

            // For example, a version that editionNames maps to "X" gives "Himnario X". A non-null
            // type adds its singular name in front: "<name> - Himnario X".
            String virtualString = "Himnario " + AppConstants.editionNames.get(str4);

            if (str != null) {
                virtualString = AppConstants.singularTypeNames.get(str) + " - " + virtualString;
            }

            songViewHolder.subtitleView.setText(virtualString);

            // Listeners capture the song, and look up its position when tapped, since a drag moves
            // rows without binding them again. The last argument picks the action: 0 for a row
            // click, 1 for the menu button.
            SongClickListener songClickListener = new SongClickListener(this, song, i, 0);
            View itemView = recyclerHolder.itemView;
            itemView.setOnClickListener(songClickListener);
            itemView.setOnLongClickListener(new SongLongPressListener(this, song, i));

            SongClickListener songClickListener2 = new SongClickListener(this, song, i, 1);
            songViewHolder.menuButton.setOnClickListener(songClickListener2);

            SongTouchListener songTouchListener = new SongTouchListener(
                    this,
                    recyclerHolder
            );

            songViewHolder.dragHandle.setOnTouchListener(songTouchListener);

            // Highlight the row of the song currently loaded in the player
            boolean booleanValue;

            // Tinting happens only while a controller exists and a current song is set; otherwise
            // the row is drawn untinted.
            if (PlayerFragment.controller != null && PlaybackController.currentSong != null) {
                String current = song.toString();
                booleanValue = current.equals(PlaybackController.currentSong.toString());
            } else {
                booleanValue = false;
            }
            PlaylistFragment2.tintViews(booleanValue, textView, songViewHolder.subtitleView, songViewHolder.typeIcon);

            return;
        }
    }
}
