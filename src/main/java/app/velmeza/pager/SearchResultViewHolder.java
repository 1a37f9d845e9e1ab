/*
 * Holds the title and subtitle text views of one search row; the adapter assigns them after
 * construction.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;

    public SearchResultViewHolder(View view) {
        super(view);
    }
}
