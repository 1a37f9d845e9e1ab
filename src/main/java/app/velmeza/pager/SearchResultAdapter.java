/*
 * Binds search hits, each a JSON object, into two-line rows and highlights the matched text. When
 * a hit's "attr" is "t", the match is in the title, so a bold colored span goes on the title. Any
 * other "attr" means the match is in the "x" text, which is trimmed so the match stays near its
 * start. Hits without "attr" show plain text. A tap hands the hit to the search fragment. When a
 * remembered scroll position is set, the matching row gets a flash background on attach, gated by
 * the fragment's loading flag.
 */
package app.velmeza.pager;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist.SearchFragment;

import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.background.BackgroundTaskRunner;
import app.util.compat.TaggedDelegate;

public final class SearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list itself, not a copy, so the owner's changes show after a notify.
     */
    public final ArrayList items;
    /**
     * Its target is cast to SearchFragment in the attach and detach hooks and in row clicks.
     */
    public final TaggedDelegate listener;

    public SearchResultAdapter(ArrayList arrayList, TaggedDelegate delegate) {
        items = arrayList;
        this.listener = delegate;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int i) {
        if (recyclerHolder instanceof SearchResultViewHolder) {
            SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) recyclerHolder;
            // Reads by the holder's current adapter position rather than i. A null entry leaves
            // the row unbound and without a click listener.
            JSONObject jSONObject = (JSONObject) items.get(recyclerHolder.getAdapterPosition());
            if (jSONObject != null) {
                try {
                    String string = jSONObject.getString("v");
                    StringBuilder sb = new StringBuilder();
                    sb.append(" (");
                    // Version "1962" is labeled "A", and any other version "N".
                    sb.append("1962".equals(string) ? "A" : "N");
                    sb.append(") - ");

                    String sb3 = sb.toString();

                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(jSONObject.getString("n"));
                    sb2.append(sb3);

                    // The prefix before the title. For example, n "12" with v "1962" gives "12 (A)
                    // - ", which is 9 characters; with t "Gracia" the full title is "12 (A) -
                    // Gracia".
                    String sb4 = sb2.toString();

                    StringBuilder sb5 = new StringBuilder();
                    sb5.append(sb4);
                    sb5.append(jSONObject.getString("t"));

                    String sb6 = sb5.toString();
                    String string2 = jSONObject.getString("x");
                    if (jSONObject.has("attr")) {
                        if (jSONObject.getString("attr").equals("t")) {

                            // start and end index into "t", so they are shifted by the prefix
                            // length. With the 9-character prefix, start 2 and end 5 become 11 and
                            // 14 in the full title.
                            int length = sb4.length() + jSONObject.getInt("start");
                            int length2 = sb4.length() + jSONObject.getInt("end");
                            SpannableString spannableString = new SpannableString(sb6);

                            // StyleSpan(1) is bold, since Typeface.BOLD is 1.
                            spannableString.setSpan(
                                    new StyleSpan(1),
                                    length,
                                    length2,
                                    0
                            );

                            Resources resources = MainActivity.instance.getResources();

                            spannableString.setSpan(
                                    new ForegroundColorSpan(ResourcesCompat.getColor(
                                            resources,
                                            R.color.search_match,
                                            null
                                    )), length,
                                    length2,
                                    0
                            );

                            searchResultViewHolder.titleView.setText(spannableString);
                            searchResultViewHolder.subtitleView.setText(string2);

                        } else {
                            // Here start and end index into the "x" text instead.
                            int i2 = jSONObject.getInt("start");
                            int i3 = jSONObject.getInt("end");
                            // At most 50 characters before the match are kept. For example, start
                            // 80 and end 85 cut the first 30 characters and become 50 and 55.
                            if (i2 > 50) {
                                int i4 = i2 - 50;
                                string2 = string2.substring(i4);
                                i2 -= i4;
                                i3 -= i4;
                            }

                            SpannableString spannableString2 = new SpannableString(string2);
                            spannableString2.setSpan(
                                    new StyleSpan(1),
                                    i2,
                                    i3,
                                    0
                            );

                            Resources resources2 = MainActivity.instance.getResources();

                            spannableString2.setSpan(
                                    new ForegroundColorSpan(ResourcesCompat.getColor(
                                            resources2,
                                            R.color.search_match, null
                                    )
                                    ), i2, i3,
                                    0
                            );

                            searchResultViewHolder.titleView.setText(sb6);
                            searchResultViewHolder.subtitleView.setText(spannableString2);
                        }
                    } else {
                        // Without "attr" there is no highlight, and both lines are plain.
                        searchResultViewHolder.titleView.setText(sb6);
                        searchResultViewHolder.subtitleView.setText(string2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SearchResultClickListener searchResultClickListener = new SearchResultClickListener(
                        this,
                        jSONObject, recyclerHolder
                );
                // Set on each bind, so a recycled row opens the hit it now shows.
                recyclerHolder.itemView.setOnClickListener(searchResultClickListener);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.row_search,
                viewGroup,
                false
        );

        SearchResultViewHolder searchResultViewHolder = new SearchResultViewHolder(inflate);
        searchResultViewHolder.titleView = inflate.findViewById(R.id.row_title);
        searchResultViewHolder.subtitleView = inflate.findViewById(R.id.row_subtitle);
        return searchResultViewHolder;
    }

    /**
     * Detaching raises the fragment's loading flag, which keeps onViewAttachedToWindow from
     * flashing a row.
     */
    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        ((SearchFragment) listener.target).loading = true;
    }

    /**
     * While scrollPosition is set and loading is false, each attach looks for the row at that
     * position. The first success colors the row, posts a task built from it after 500 ms, and
     * raises loading, so later attaches skip the flash.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder recyclerHolder) {
        Integer num = SearchFragment.scrollPosition;
        TaggedDelegate delegate = listener;
        if (num != null) {
            SearchFragment fragment = (SearchFragment) delegate.target;
            if (!fragment.loading) {
                // The remembered row may not be laid out yet. In that case this gives null, and a
                // later attach tries again.
                View q = fragment.recyclerView.getLayoutManager().findViewByPosition(SearchFragment.scrollPosition);
                if (q != null) {
                    q.setBackgroundColor(ContextCompat.getColor(
                            fragment.getContext(),
                            R.color.search_row_flash)
                    );
                    new Handler().postDelayed(new BackgroundTaskRunner(q, 7), 500L);
                    fragment.loading = true;
                }
            }
        }
    }
}
