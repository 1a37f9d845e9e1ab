/*
 * Binds a list of playlists to RecyclerView rows so the user can open, manage and reorder them.
 * Each bind reads the Playlist at the holder's adapter position and wires its click, long-click
 * and drag-handle listeners. Clicks go to the fragment's OnPlaylistClickListener, and a touch on
 * the handle goes to the drag-start listener. The fragment then colors the row whose id matches
 * the player's current playlist. onItemMove swaps entries in the shared list in place, notifies
 * the RecyclerView and hands the list to OnItemMoved. Favorites rows, and every row in "dialog"
 * mode, hide the more and move icons.
 */
package mx.cynetia.himnario.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Collections;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.fragment.PlaylistFragment;
import mx.cynetia.himnario.helper.DragItemTouchHelper;
import mx.cynetia.himnario.helper.PlayerHelper;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.vo.Playlist;

/**
 * Adapter para elementos de PlaylistFragment.
 */
public final class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragItemTouchHelper.MoveHelperAdapter {

    private final PlaylistFragment fragment;
    /**
     * Kept by reference, so onItemMove reorders the caller's own list.
     */
    private final ArrayList playlistItems;
    /**
     * Only the value "dialog" changes anything: it hides the more and move icons on every row.
     */
    private final String mode;
    /**
     * Null until setOnItemMoved is called; moves are still applied, but nobody is told.
     */
    private OnItemMoved onItemMoved;
    /**
     * While null, touching a move handle starts no drag and the touch is not consumed.
     */
    OnStartDragListener mDragStartListener;
    final OnPlaylistClickListener callback;

    /**
     * Interfaz que escuchará el fragmento y que se mandará a llamar como listener de los elementos
     * del recycler view.
     */
    public interface OnPlaylistClickListener {
        void onItemClick(Playlist playlist, int position);
        void onMoreClick(View v, Playlist playlist);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnItemMoved {
        void onItemMoved(ArrayList playlistItems);
    }

    public PlaylistAdapter(PlaylistFragment fragment, String mode, ArrayList playlistItems, OnPlaylistClickListener callback) {
        this.fragment = fragment;
        this.playlistItems = playlistItems;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return playlistItems.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaylistAdapter.PlaylistViewHolder) {
            PlaylistViewHolder plHolder = (PlaylistViewHolder)holder;
            View view = holder.itemView;

            MaterialRippleLayout rippleView = view.findViewById(R.id.lyt_parent);
            rippleView.setRippleDuration(150);
            rippleView.setRippleFadeDuration(50);

            // The listeners below capture this Playlist but read the holder's position at click
            // time, so after a drag they report the new position.
            Playlist playlist = (Playlist)playlistItems.get(holder.getAdapterPosition());

            plHolder.title.setText(playlist.getName());
            plHolder.title.setTag(playlist.getId());
            plHolder.type.setVisibility(View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onItemClick(playlist, holder.getAdapterPosition());
                    }
                }
            });
            // Favorites gets no long-click menu; the else branch clears a listener that a recycled
            // row kept from an earlier bind.
            if (!Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlist.getId())) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (callback != null) {
                            holder.getAdapterPosition();
                            callback.onMoreClick(view, playlist);
                        }
                        return true;
                    }
                });
            } else {
                view.setOnLongClickListener(null);
            }


            boolean dialog = "dialog".equals(mode);
            ImageView more = plHolder.more;
            ImageView move = plHolder.move;
            /* Si es diálogo o favoritos */
            if (dialog || Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlist.getId())) {
                more.setVisibility(View.GONE);
                move.setVisibility(View.GONE);
            } else {
                // Set back to visible because a recycled row may have been hidden by an earlier
                // dialog or favorites bind.
                more.setVisibility(View.VISIBLE);
                move.setVisibility(View.VISIBLE);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            holder.getAdapterPosition();
                            callback.onMoreClick(view, playlist);
                        }
                    }
                });

                // Only ACTION_DOWN starts the drag, so it begins on touch without a long press.
                // True consumes the touch; other actions, or a null drag listener, return false.
                move.setOnTouchListener(new View.OnTouchListener() {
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
            }

            // Establecer el color según sea el caso
            boolean currentPlaying = PlayerFragment.playerHelper != null
                    && PlayerFragment.playerHelper.getCurrentPlaylist() != null
                    && playlist.getId().equals(PlayerFragment.playerHelper.getCurrentPlaylist().getId());
            // currentPlaying needs a player helper, a current playlist and an equal id; the null
            // checks short-circuit before getId is reached.
            fragment.setColor(currentPlaying, plHolder.title, plHolder.image);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is ignored and every row uses lyt_list_item; child views are looked up once
        // here so each bind reuses them.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lyt_list_item, viewGroup, false);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(view);

        viewHolder.title = view.findViewById(R.id.title);
        viewHolder.more = view.findViewById(R.id.more);
        viewHolder.move = view.findViewById(R.id.move);
        viewHolder.type = view.findViewById(R.id.type);
        viewHolder.image = view.findViewById(R.id.image);

        return viewHolder;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Position 0 is never a drop target. Dragging row 3 to 0 becomes a move to 1, so rows 3
        // and 1 swap and row 0 stays put.
        if (toPosition == 0) {
            toPosition = 1;
        }
        // A position outside the list makes Collections.swap throw; it is caught and printed, and
        // then neither the RecyclerView nor OnItemMoved is notified.
        try {
            Collections.swap(playlistItems, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            if (onItemMoved != null) {
                onItemMoved.onItemMoved(playlistItems);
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

    /**
     * The public fields are filled by onCreateViewHolder, not by this constructor.
     */
    public static final class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView type;
        public ImageView more;
        public ImageView image;
        public ImageView move;

        public PlaylistViewHolder(View v) {
            super(v);
        }
    }
}
