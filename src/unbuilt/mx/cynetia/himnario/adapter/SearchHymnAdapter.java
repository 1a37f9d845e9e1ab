/*
 * Backs a RecyclerView list of hymn search results, each a JSONObject with number, version, title
 * and text fields plus optional match markers. onCreateViewHolder inflates a row and caches its
 * two TextViews. onBindViewHolder builds the title and paints the matched range in bold and the
 * highlight color, in either the title or the text. Row clicks and each item view's attach and
 * detach events go to the OnHymnClickListener given to the constructor.
 */
package mx.cynetia.himnario.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchHymnAdapter extends Adapter<ViewHolder> {

    /**
     * Held by reference and not copied, and getItems returns this same list, so changes made
     * through it change what the adapter shows once it is notified.
     */
    private final ArrayList<JSONObject> hymnObjects;
    final OnHymnClickListener callback;
    
    public SearchHymnAdapter(ArrayList<JSONObject> hymnObjects, OnHymnClickListener callback) {
        this.hymnObjects = hymnObjects;
        this.callback = callback;
    }

    public final List<JSONObject> getItems() {
        return this.hymnObjects;
    }

    /**
     * Runs each time any item view attaches, so the callback hears one event per row, not one per
     * list.
     */
    public final void onViewAttachedToWindow(ViewHolder holder) {
        callback.onAttachedToWindow();
    }

    public final void onViewDetachedFromWindow(ViewHolder holder) {
        callback.onDetachedToWindow();
    }

    public final int getItemCount() {
        return hymnObjects.size();
    }

    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item_search, parent, false);
        HymnViewHolder holder = new HymnViewHolder(view);
        holder.title = view.findViewById(R.id.hymn_title);
        holder.text = view.findViewById(R.id.hymn_stanza);
        return (ViewHolder)holder;
    }

    public final void onBindViewHolder(ViewHolder holder, int position) {
        if(!(holder instanceof HymnViewHolder)) {
            return;
        }

        HymnViewHolder hymnHolder = (HymnViewHolder) holder;

        JSONObject object = (JSONObject) hymnObjects.get(position);
        if(object == null) {
            return;
        }

        try {
            String song = object.getString("n");
            String version = object.getString("v");
            // Version "1962" becomes the letter A, and any other value becomes N.
            String ver = ("1962".equals(version) ? "A" : "N");
            // The title is the number, the version letter and the stored title. For example, n
            // "15", v "1962" and t "Abc" give preTitle "15 (A) - " and title "15 (A) - Abc".
            String preTitle = new StringBuilder().append(song).append(" (").append(ver).append(") - ").toString();
            String title = new StringBuilder().append(preTitle).append(object.getString("t")).toString();
            String text = object.getString("x");

            // attr marks a search match. A value of "t" means start and end index the stored title
            // t, and any other value means they index the text x.
            if(object.has("attr")) {
                int color = ResourcesCompat.getColor(MainActivity.activity.getResources(), R.color.search_highlight, null);

                if (object.getString("attr").equals("t")) {
                    // The match is shifted past the prefix: with preTitle "15 (A) - " (9
                    // characters), start 0 and end 4 become 9 and 13 in the full title.
                    int start = object.getInt("start") + preTitle.length();
                    int end = object.getInt("end") + preTitle.length();

                    SpannableString spannable = new SpannableString(title);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                    spannable.setSpan(new ForegroundColorSpan(color), start, end, 0);

                    hymnHolder.title.setText(spannable);
                    hymnHolder.text.setText(text);
                } else {
                    int _start = 50;
                    int start = object.getInt("start");
                    int end = object.getInt("end");

                    // Only matches beginning past index 50 are trimmed. For example, start 120 and
                    // end 125 give offset 70, so the text begins at its index 70 and the span
                    // becomes 50 to 55. Matches at 50 or earlier keep the whole text.
                    if(start > _start) {
                        // Trim the text so the match starts 50 characters in
                        int offset = start-_start;
                        text = text.substring(offset);

                        start = start-offset;
                        end = end-offset;
                    }

                    SpannableString spannable = new SpannableString(text);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                    spannable.setSpan(new ForegroundColorSpan(color), start, end, 0);

                    hymnHolder.title.setText(title);
                    hymnHolder.text.setText(spannable);
                }
            } else {
                hymnHolder.title.setText(title);
                hymnHolder.text.setText(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener captures this row's object but reads the adapter position at click time, so
        // it reflects moves made since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onItemClick(object, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * title and text are filled by onCreateViewHolder right after construction and stay null until
     * then.
     */
    public static final class HymnViewHolder extends ViewHolder {
        public HymnViewHolder(View itemView) {
            super(itemView);
        }

        public TextView title;
        public TextView text;
    }

    /**
     * onItemClick receives the bound JSON object and the adapter position at click time. The other
     * two methods fire for each item view that attaches or detaches.
     */
    public interface OnHymnClickListener {
        void onItemClick(JSONObject item, int position);

        void onAttachedToWindow();

        void onDetachedToWindow();
    }
}
