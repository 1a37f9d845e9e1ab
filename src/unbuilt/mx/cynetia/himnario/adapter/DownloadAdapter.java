/*
 * Shows hymn entries for one content type and hymnal version in a RecyclerView, turning each JSON
 * item into a row with its number, title, type label and icon. Each bind also checks for a local
 * copy of the hymn and, if the fragment's current download matches this adapter, reconnects
 * progress listeners to that download. Row selection is held in a SparseBooleanArray keyed by
 * position, which the caller changes with toggleSelection and clearSelections. Clicks and long
 * presses go to the callback with the row's adapter position at the moment of the click.
 */
package mx.cynetia.himnario.adapter;

import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.fragment.DownloadFragment;
import mx.cynetia.himnario.helper.DownloadHelper;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.vo.FileSearch;

import org.json.JSONObject;

public final class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String contentType;
    private final String version;
    /**
     * Raw list stored as given; each element is cast to JSONObject on bind and must carry an int
     * "n" and a string "t".
     */
    private final ArrayList downloadItems;
    /**
     * Holds only selected positions mapped to true, because toggleSelection deletes rather than
     * storing false, so its size is the selection count.
     */
    private final SparseBooleanArray selectedItems;
    private final DownloadFragment fragment;
    final OnDownloadClickListener callback;

    public DownloadAdapter(DownloadFragment fragment, String contentType, String version, ArrayList downloadItems, OnDownloadClickListener callback) {
        this.fragment = fragment;
        this.downloadItems = downloadItems;
        this.callback = callback;
        this.contentType = contentType;
        this.version = version;
        this.selectedItems = new SparseBooleanArray();
    }

    /**
     * Every row is redrawn so no row keeps its activated state.
     */
    public void clearSelections() {
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.downloadItems.size();
    }

    public int getSelectedItemCount() {
        return this.selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        return this.selectedItems;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DownloadViewHolder) {
            final DownloadViewHolder viewHolder = (DownloadViewHolder) holder;

            // Holders
            View lytRow = viewHolder.lytRow;
            TextView title = viewHolder.title;

            // Set on every bind because recycled views still carry the activated state of the row
            // they showed before.
            lytRow.setActivated(this.selectedItems.get(position, false));

            String str = "row:";
            viewHolder.lytRow.setTag(str + String.valueOf(position));

            ImageView exists = viewHolder.exists;
            // The check mark and progress area are hidden first so a recycled row never shows
            // another hymn's state; both are shown again below only when they apply.
            exists.setVisibility(View.GONE);

            Drawable drawable = ResourcesCompat.getDrawable(this.fragment.getResources(), R.drawable.background_progressbar, null);
            viewHolder.progressBar.setProgressDrawable(drawable);

            viewHolder.progressBarArea.setVisibility(View.GONE);

            JSONObject item = (JSONObject) this.downloadItems.get(holder.getAdapterPosition());
            try {
                int hymnNumber = item.getInt("n");
                String hymnTitle = item.getString("t");
                String behindTitle = Constants.hymnalNames.get(this.version);
                // For "n" 15 and "t" "Santo", the title reads "15 - Santo", and the number is kept
                // as the tag.
                title.setText(String.format("%s - %s", hymnNumber, hymnTitle));
                title.setTag(hymnNumber);
                viewHolder.type.setText(String.format("%s - Himnario %s", Constants.hymnTypeMap.get(this.contentType), behindTitle));

                // Progress bar tag
                viewHolder.progressBar.setTag(String.format("progressbar:%s", new Object[]{Integer.valueOf(position)}));

                // Local file
                if (new FileSearch(this.contentType, this.version, hymnNumber, false, true).execute(true).isFound())
                    exists.setVisibility(View.VISIBLE);

                // Attaching listeners to download fragment
                this.checkDownload(hymnNumber, viewHolder.progressBarArea, viewHolder.progressBar);
            } catch (Exception e) {
                // A missing or mistyped "n" or "t" skips the rest of this block, but the icon and
                // listeners below are still set.
                e.printStackTrace();
            }

            // Image type
            int imageId = R.drawable.ic_text_black_24dp;
            if ("cantado".equals(this.contentType)) {
                imageId = R.drawable.ic_voice_black_24dp;
            } else if ("pistas".equals(this.contentType)) {
                imageId = R.drawable.ic_music_note_black_24dp;
            } else if ("music-sheet".equals(this.contentType)) {
                imageId = R.drawable.ic_music_sheet_black_24dp;
            }

            Drawable image = ResourcesCompat.getDrawable(this.fragment.getResources(), imageId, null);
            viewHolder.image.setImageDrawable(image);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (DownloadAdapter.this.callback != null) {
                        // The position is read when the click happens, not captured at bind time,
                        // so it follows later moves; a null callback ignores the click.
                        DownloadAdapter.this.callback.onItemClick(holder.getAdapterPosition());
                    }
                }
            });

            // Add listeners
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (DownloadAdapter.this.callback != null) {
                        DownloadAdapter.this.callback.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    if (DownloadAdapter.this.callback != null) {
                        DownloadAdapter.this.callback.onMoreClick(view, holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
            viewHolder.more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (DownloadAdapter.this.callback != null) {
                        DownloadAdapter.this.callback.onMoreClick(view, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Every row uses the same layout, whatever viewType is.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_content_row, parent, false);
        DownloadViewHolder holder = new DownloadViewHolder(view);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.more = (ImageView) view.findViewById(R.id.more);
        holder.type = (TextView) view.findViewById(R.id.type);
        holder.image = (ImageView) view.findViewById(R.id.icon);
        holder.exists = (ImageView) view.findViewById(R.id.exists);
        holder.lytRow = (LinearLayout) view.findViewById(R.id.lyt_row_content);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        holder.progressBarArea = (RelativeLayout) view.findViewById(R.id.container_progress_bar);
        return holder;
    }

    /**
     * Does nothing unless this adapter's type and version match the fragment's static
     * current-download fields. DownloadService then gives the id of an active download for this
     * hymn; null means none. For an id, a DownloadHelper drives the given bar, gets completion and
     * error listeners from the fragment, and the progress area is made visible.
     */
    private void checkDownload(Integer number, RelativeLayout layout, ProgressBar bar) {
        // Checking current download
        if (!this.contentType.equals(DownloadFragment.currentDownloadContentType) || !this.version.equals(DownloadFragment.currentDownloadVersion)) {
            return;
        }

        // Attaching listeners
        Long id = DownloadService.getId(this.contentType, this.version, number);
        if (id != null) {
            DownloadHelper helper = new DownloadHelper(this.fragment.getContext(), this.contentType, this.version, number, null, bar, false, true);
            helper.setOnComplete(this.fragment.createOnCompleteListener(number, bar));
            helper.setOnError(this.fragment.createOnErrorListener(bar));
            helper.attachListeners(id);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Position 2 unselected is stored as true; toggling again deletes it, and notifyItemChanged
     * rebinds just that row to update its activated state.
     */
    public void toggleSelection(int pos) {
        if (this.selectedItems.get(pos, false)) {
            this.selectedItems.delete(pos);
        } else {
            this.selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public static final class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView exists;
        public ImageView image;
        public LinearLayout lytRow;
        public ImageView more;
        public ProgressBar progressBar;
        public RelativeLayout progressBarArea;
        public TextView title;
        public TextView type;

        public DownloadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both methods get the adapter position of the row; onMoreClick also gets the view that was
     * pressed, either the row or its more icon.
     */
    public interface OnDownloadClickListener {
        void onItemClick(int i);

        void onMoreClick(View view, int i);
    }
}
