/*
 * Applies a finished search on the UI thread. It installs the new adapter, swaps the loading view
 * for the list, shows the no-results text only for a non-blank query with zero hits, and records
 * the query as lastQuery. It then restores the saved scroll target unless keepScroll is set. When
 * openSingle is set and exactly one result came back, it opens that result. SearchTask runs it
 * only if it is still the newest search.
 */
package app.playlist;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import app.velmeza.pager.SearchResultAdapter;

import mx.cynetia.himnario.R;

public final class SearchResultsUpdater implements Runnable {
    public final SearchFragment searchFragment;
    public final SearchResultAdapter adapter;
    public final ArrayList results;
    public final String query;
    public final boolean keepScroll;
    public final boolean openSingle;

    public SearchResultsUpdater(SearchFragment searchFragment, SearchResultAdapter adapter, ArrayList results, String query, boolean keepScroll, boolean openSingle) {
        this.searchFragment = searchFragment;
        this.adapter = adapter;
        this.results = results;
        this.query = query;
        this.keepScroll = keepScroll;
        this.openSingle = openSingle;
    }

    @Override
    public final void run() {
        SearchFragment self = this.searchFragment;
        SearchResultAdapter adapter = this.adapter;
        ArrayList results = this.results;
        String query = this.query;

        self.recyclerView.setAdapter(adapter);
        View v = self.rootView;

        if (v != null) {
            View loadingView = v.findViewById(R.id.progressLayout);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            View listView = v.findViewById(R.id.recyclerView);
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        }

        int resultCount = results.size();
        // A null or blank query lists all hymns, so an empty list there shows no message; "  "
        // with no results gives false.
        boolean showNoResults = query != null && !query.trim().isEmpty() && resultCount == 0;

        if (self.rootView != null) {
            TextView noResultsView = (TextView) self.rootView.findViewById(R.id.noResults);
            if (noResultsView != null) {
                noResultsView.setVisibility(showNoResults ? View.VISIBLE : View.GONE);
            }
        }

        // Set only when results land, so lastQuery reflects what is on screen rather than what is
        // still being searched.
        SearchFragment.lastQuery = query;

        if (SearchFragment.scrollPosition != null && !this.keepScroll) {
            self.recyclerView.getLayoutManager().scrollToPosition(SearchFragment.scrollPosition);
        }

        if (this.openSingle && results.size() == 1) {
            // Reset to 0 before opening, so the next list shown starts at the top.
            SearchFragment.scrollPosition = 0;
            self.openHymn((JSONObject) results.get(0));
        }
    }
}
