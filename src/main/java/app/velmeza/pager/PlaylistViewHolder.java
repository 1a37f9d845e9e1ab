package app.velmeza.pager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row views for the playlists list, assigned in SongsAdapter.onCreateViewHolder mode 1. They are
 * null until then.
 */
public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView menuButton;
    public ImageView dragHandle;
    public TextView numberView;
    public ImageView iconView;

    public PlaylistViewHolder(View view) {
        super(view);
    }
}
