/*
 * Shows one hymn's page for editing, reading the static version and hymnNumber that must be set
 * before the fragment builds its view. It titles the action bar with the hymn number and edition
 * name, puts HymnCache's page text in the header, and fills the editable body from the "x" field
 * of the cached JSON page. The discard button is shown only when the page has an "edited" key,
 * while the back and save buttons get listeners whenever a page loads. Both text sizes come from
 * d_2.getTextSize, with the header 4 sp larger.
 */
package app.playlist;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import mx.cynetia.himnario.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.catalog.AppConstants;
import app.player.HymnCache;

public class HymnDetailFragment extends Fragment {
    /**
     * Static, so every instance shares these values; a null hymnNumber is concatenated into the
     * title as "null".
     */
    public static String version;
    public static Integer hymnNumber;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AppCompatActivity for this cast to work; a missing action bar only
        // skips the title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        String name = AppConstants.editionNames.get(version);
        String actionBarTitle = "Himno # " + hymnNumber + " - " + name;
        if (actionBar != null) actionBar.setTitle(actionBarTitle);
        View rootView = inflater.inflate(R.layout.fragment_edit_hymn, container, false);
        TextView headerTextView = rootView.findViewById(R.id.row_title);
        String pageText = HymnCache.getPageText(getContext(), version, hymnNumber);
        headerTextView.setText(pageText);
        // The header is 4 sp above the body size, e.g. a returned 18 gives a 22 sp header and an
        // 18 sp body.
        int n = com.bumptech.glide.d_2.getTextSize(getContext());
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, n + 4);
        EditText editText = rootView.findViewById(R.id.content);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, com.bumptech.glide.d_2.getTextSize(getContext()));
        try {
            // If no page is cached the body stays empty and no button gets a listener; if "x" is
            // missing, getString throws and the buttons below are left unwired.
            JSONObject page = HymnCache.loadPage(getContext(), version, hymnNumber);
            if (page != null) {
                String s = page.getString("x");
                editText.setText(s);
                if (page.has("edited")) {
                    View editedView = rootView.findViewById(R.id.button_edit_discard);
                    editedView.setVisibility(View.VISIBLE);
                    // One listener class serves discard and save, told apart by its second
                    // argument (0 here, 1 for save).
                    editedView.setOnClickListener(new EditorClickListener(this, 0));
                }
                View downloadButton = rootView.findViewById(R.id.button_edit_back);
                downloadButton.setOnClickListener(new DownloadClickListener(1));
                View editButton = rootView.findViewById(R.id.button_edit_save);
                editButton.setOnClickListener(new EditorClickListener(this, 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
