/*
 * Runs MainActivity under Robolectric through three checks: the home screen's two book tabs, the
 * go-to-number dialog turning down zero, and the bottom navigation's four screens. Each test
 * builds the activity with setup(), then alternates a tap or input with settle() rounds before
 * asserting on the pager, the fragment manager or the views. texts() and findEditText() walk a
 * view tree depth first and are package-level statics. shownList() reads the resumed list page of
 * a HymnalTabsFragment, retrying because the lists fill in later.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.ServerTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.playlist.HymnListFragment;
import app.playlist.HymnPagerFragment;
import app.playlist.HymnalTabsFragment;
import app.playlist.PlaylistFragment;
import app.playlist.SearchFragment;
import app.playlist.SettingsFragment;
import mx.cynetia.himnario.activity.MainActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The program starts on the home screen, with both books listed from the assets. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Gathers the text of every TextView under the view, in pre-order, one per line; visibility is
     * not checked, so hidden views count too.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The texts of the book page shown, once it lists the given title (the lists load off the UI thread). */
    private static String shownList(HymnalTabsFragment home, String title) throws Exception {
        String shown = "";
        // Stops once the title shows or after 100 rounds, returning the last texts read, so a
        // missing title fails the caller's assertion with those texts as its message; an empty
        // title ends the loop at once and returns "".
        for (int i = 0; i < 100 && !shown.contains(title); i++) {
            settle();
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                // Only a resumed HymnListFragment is read; if more than one were resumed, the last
                // in getFragments() order would win.
                if (page instanceof HymnListFragment && page.isResumed()) shown = texts(((HymnListFragment) page).recyclerView);
            }
        }
        return shown;
    }

    @Test
    public void startsOnBothBooksAndSwitchesTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        HymnalTabsFragment home = activity.homeFragment;
        // The pager starts on item 0, the first book.
        assertEquals(0, home.pager.getCurrentItem());
        String newBook = shownList(home, "Nueva canción");
        assertTrue(newBook, newBook.contains("Nueva canción") && newBook.contains("Estrella del norte"));
        // The first page must not hold a title from the second book, so each tab lists only its
        // own book.
        assertFalse(newBook.contains("Canto de la mañana"));

        // Tapping the second tab's label must move the pager to item 1, whose page lists only the
        // other book.
        home.secondTabText.performClick();
        settle();
        assertEquals(1, home.pager.getCurrentItem());
        String oldBook = shownList(home, "Canto de la mañana");
        assertTrue(oldBook, oldBook.contains("Canto de la mañana") && oldBook.contains("El camino del valle"));
        assertFalse(oldBook.contains("Nueva canción"));
    }

    @Test
    public void goToNumberRefusesZero() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        activity.homeFragment.fabRight.performClick();
        settle();
        // The latest dialog is cast to the androidx AlertDialog; any other dialog type fails here
        // with a ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog without an EditText gives null here and a NullPointerException on setText.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Zero must open no hymn page: no HymnPagerFragment among the activity's fragments, and
        // the home screen stays resumed.
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(shown instanceof HymnPagerFragment);
        }
        assertTrue(activity.homeFragment.isResumed());
    }

    @Test
    public void bottomNavigationSwitchesScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        Class<?>[] screens = {SearchFragment.class, PlaylistFragment.class, SettingsFragment.class, HymnalTabsFragment.class};
        // Menu positions paired index by index with screens, ending back at the home tab; for
        // example, at i = 1 menu item 2 is selected and R.id.content must hold a PlaylistFragment
        // with item 2 checked.
        int[] items = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(navigation.getMenu().getItem(items[i]).getItemId());
            // Twenty settle rounds per switch, so the fragment replacement has finished before
            // content is read.
            for (int wait = 0; wait < 20; wait++) settle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            assertTrue(String.valueOf(shown), screens[i].isInstance(shown));
            assertTrue(navigation.getMenu().getItem(items[i]).isChecked());
        }
    }

    /**
     * Returns the first EditText in depth-first order, the view itself included, or null when
     * there is none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
