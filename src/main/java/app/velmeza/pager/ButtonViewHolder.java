/*
 * Holds the views of one hymn row: its title, preview, duration, number and an action button.
 * Whoever creates the holder assigns these public fields after construction.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class ButtonViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView previewView;
    public TextView durationView;
    public TextView numberView;
    public MaterialButton actionButton;

    public ButtonViewHolder(View view) {
        super(view);
    }
}
