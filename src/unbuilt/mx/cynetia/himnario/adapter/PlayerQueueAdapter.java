/*
 * Binds the player queue to a RecyclerView, where each item is a Song whose number decides the row
 * shape: positive numbers give a playable song row, and other numbers give a section header. Every
 * row uses the same recycler_row layout, which holds both a song container and a title container;
 * binding shows one and hides the other. Song rows build their text from static name maps in
 * Constants and choose an icon by song type. Taps, long presses and the more button go to the
 * OnPlayerQueueClickListener, and a row is tinted dark gray when it matches the song
 * PlayerFragment's helper is playing.
 */
package mx.cynetia.himnario.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Map;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.fragment.PlayerQueueFragment;
import mx.cynetia.himnario.helper.PlayerHelper;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.vo.Song;

public final class PlayerQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; every callback checks it when the event fires, so a null listener just leaves
     * rows inert.
     */
    final OnPlayerQueueClickListener listener;
    /**
     * Raw list kept by reference, not copied; entries are cast to Song when bound, so any other
     * element type fails at bind time with a ClassCastException.
     */
    private final ArrayList items;
    private final PlayerQueueFragment fragment;

    public PlayerQueueAdapter(PlayerQueueFragment fragment, ArrayList items, OnPlayerQueueClickListener listener) {
        super();
        this.fragment = fragment;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Always true for holders made by onCreateViewHolder, which only creates
        // DownloadViewHolder.
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder downloadHolder = (DownloadViewHolder) holder;
            // The row tag carries the adapter position, for example "row:3" for the fourth item.
            downloadHolder.lytRow.setTag("row:" + position);
            final Song song = (Song) this.items.get(position);
            final Integer number = song.getNumber();
            final View rowTitleContainer = downloadHolder.rowTitleContainer;
            final TextView title = downloadHolder.title;
            final TextView type = downloadHolder.type;
            final ImageView image = downloadHolder.image;
            final LinearLayout rowSongContainer = downloadHolder.rowSongContainer;

            // The number decides the branch: 12 gives a song row, -1 the "Siguiente" header, and 0
            // or any other negative the "Estás escuchando" header.
            if (number > 0) {
                rowSongContainer.setVisibility(View.VISIBLE);
                rowTitleContainer.setVisibility(View.GONE);
                final String strTitle = song.getTitle();
                final String songType = song.getType();
                final Map<String, String> strHymnalNames = Constants.hymnalNames;
                final String version = song.getVersion();
                final String hymnalName = strHymnalNames.get(version);
                // For number 12 and title Santo the first line reads "12 - Santo"; the second
                // joins the mapped type name with the hymnal name looked up by version, and a
                // missing map key prints as "null".
                final String strTitleFinal = number + " - " + strTitle;
                final String strType = Constants.hymnTypeMap.get(songType) + " - Himnario " + hymnalName;
                title.setText(strTitleFinal);
                title.setTag(number);
                type.setText(strType);
                // Any type other than the three checked below keeps the generic music icon.
                int iconRes = R.drawable.ic_action_music;
                if ("cantado".equals(songType)) {
                    iconRes = R.drawable.ic_action_mic_dark;
                } else if ("pistas".equals(songType)) {
                    iconRes = R.drawable.ic_action_volume_up;
                } else if ("music-sheet".equals(songType)) {
                    iconRes = R.drawable.ic_action_sheet_music_note;
                }
                final Drawable drawable = ResourcesCompat.getDrawable(this.fragment.getResources(), iconRes, null);
                image.setImageDrawable(drawable);
                // The anonymous listeners capture this bind's song, so a recycled holder must get
                // new listeners on every bind or taps would reach the previous song.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(view, song);
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View view) {
                        if (listener != null) {
                            listener.onMoreClick(view, song);
                        }
                        // Returning true consumes the long press, so the plain click listener does
                        // not also fire.
                        return true;
                    }
                });
                downloadHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onMoreClick(view, song);
                        }
                    }
                });
                // Colors come from MainActivity's static activity resources while the icon came
                // from the fragment's, so MainActivity.activity must be set before any song row is
                // bound.
                final Resources resMain = MainActivity.activity.getResources();
                // White is set on every bind so a recycled row that was highlighted loses that
                // color.
                int colorRow = ResourcesCompat.getColor(resMain, R.color.material_white, null);
                // The playing song matches only when number, type and version are all equal; a
                // hymn with the same number from another hymnal or type stays white.
                if (PlayerFragment.playerHelper != null && PlayerHelper.getCurrentSong() != null
                        && PlayerFragment.playerHelper.getCurrentSong().getNumber().equals(song.getNumber())
                        && PlayerFragment.playerHelper.getCurrentSong().getType().equals(song.getType())
                        && PlayerFragment.playerHelper.getCurrentSong().getVersion().equals(song.getVersion())) {
                    colorRow = ResourcesCompat.getColor(resMain, R.color.material_dark_gray, null);
                }
                title.setTextColor(colorRow);
                type.setTextColor(colorRow);
                image.setColorFilter(colorRow);
            } else {
                // Header rows change the text, drop the row listeners and swap container
                // visibility; the song container is hidden instead of cleared.
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                if (number == -1) {
                    downloadHolder.rowTitle.setText("Siguiente");
                } else {
                    downloadHolder.rowTitle.setText("Estás escuchando");
                }
                rowSongContainer.setVisibility(View.GONE);
                rowTitleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without attaching leaves it to the RecyclerView to add the row to the parent.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_row, parent, false);
        // Holder fields are filled here after construction, so a holder built elsewhere has null
        // fields until the same lookups are done.
        DownloadViewHolder downloadViewHolder = new DownloadViewHolder(layout);
        downloadViewHolder.title = layout.findViewById(R.id.title);
        downloadViewHolder.type = layout.findViewById(R.id.type);
        downloadViewHolder.image = layout.findViewById(R.id.image);
        downloadViewHolder.more = layout.findViewById(R.id.action_more);
        downloadViewHolder.more = layout.findViewById(R.id.action_more);
        downloadViewHolder.lytRow = layout.findViewById(R.id.lyt_row);
        downloadViewHolder.rowSongContainer = layout.findViewById(R.id.row_song_container);
        downloadViewHolder.rowTitleContainer = layout.findViewById(R.id.row_title_container);
        downloadViewHolder.rowTitle = layout.findViewById(R.id.row_type_title);
        return downloadViewHolder;
    }

    /**
     * Taps on a song row go to onItemClick; long presses and the more button both go to
     * onMoreClick with the bound song.
     */
    public interface OnPlayerQueueClickListener {
        void onItemClick(View view, Song song);

        void onMoreClick(View view, Song song);
    }

    /**
     * Plain field holder with no logic; fields are public so the adapter can fill and read them
     * directly.
     */
    public static final class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView type;
        public TextView rowTitle;
        public ImageButton more;
        public MaterialRippleLayout lytRow;
        public LinearLayout rowTitleContainer;
        public LinearLayout rowSongContainer;

        public DownloadViewHolder(View view) {
            super(view);
        }
    }
}
