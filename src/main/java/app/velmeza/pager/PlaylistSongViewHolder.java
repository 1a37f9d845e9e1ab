package app.velmeza.pager;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row views for the songs of one playlist, assigned in SongListAdapter.onCreateViewHolder. They
 * are null until then.
 */
public final class PlaylistSongViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView menuButton;
    public ImageView dragHandle;
    public TextView subtitleView;
    public ImageView typeIcon;
    public ProgressBar progressBar;
    public RelativeLayout progressLayout;
    public ImageView downloadedIcon;

    public PlaylistSongViewHolder(View view) {
        super(view);
    }
}
