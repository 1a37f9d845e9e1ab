/*
 * Shows the songs of one Playlist as RecyclerView rows, each with a type icon, a numbered title, a
 * hymnal label, download progress, and handles for the menu and dragging. The adapter reads and
 * reorders the Playlist's own song list directly, so item count, binding and moves all see one
 * list. Clicks and long clicks go to OnPlaylistSongClickListener with the holder's current
 * position. A touch on the move handle starts a drag through OnStartDragListener, and onItemMove
 * swaps two songs and reports the list to OnItemMoved. While this playlist is the fragment's
 * current download, songs with a download id get progress listeners on each bind.
 */
package mx.cynetia.himnario.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.Collections;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.fragment.PlaylistSongFragment;
import mx.cynetia.himnario.helper.DownloadHelper;
import mx.cynetia.himnario.helper.DragItemTouchHelper;
import mx.cynetia.himnario.helper.PlayerHelper;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;

public final class PlaylistSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragItemTouchHelper.MoveHelperAdapter {

    private final PlaylistSongFragment fragment;
    /**
     * Nothing is copied: the rows are playlist.getSongs(), so changes to that list show once the
     * adapter is notified.
     */
    private final Playlist playlist;
    private OnItemMoved onItemMoved;
    /**
     * While null, a touch on the move handle starts no drag and is not consumed.
     */
    OnStartDragListener mDragStartListener;
    final OnPlaylistSongClickListener callback;

    /**
     * Interfaz que escuchará el fragmento y que se mandará a llamar como listener de los elementos
     * del recycler view.
     */
    public interface OnPlaylistSongClickListener {
        void onItemClick(View view, Song song, int position);
        void onMoreClick(View v, Song song, int position);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnItemMoved {
        void onItemMoved(List songs);
    }

    public PlaylistSongAdapter(PlaylistSongFragment fragment, Playlist playlist, OnPlaylistSongClickListener callback) {
        this.fragment = fragment;
        this.playlist = playlist;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // Counts the song list on every call, so getSongs must not return null while the adapter
        // is attached.
        return playlist.getSongs().size();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaylistSongAdapter.PlaylistSongViewHolder) {
            PlaylistSongViewHolder plsHolder = (PlaylistSongViewHolder)holder;
            View view = holder.itemView;

            MaterialRippleLayout rippleView = view.findViewById(R.id.lyt_parent);
            rippleView.setRippleDuration(150);
            rippleView.setRippleFadeDuration(50);

            Playlist playlist = this.playlist;
            // Uses the position argument; the click listeners below report the holder's current
            // adapter position.
            Song song = (Song)playlist.getSongs().get(position);

            // Tipo e imagen del ícono
            String songType = song.getType();
            int resourceTypeImage = R.drawable.ic_music_note;
            // "cantado" uses the microphone, "pistas" the music box, and any other type, null
            // included, keeps the music note.
            if ("cantado".equals(songType)) {
                resourceTypeImage = R.drawable.ic_microphone_white;
            } else if ("pistas".equals(songType)) {
                resourceTypeImage = R.drawable.ic_music_box;
            }
            plsHolder.image.setImageDrawable(ResourcesCompat.getDrawable(fragment.getResources(), resourceTypeImage, null));

            // Título
            String title = "# " + song.getNumber() + " - " + song.getTitle();
            // Song number 12 gives a title that starts "# 12 - ".
            plsHolder.title.setText(title);
            // The tag holds song.toString(), the same form used below to match this song against
            // the one playing.
            plsHolder.title.setTag(song.toString());

            // Descarga
            View progressbarArea = plsHolder.progressBarArea;
            // The progress area and the exists icon are hidden on every bind so a recycled row
            // never keeps another song's download state; only the branch below shows the area
            // again.
            progressbarArea.setVisibility(View.GONE);
            Drawable progressDrawable = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.progressbar, null);
            ProgressBar progressBar = plsHolder.progressBar;
            progressBar.setProgressDrawable(progressDrawable);
            progressBar.setTag("progressbar:"+position);
            ImageView exists = plsHolder.exists;
            exists.setVisibility(View.GONE);

            // Se checa si se está descargando.
            boolean currentDownloadExists = playlist.getId() != null && playlist.getId() == PlaylistSongFragment.currentDownloadPlaylistId;
            // The check runs only when this playlist's id is non-null and ==
            // PlaylistSongFragment.currentDownloadPlaylistId; rows of other playlists show no
            // progress.
            if (currentDownloadExists) {
                // A null id from DownloadService leaves the progress area hidden for this song.
                Long downloadId = DownloadService.getId(song.getType(), song.getVersion(), song.getNumber());
                if (downloadId != null) {
                    // A new helper is built on each bind and tied to this row's progress bar, with
                    // the fragment's completion and error listeners. It is then attached to the
                    // existing download id so the bar follows that download.
                    DownloadHelper helper = new DownloadHelper(fragment.getContext(), song.getType(),
                            song.getVersion(), song.getNumber(), null, progressBar, false, true);
                    helper.setOnComplete(fragment.createOnCompleteListener(song, progressBar));
                    helper.setOnError(fragment.createOnErrorListener(progressBar));
                    helper.attachListeners(downloadId);
                    progressbarArea.setVisibility(View.VISIBLE);
                }
            }

            // Tipo de himno y versión
            String hymn = "Himnario " + Constants.hymnalNames.get(song.getVersion());
            // Without a type the label is "Himnario " plus the hymnal name for the version; with a
            // type, the mapped type name and " - " come first.
            if (songType != null) {
                hymn = Constants.hymnTypeMap.get(songType) + " - " + hymn;
            }
            final TextView type = plsHolder.type;
            type.setText(hymn);

            // Establecer listeners
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onItemClick(view, song, holder.getAdapterPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (callback != null) {
                        callback.onMoreClick(view, song, holder.getAdapterPosition());
                    }
                    return true;
                }
            });
            plsHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onMoreClick(view, song, holder.getAdapterPosition());
                    }
                }
            });

            // Only ACTION_DOWN starts a drag, right on touch. True consumes it; other actions, or
            // a null drag listener, return false.
            plsHolder.move.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                        if (mDragStartListener != null) {
                            mDragStartListener.onStartDrag(holder);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Establecer el color según sea el caso
            boolean currentPlaying = PlayerFragment.playerHelper != null
                    && PlayerHelper.getCurrentSong() != null
                    && song.toString().equals(PlayerFragment.playerHelper.getCurrentSong().toString());
            // The row is highlighted only when a player helper exists, a current song is set, and
            // its toString equals this song's.
            PlaylistSongFragment.setColor(currentPlaying, plsHolder.title, plsHolder.type,
                    plsHolder.image);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is ignored and every row uses lyt_list_item; the lookups happen once per holder
        // so binds can reuse them.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lyt_list_item, viewGroup, false);
        PlaylistSongViewHolder viewHolder = new PlaylistSongViewHolder(view);

        viewHolder.title = view.findViewById(R.id.title);
        viewHolder.more = view.findViewById(R.id.more);
        viewHolder.move = view.findViewById(R.id.move);
        viewHolder.type = view.findViewById(R.id.type);
        viewHolder.image = view.findViewById(R.id.image);
        viewHolder.progressBar = view.findViewById(R.id.lyt_progress);
        viewHolder.progressBarArea = view.findViewById(R.id.lyt_progress_area);
        viewHolder.exists = view.findViewById(R.id.exists);

        return viewHolder;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The target is not clamped here, unlike in PlaylistAdapter, and songs are swapped in the
        // Playlist's own list. An out-of-range position makes Collections.swap throw; it is caught
        // and printed, and nothing is notified.
        Playlist playlist = this.playlist;
        try {
            Collections.swap(playlist.getSongs(), fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            if (onItemMoved != null) {
                onItemMoved.onItemMoved(playlist.getSongs());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDragListener(OnStartDragListener listener) {
        this.mDragStartListener = listener;
    }

    public void setOnItemMoved(OnItemMoved onItemMoved) {
        this.onItemMoved = onItemMoved;
    }

    public static final class PlaylistSongViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView type;
        public ImageView more;
        public ImageView image;
        public ImageView move;
        public ProgressBar progressBar;
        public RelativeLayout progressBarArea;
        public ImageView exists;

        public PlaylistSongViewHolder(View v) {
            super(v);
        }
    }
}
