package app.velmeza.pager;

import app.background.RecyclerHolder;

import app.playlist.SearchFragment;

import android.view.View;

import org.json.JSONObject;

import app.util.compat.TaggedDelegate;

/**
 * Opens a search result and remembers its position so the row can be highlighted when the list is
 * shown again.
 */
public final class SearchResultClickListener implements View.OnClickListener {
    public final SearchResultAdapter presenter;
    public final JSONObject song;
    public final RecyclerHolder holder;

    public SearchResultClickListener(SearchResultAdapter searchResultAdapter, JSONObject jSONObject, RecyclerHolder holder) {
        presenter = searchResultAdapter;
        song = jSONObject;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        TaggedDelegate delegate = presenter.listener;
        if (delegate != null) {
            SearchFragment.selectedPosition = holder.getAdapterPosition();
            SearchFragment fragment = (SearchFragment) delegate.target;
            String str = SearchFragment.query;
            // With an empty or null query, no position is kept, so no row is highlighted on
            // return.
            if (str == null || str.length() == 0) {
                SearchFragment.selectedPosition = null;
            }
            fragment.openResult(song);
        }
    }
}
