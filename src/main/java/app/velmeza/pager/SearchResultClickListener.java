/*
 * Opens the tapped search hit through the search fragment. Before opening, it records the row's
 * adapter position in SearchFragment.scrollPosition so the list can flash that row later. When
 * there is no last query, the position is cleared instead. Nothing happens while the adapter has
 * no listener.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist.SearchFragment;

import android.view.View;

import org.json.JSONObject;

import app.util.compat.TaggedDelegate;

public final class SearchResultClickListener implements View.OnClickListener {
    public final SearchResultAdapter presenter;
    public final JSONObject song;
    public final RecyclerView.ViewHolder holder;

    public SearchResultClickListener(SearchResultAdapter searchResultAdapter, JSONObject jSONObject, RecyclerView.ViewHolder holder) {
        presenter = searchResultAdapter;
        song = jSONObject;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        TaggedDelegate delegate = presenter.listener;
        if (delegate != null) {
            SearchFragment.scrollPosition = holder.getAdapterPosition();
            SearchFragment fragment = (SearchFragment) delegate.target;
            String str = SearchFragment.lastQuery;
            // The position is set first and then cleared, so a null or empty query leaves
            // scrollPosition null before the hymn opens.
            if (str == null || str.length() == 0) {
                SearchFragment.scrollPosition = null;
            }
            fragment.openHymn(song);
        }
    }
}
