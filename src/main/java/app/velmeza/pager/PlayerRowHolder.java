package app.velmeza.pager;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

/**
 * Row views of the play queue, assigned in SongListAdapter2.onCreateViewHolder for non-zero
 * kinds. They are null until then.
 */
public final class PlayerRowHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView typeIconView;
    public ImageButton removeButton;
    public MaterialRippleLayout rippleLayout;
    public LinearLayout hymnRowView;
    public LinearLayout statusView;
    public TextView statusTextView;

    public PlayerRowHolder(View view) {
        super(view);
    }
}
