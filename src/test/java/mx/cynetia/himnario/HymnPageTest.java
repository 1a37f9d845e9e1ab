/*
 * Opens MainActivity through hymn links, or with no intent for the home screen, and drives its
 * toolbar, menu, bottom navigation, home lists, text size controls and favourite button. It checks
 * titles, started intents and values saved in the "titanium" shared preferences. The static
 * helpers here are shared: HymnImageTest also calls shown and page. Waits pass through waitFor, so
 * a condition still false when ServerTest.until returns fails the test.
 */
package mx.cynetia.himnario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;

import app.playlist.HymnListFragment;
import app.playlist.HymnalTabsFragment;
import app.velmeza.pager.HymnPagerAdapter;
import mx.cynetia.himnario.activity.MainActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reading hymns: opening a page, its toolbar and menu, paging, text size, favourites, leaving. */
@RunWith(RobolectricTestRunner.class)
public class HymnPageTest {

    /**
     * The condition is checked again after the wait, so a wait that ends with it false fails with
     * "timed out" rather than carrying on.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        ServerTest.until(done::getAsBoolean);
        assertTrue("timed out", done.getAsBoolean());
    }

    static MainActivity open(String link) throws Exception {
        // A null link starts the activity with no intent, and the wait then targets the resumed
        // home fragment instead of the hymn pager.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        waitFor(() -> link == null ? activity.homeFragment.isResumed() : shown(activity) != null);
        return activity;
    }

    /** The pager's adapter once its pages are built, or null. */
    static HymnPagerAdapter shown(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.fragmentRootHymnPager);
        // Null while the pager is not in the layout, as on the home screen, or before its adapter
        // is set. Callers use this as the sign that no hymn pages are shown.
        return pager == null || pager.getAdapter() == null ? null : (HymnPagerAdapter) pager.getAdapter();
    }

    static View page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.fragmentRootHymnPager);
        // Assumes pages are shown. pageViews is indexed by pager position, so this returns the
        // view of the hymn on screen.
        return (View) shown(activity).pageViews.get(pager.getCurrentItem());
    }

    static String title(MainActivity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbarHymnal)).getTitle());
    }

    static void waitForTitle(MainActivity activity, String title) throws Exception {
        try {
            waitFor(() -> shown(activity) != null && title.equals(title(activity)));
        } catch (AssertionError e) {
            // Replaces the bare timeout with the title actually shown and the fragment in
            // R.id.content, to show where navigation ended up.
            throw new AssertionError("shows " + title(activity) + " " + activity.getSupportFragmentManager().findFragmentById(R.id.content));
        }
    }

    /** Taps the toolbar's navigation arrow. */
    static void tapArrow(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbarHymnal);
        // Clicks every ImageButton child of the toolbar, and the navigation arrow is expected to
        // be one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
    }

    @Test
    public void linkOpensHymnInToolbarAndSwipeSavesTheNext() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/5");
        waitForTitle(activity, "Himno # 5 - Nuevo");
        assertTrue(activity.getSupportActionBar().getDisplayOptions() != 0);
        ViewPager pager = activity.findViewById(R.id.fragmentRootHymnPager);
        // Position 5 is hymn 6, one past the opened hymn 5 at position 4. Reaching it must save
        // hymn 6 and edition "2009".
        pager.setCurrentItem(5);
        waitForTitle(activity, "Himno # 6 - Nuevo");
        assertEquals(6, prefs(activity).getInt("himnoGuardado", -1));
        assertEquals("2009", prefs(activity).getString("versionGuardada", null));
        assertEquals(1, count(activity.getWindow().getDecorView(), R.id.navigation));
    }

    @Test
    public void everyMenuItemRunsAndShareAndReportStartChoosers() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        waitForTitle(activity, "Himno # 3 - Nuevo");
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbarHymnal)).getMenu();
        assertNotNull(menu.findItem(R.id.action_share));
        // Report and share must each start a chooser, read back through getNextStartedActivity.
        for (int id : new int[]{R.id.action_report, R.id.action_share}) {
            shadowOf(activity).clickMenuItem(id);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Edit is skipped, and so is every item after one that has left the hymn page, since
            // those items only apply while pages are shown.
            if (item.getItemId() == R.id.action_edit || shown(activity) == null) continue;
            shadowOf(activity).clickMenuItem(item.getItemId());
            // The condition is already true, so this only passes through ServerTest.until between
            // clicks. Any dialog an item opened is then dismissed before the next click.
            waitFor(() -> true);
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void homeOnAHymnPageShowsTheBooks() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        // Selecting the first bottom navigation item must bring back the home fragment and remove
        // the pager.
        activity.navigation.setSelectedItemId(activity.navigation.getMenu().getItem(0).getItemId());
        waitFor(() -> activity.homeFragment != null && activity.homeFragment.isResumed());
        assertEquals(null, shown(activity));
    }

    @Test
    public void toolbarArrowOnAHymnPageGoesUpToTheBooksWithTheirTitle() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        waitForTitle(activity, "Himno # 3 - Nuevo");
        tapArrow(activity);
        waitFor(() -> activity.homeFragment.isResumed() && shown(activity) == null);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getTitle().toString(), title(activity));
    }

    @Test
    public void aLinkOfTheOtherEditionOpensItWithHomeChecked() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        waitForTitle(activity, "Himno # 3 - Nuevo");
        // Item 2 is checked first, so the assertion below proves that opening a 1962 link
        // re-checks item 0.
        activity.navigation.getMenu().getItem(2).setChecked(true);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("himnario://hymn/1962/3")));
        waitForTitle(activity, "Himno # 3 - Anterior");
        assertTrue(activity.navigation.getMenu().getItem(0).isChecked());
        assertTrue(((TextView) page(activity).findViewById(R.id.hymn_page_title)).getText().toString().contains("Río de paz"));
    }

    @Test
    public void rowTapGoToNumberAndReopenLastOpenTheHymn() throws Exception {
        MainActivity activity = open(null);
        HymnalTabsFragment home = activity.homeFragment;
        // A one-element array lets the lambda hand back the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                if (page instanceof HymnListFragment && page.isResumed()) list[0] = ((HymnListFragment) page).recyclerView;
            }
            // Waits for a resumed HymnListFragment whose list has laid out more than one row,
            // because tapRowOf sees only laid-out children.
            return list[0] != null && list[0].getChildCount() > 1;
        });
        tapRowOf(list[0], "Estrella del norte");
        waitForTitle(activity, "Himno # 2 - Nuevo");

        activity.showHome();
        waitFor(() -> home.isResumed());
        // The right button opens a number dialog, and entering 4 must open hymn 4. The left button
        // must then reopen that last hymn, 4.
        home.fabRight.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        StartTest.findEditText(dialog.getWindow().getDecorView()).setText("4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTitle(activity, "Himno # 4 - Nuevo");

        activity.showHome();
        waitFor(() -> home.isResumed());
        home.fabLeft.performClick();
        waitForTitle(activity, "Himno # 4 - Nuevo");
    }

    @Test
    public void sliderAndPinchSaveTheTextSizeThatReopenedPagesUse() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/1");
        waitForTitle(activity, "Himno # 1 - Nuevo");
        Slider slider = page(activity).findViewById(R.id.slider_text_size);
        slider.requestFocus();
        // One DPAD right press moves the focused slider one step, so the value read back must
        // leave 18.
        slider.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor(() -> com.bumptech.glide.d_2.getTextSize(activity) != 18);
        int afterSlider = com.bumptech.glide.d_2.getTextSize(activity);

        pinch(page(activity).findViewById(R.id.text_scroll));
        // The pinch must raise the size above the slider's value, and the slider must then show
        // the same saved value.
        waitFor(() -> com.bumptech.glide.d_2.getTextSize(activity) > afterSlider);
        int saved = com.bumptech.glide.d_2.getTextSize(activity);
        assertEquals(saved, (int) slider.getValue());

        MainActivity again = open("himnario://hymn/2009/2");
        waitForTitle(again, "Himno # 2 - Nuevo");
        TextView text = page(again).findViewById(R.id.hymn_text);
        // Text size is in pixels, so it is divided by scaledDensity to compare with the saved
        // value, within 0.5. For example, a saved 20 at scaledDensity 1.5 needs about 30 px.
        assertEquals(saved, text.getTextSize() / again.getResources().getDisplayMetrics().scaledDensity, 0.5f);
    }

    @Test
    public void favouriteIsStoredWithItsTintAndShareStartsAChooser() throws Exception {
        MainActivity activity = open("himnario://hymn/2009/3");
        waitForTitle(activity, "Himno # 3 - Nuevo");
        FloatingActionButton favourite = page(activity).findViewById(R.id.fab_favorite);
        int before = favourite.getBackgroundTintList().getDefaultColor();
        favourite.performClick();
        // The first tap stores the hymn under "DB_PLAYLIST_SONG-1" and changes the button's tint,
        // and the second tap removes it.
        assertTrue(prefs(activity).getString("DB_PLAYLIST_SONG-1", "").contains("2009"));
        assertNotEquals(before, favourite.getBackgroundTintList().getDefaultColor());
        favourite.performClick();
        assertFalse(prefs(activity).getString("DB_PLAYLIST_SONG-1", "").contains("2009"));

        page(activity).findViewById(R.id.fab_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    static void tapRowOf(RecyclerView list, String text) {
        // Clicks the first laid-out row whose texts contain the given text. Rows not yet laid out
        // are not searched, so a miss throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (StartTest.texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static int count(View view, int id) {
        // Counts this view and all its descendants with the id. For example, a decor view holding
        // one bottom navigation gives 1.
        int found = view.getId() == id ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) found += count(((android.view.ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    /** Two fingers moving apart on the view. */
    static void pinch(View view) {
        // All events share one down time, and each step's event time is 20 ms later, so the
        // gesture spans 200 ms.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The fingers start at x 100 and 200 and each moves 20 outward per step. By step 10
            // they are at -100 and 400, so the gap has grown from 100 to 500.
            coords[0].x = 100 - step * 20; coords[0].y = 200;
            coords[1].x = 200 + step * 20; coords[1].y = 200;
            // Step 0 adds the second pointer at index 1, steps 1 to 9 move both pointers, and step
            // 10 lifts pointer 1.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The first finger must go down alone, with a pointer count of 1, before the
            // two-pointer events. Only the first entries of props and coords are read for it.
            if (step == 0) view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
