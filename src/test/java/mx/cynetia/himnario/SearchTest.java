/*
 * Drives the search screen of MainActivity under Robolectric. Each test opens it through
 * openSearch, types into the box, then calls results, which waits until SearchFragment.lastQuery
 * equals the typed text and either the no-results view or a non-empty list is shown.
 * SearchFragment.lastQuery and version are static fields, so the tests read them to learn which
 * query and book filter the fragment has acted on. Rows are compared as the text StartTest.texts
 * gathers from the list, and findTitle walks the view tree to reach a styled title.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.HymnPageTest.waitFor;
import static mx.cynetia.himnario.HymnPageTest.waitForTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.playlist.SearchFragment;
import mx.cynetia.himnario.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search screen: the box, the keyboard's search key, the buttons and the book filter. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;

    private EditText openSearch() throws Exception {
        // Both statics are cleared before the activity starts. Otherwise a lastQuery left by an
        // earlier test could satisfy results before this test's search has run.
        SearchFragment.lastQuery = null;
        SearchFragment.version = null;
        activity = HymnPageTest.open(null);
        activity.findViewById(R.id.navigation_search).performClick();
        waitFor(() -> activity.findViewById(R.id.searchView) != null && activity.findViewById(R.id.recyclerView) != null);
        return activity.findViewById(R.id.searchView);
    }

    /** The result rows' texts once the search for the given text has been listed. */
    private String results(String query) throws Exception {
        // Waiting on lastQuery alone is not enough, because the list can still hold the previous
        // query's rows. So the wait also needs the no-results view shown, or the list shown with
        // at least one child row.
        waitFor(() -> query.equals(SearchFragment.lastQuery) && (activity.findViewById(R.id.noResults).isShown()
                || activity.findViewById(R.id.recyclerView).isShown()
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A hidden list means the no-results view was the one shown, so this returns an empty
        // string for no rows.
        return list.isShown() ? StartTest.texts(list) : "";
    }

    @Test
    public void typingANumberListsItInBothBooksAndTheFilterNarrows() throws Exception {
        // The number 3 matches one hymn in each book, so both titles are expected before any
        // filter is chosen.
        openSearch().setText("3");
        String found = results("3");
        assertTrue(found, found.contains("Manantial") && found.contains("Río de paz"));
        // The 1962 chip sets SearchFragment.version. The test waits for that before reading the
        // rows again, so it reads the filtered list and not the old one.
        activity.findViewById(R.id.chip1962).performClick();
        waitFor(() -> "1962".equals(SearchFragment.version));
        found = results("3");
        assertTrue(found, found.contains("Río de paz") && !found.contains("Manantial"));
        // The all chip puts version back to null, which brings back the row from the other book.
        activity.findViewById(R.id.chipAll).performClick();
        waitFor(() -> SearchFragment.version == null);
        assertTrue(results("3").contains("Manantial"));
    }

    @Test
    public void aTitleWordIsShownInBoldAndTheButtonOpensTheOnlyHymnWithABodyWord() throws Exception {
        EditText box = openSearch();
        box.setText("Manantial");
        results("Manantial");
        TextView title = findTitle(activity.findViewById(R.id.recyclerView), "Manantial");
        Spanned styled = (Spanned) title.getText();
        // Exactly one StyleSpan across the title means the matching word is marked once.
        assertEquals(1, styled.getSpans(0, styled.length(), StyleSpan.class).length);

        // This word appears only in one hymn's body, so the search button opens that single result
        // directly.
        box.setText("sedienta");
        activity.findViewById(R.id.buttonSearch).performClick();
        waitForTitle(activity, "Himno # 3 - Nuevo");
    }

    @Test
    public void theSameTextAgainOpensTheSingleResultAndTheQueryComesBack() throws Exception {
        EditText box = openSearch();
        box.setText("sedienta");
        results("sedienta");
        // Sending the search action for text that is already listed opens its only result.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTitle(activity, "Himno # 3 - Nuevo");
        // On returning to the search tab, the box must hold the earlier text again before the rows
        // are checked.
        activity.findViewById(R.id.navigation_search).performClick();
        waitFor(() -> activity.findViewById(R.id.searchView) != null
                && "sedienta".equals(((EditText) activity.findViewById(R.id.searchView)).getText().toString()));
        assertTrue(results("sedienta").contains("Manantial"));
    }

    @Test
    public void noMatchShowsNoResultsAndResetListsEveryHymn() throws Exception {
        EditText box = openSearch();
        box.setText("zzzz");
        results("zzzz");
        assertTrue(activity.findViewById(R.id.noResults).isShown());
        // Reset empties the box, so results waits for an empty lastQuery and the full list.
        activity.findViewById(R.id.buttonResetSearch).performClick();
        String all = results("");
        assertTrue(all, all.contains("Nueva canción") && all.contains("Estrella del norte"));
    }

    /**
     * Depth-first search that returns the first TextView whose text is a Spanned containing the
     * given text. TextViews holding plain Strings are skipped, so only styled text matches. It
     * returns null when nothing in the subtree matches.
     */
    private static TextView findTitle(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findTitle(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
