/*
 * Builds the result list for one search off the UI thread. A query that parses as an integer is
 * looked up as a hymn number. Any other non-empty query becomes a text search spread over a thread
 * pool, and a null or empty query lists every hymn. Each mode covers SearchFragment.version alone,
 * or 2009 then 1962 when it is null. The list goes into a new SearchResultAdapter and a
 * SearchResultsUpdater posted to the UI thread.
 */
package app.playlist;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.catalog.AppConstants;
import app.velmeza.pager.SearchResultAdapter;
import app.player.HymnCache;

import mx.cynetia.himnario.activity.MainActivity;

public final class SearchTask implements Runnable {
    public final SearchFragment searchFragment;
    public final String query;
    public final boolean keepScroll;
    public final boolean openSingle;

    public SearchTask(SearchFragment searchFragment, String query, boolean keepScroll, boolean openSingle) {
        this.searchFragment = searchFragment;
        this.query = query;
        this.keepScroll = keepScroll;
        this.openSingle = openSingle;
    }

    @Override
    public final void run() {
        SearchFragment self = this.searchFragment;
        MainActivity context = MainActivity.instance;
        // Read once, so a filter change during the run cannot mix versions in one result list.
        String version = SearchFragment.version;

        HashMap numberMap = HymnCache.pageCache;
        ArrayList<JSONObject> results = new ArrayList<>();
        String query = this.query;

        if (query != null && !query.equals("")) {
            // The trimmed query must parse as an integer, e.g. " 45 " gives 45; anything else
            // throws and falls to the text search below, as does any other exception raised while
            // loading the page.
            try {
                // CASO 1: Buscar una página por número
                Integer pageNumber = Integer.valueOf(query.trim());
                if (version != null) {
                    results.add(HymnCache.loadPage(context, version, pageNumber));
                } else {
                    // Without a filter, a number is looked up in each version whose page count
                    // reaches it, so 45 can yield two results with 2009 first, and a number above
                    // both counts yields none.
                    if (pageNumber <= AppConstants.pageCounts.get("2009")) {
                        results.add(HymnCache.loadPage(context, "2009", pageNumber));
                    }
                    if (pageNumber <= AppConstants.pageCounts.get("1962")) {
                        results.add(HymnCache.loadPage(context, "1962", pageNumber));
                    }
                }
            } catch (Exception ex) {
                // CASO 2: Búsqueda por texto
                Integer fallbackType = 2;
                // The pool holds 2 threads when both versions are searched and 4 when one is.
                Integer threadCount = (version == null) ? fallbackType : 4;
                // Sorted by its Integer key, so results come out in ascending key order whichever
                // thread finishes first.
                TreeMap<Integer, List<JSONObject>> pageResults = new TreeMap<>();
                ExecutorService executor = Executors.newFixedThreadPool(threadCount);

                if (version != null) {
                    HymnCache.downloadHymnPages(executor, context, version, query, threadCount, pageResults);
                } else {
                    HymnCache.downloadHymnPages(executor, context, "2009", query, threadCount, pageResults);
                    HymnCache.downloadHymnPages(executor, context, "1962", query, threadCount, pageResults);
                }

                // shutdown lets queued work finish, and the wait with the longest timeout blocks
                // until all page tasks end before pageResults is read; an interrupt ends the wait
                // early.
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                results = new ArrayList<>();
                for (List<JSONObject> page : pageResults.values()) {
                    results.addAll(page);
                }
            }
        } else {
            // CASO 3: Mostrar todas las páginas
            if (version != null) {
                results.addAll(HymnCache.loadHymnPages(context, version));
            } else {
                results.addAll(HymnCache.loadHymnPages(context, "2009"));
                results.addAll(HymnCache.loadHymnPages(context, "1962"));
            }
        }

        FirebaseAnalytics analytics = MainActivity.firebaseAnalytics;

        // The adapter is built on this worker thread but is attached only on the UI thread by the
        // updater.
        SearchResultAdapter adapter = new SearchResultAdapter(results, self.clickCallback);
        Activity activity = MainActivity.instance;
        // If the activity no longer exists, or a newer search has started, the results are dropped.
        if (activity != null) {
            SearchResultsUpdater updater = new SearchResultsUpdater(self, adapter, results, query, this.keepScroll, this.openSingle);
            activity.runOnUiThread(() -> { if (self.latestSearch == this) updater.run(); });
        }
    }
}
