/*
 * Holds the views of one downloads row. SongsAdapter fills the fields when it creates the holder,
 * and the constructor only passes the row to the base class.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SongViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView titleView;
    public TextView subtitleView;
    /**
     * In downloads rows, firstButton opens the row menu, while secondButton shows the type icon
     * and toggles selection.
     */
    public ImageView firstButton;
    public ImageView secondButton;
    public LinearLayout container;
    public ProgressBar progressBar;
    public RelativeLayout layout;

    public SongViewHolder(View view) {
        super(view);
    }
}
