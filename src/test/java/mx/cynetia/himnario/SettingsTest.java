/*
 * Opens the settings screen through the fourth navigation item and checks what each row does.
 * Covered are subscreens that keep the bottom navigation, the theme picker (which stores
 * PREF-UIMODE and recreates the activity), the text size, the switches, a permission request and
 * the intents started by links. The theme tests rely on onlyTheShownActivity, which trims
 * AppCompat's static set of delegates to the current MainActivity.instance before a night-mode
 * change. The @After hook does the same before restoring the system mode. tap and opens click a
 * row and call waitFor before reading the dialog or the fragment in R.id.content.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.HymnPageTest.prefs;
import static mx.cynetia.himnario.HymnPageTest.title;
import static mx.cynetia.himnario.HymnPageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.playlist.DownloadAdminFragment;
import app.playlist.SettingsFragment;
import app.playlist.SubscriptionFragment;
import mx.cynetia.himnario.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen from the fourth navigation item, and what each of its rows does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    private View openSettings() throws Exception {
        activity = HymnPageTest.open(null);
        activity.findViewById(R.id.navigation_library).performClick();
        // Waits for the SettingsFragment to be the fragment in R.id.content and for its root view
        // at the same time.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment
                && activity.findViewById(R.id.settingsScreen) != null);
        return activity.findViewById(R.id.settingsScreen);
    }

    /**
     * A night-mode change recreates every activity AppCompat still tracks: forget those of earlier
     * tests, whose looper is gone, and go back to the system's mode after each test.
     */
    private static void onlyTheShownActivity() throws Exception {
        // sActivityDelegates is a private static field of AppCompatDelegate, so it is reached by
        // reflection and read with get(null).
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // Every weak reference whose delegate is not the shown activity's is removed, including
        // references already cleared to null. A night-mode change then recreates only
        // MainActivity.instance.
        delegates.setAccessible(true);
        ((java.util.Collection<java.lang.ref.WeakReference<AppCompatDelegate>>) delegates.get(null))
                .removeIf(ref -> ref.get() != MainActivity.instance.getDelegate());
    }

    @After
    public void followTheSystemAgain() throws Exception {
        // Pruning runs first, so restoring the default mode below touches only the shown activity.
        onlyTheShownActivity();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        waitFor(() -> true);
    }

    private Dialog tap(int row) throws Exception {
        activity.findViewById(row).performClick();
        // The dialog is read after waitFor. If the click opened none, ShadowDialog.getLatestDialog
        // returns whatever dialog was shown last.
        waitFor(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    private void opens(int row, Class<?> screen, int root) throws Exception {
        activity.findViewById(row).performClick();
        waitFor(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content))
                && activity.findViewById(root) != null);
        // Exactly one navigation view must remain in the window, with the fourth item still
        // checked. This shows the subscreen opened inside the settings tab.
        assertEquals(1, HymnPageTest.count(activity.getWindow().getDecorView(), R.id.navigation));
        assertTrue(activity.navigation.getMenu().getItem(3).isChecked());
    }

    @Test
    public void fourthItemShowsTheRowsAndTheirScreensOpen() throws Exception {
        View screen = openSettings();
        assertEquals("Configuración", title(activity));
        assertEquals("Configuración", activity.navigation.getMenu().getItem(3).getTitle().toString());
        String rows = StartTest.texts(screen);
        // The text size row shows 18 at the start, the value the size test later raises to 19.
        assertTrue(rows, rows.contains("Sincronizar y respaldar playlists") && rows.contains("18"));
        assertEquals(1, HymnPageTest.count(activity.getWindow().getDecorView(), R.id.navigation));
        opens(R.id.settings_downloads_row, DownloadAdminFragment.class, R.id.queryfragment);
        // Settings is reopened between the two subscreens because the first one took its place in
        // R.id.content.
        activity.findViewById(R.id.navigation_library).performClick();
        waitFor(() -> activity.findViewById(R.id.settingsScreen) != null);
        opens(R.id.settings_subscription_row, SubscriptionFragment.class, R.id.subscriptionContainer);
    }

    @Test
    public void blueThemeIsStoredAndUsedByTheRecreatedActivity() throws Exception {
        openSettings();
        // Pruned before the theme change so that recreation covers only this activity.
        onlyTheShownActivity();
        Dialog picker = tap(R.id.settings_theme_row);
        // pick4 stores 3 in PREF-UIMODE, while pick3 in the dark test stores 2.
        picker.findViewById(R.id.pick4).performClick();
        assertEquals(3, prefs(activity).getInt("PREF-UIMODE", 0));
        // A new MainActivity.instance that already has its navigation view shows the activity was
        // recreated. The recreated activity's theme is the one checked, not the old one's.
        waitFor(() -> MainActivity.instance != activity && MainActivity.instance.findViewById(R.id.navigation) != null);
        TypedValue primary = new TypedValue();
        MainActivity.instance.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // With resolveRefs true, data holds the final color value, which is compared to
        // themeThreePrimary.
        assertEquals(ContextCompat.getColor(activity, R.color.themeThreePrimary), primary.data);
    }

    @Test
    public void darkThemeGivesADarkWindowWithReadableText() throws Exception {
        openSettings();
        onlyTheShownActivity();
        tap(R.id.settings_theme_row).findViewById(R.id.pick3).performClick();
        assertEquals(2, prefs(activity).getInt("PREF-UIMODE", 0));
        waitFor(() -> MainActivity.instance != activity && MainActivity.instance.findViewById(R.id.navigation) != null);
        TypedValue background = new TypedValue();
        MainActivity.instance.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // Luminance runs from 0 for black to 1 for white. Below 0.2 means a dark background, and
        // the primary text check above 0.6 means light text on it.
        assertTrue(Color.luminance(background.data) < 0.2f);
        TypedValue text = new TypedValue();
        MainActivity.instance.getTheme().resolveAttribute(android.R.attr.textColorPrimary, text, true);
        // textColorPrimary resolves to a color state list, so its resourceId is loaded and the
        // list's default color is tested.
        assertTrue(Color.luminance(ContextCompat.getColorStateList(MainActivity.instance, text.resourceId).getDefaultColor()) > 0.6f);
    }

    @Test
    public void storedNightModeIsDarkAtStart() throws Exception {
        // commit writes synchronously, so the mode is stored before the activity reads it at
        // start.
        prefs(RuntimeEnvironment.getApplication()).edit().putInt("PREF-UIMODE", 2).commit();
        activity = HymnPageTest.open(null);
        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits of uiMode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void textSizePickerStoresTheSizeTheRowShows() throws Exception {
        openSettings();
        Dialog sizes = tap(R.id.settings_text_size_row);
        View picker = sizes.findViewById(R.id.number_picker);
        // The picker's last child is taken as the plus control, so one click moves the size from
        // 18 to 19.
        View plus = ((android.view.ViewGroup) picker).getChildAt(((android.view.ViewGroup) picker).getChildCount() - 1);
        plus.performClick();
        waitFor(() -> com.bumptech.glide.d_2.getTextSize(activity) == 19);
        sizes.dismiss();
        // The row's value is read after the dialog is dismissed, waiting until it shows 19.
        waitFor(() -> "19".equals(((TextView) activity.findViewById(R.id.settings_text_size_value)).getText().toString()));
    }

    @Test
    public void switchesFlipTheirPreferencesAndPauseOnCallsAsksForThePhoneState() throws Exception {
        openSettings();
        SwitchCompat continuous = activity.findViewById(R.id.switch_play_continuous);
        boolean before = continuous.isChecked();
        activity.findViewById(R.id.settings_play_continuous_row).performClick();
        // The default passed to getBoolean is the old state. So the assertion fails both when
        // nothing was stored and when the same value was stored again.
        assertEquals(!before, prefs(activity).getBoolean("PREF-PLAY-CONT", before));
        SwitchCompat follow = activity.findViewById(R.id.switch_follow_playlist);
        boolean followBefore = follow.isChecked();
        activity.findViewById(R.id.settings_follow_playlist_row).performClick();
        assertEquals(!followBefore, prefs(activity).getBoolean("PREF-FOLLOW-PLAYLIST", followBefore));
        activity.findViewById(R.id.settings_pause_call_row).performClick();
        // The pause-on-calls row must request READ_PHONE_STATE, seen as the first permission of
        // the last request.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aboutShowsTheVersionAndItsLinksRateAndLibraryStartTheirIntents() throws Exception {
        openSettings();
        Dialog about = tap(R.id.settings_about_row);
        // Any non-empty version text passes, so the test does not depend on the build's version.
        assertNotEquals("", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        about.findViewById(R.id.more_apps_box).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is matched to its
        // own intent in order.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        about.findViewById(R.id.moreapps2_box).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        about.dismiss();
        activity.findViewById(R.id.settings_rate_row).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=mx.cynetia.himnario"));
        activity.findViewById(R.id.settings_library_row).performClick();
        // The library row starts an activity for a result, taken from the shadow's queue of such
        // starts.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult().intent);
    }
}
