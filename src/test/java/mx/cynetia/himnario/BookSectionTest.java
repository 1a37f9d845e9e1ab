/*
 * Drives the download admin and a book section's DownloadsFragment in MainActivity, reached
 * through the settings downloads row of the library tab, while the server serves small files for
 * hymns 1 to 3 of the 2009 pistas. Tests tap buttons, menu items and the action mode's items, then
 * poll with until or waitFor for files on disk or rows marked downloaded, because downloads go
 * through DownloadService and finish later. local maps a hymn number to the path ResourceRequest
 * resolves, so assertions check the same file the app writes and deletes.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.HymnPageTest.waitFor;
import static mx.cynetia.himnario.ServerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import app.catalog.AppConstants;
import app.catalog.NamedValue;
import app.playlist.DownloadsFragment;
import app.playlist2.ResourceRequest;
import app.storage.StorageUtils;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.DownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A book section's downloads, from the settings screen's downloads row, against the stand-in
 * server. Class and test names keep "Download" out of Robolectric's temporary folder, which
 * StorageUtils.copyToDownloads would take for the public Download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSectionTest {

    private Process server;
    private MainActivity activity;
    private DownloadsFragment section;

    /** A new process starts with no download going: forget those an earlier test left running. */
    static void noDownloads() {
        // Both collections are static, so in one JVM they keep entries from the previous test;
        // clearing both gives isDownloading and the row marks an empty start.
        DownloadService.activeDownloads.clear();
        DownloadService.downloads.clear();
    }

    @Before
    public void serveFirstHymns() throws Exception {
        noDownloads();
        File folder = Files.createTempDirectory("server").toFile();
        server = ServerTest.start(folder);
        // Only hymns 1 to 3 are served; each file is 'I','D','3' followed by the hymn number, so
        // it is four bytes long and different for each hymn.
        for (int n = 1; n <= 3; n++) {
            File mp3 = new File(folder, "media/2009/pistas/" + n + ".mp3");
            mp3.getParentFile().mkdirs();
            Files.write(mp3.toPath(), new byte[]{'I', 'D', '3', (byte) n});
        }
    }

    @After
    public void stopServer() {
        // Cancels downloads before the server stops, so none that is still running outlives the
        // test.
        DownloadService.cancelAll();
        ServerTest.stop(server);
    }

    private void openAdmin() throws Exception {
        activity = HymnPageTest.open(null);
        activity.findViewById(R.id.navigation_library).performClick();
        // The settings screen and then the admin screen appear later; radioGroupLocation is taken
        // as the sign that the admin screen is shown.
        until(() -> activity.findViewById(R.id.settings_downloads_row) != null);
        activity.findViewById(R.id.settings_downloads_row).performClick();
        until(() -> activity.findViewById(R.id.radioGroupLocation) != null);
    }

    private void openSection(int button) throws Exception {
        openAdmin();
        activity.findViewById(button).performClick();
        // Waits for the section fragment and for its list to lay out more than three rows, so that
        // rows 0 to 2, which the tests tap, can be found.
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DownloadsFragment
                && ((DownloadsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).list.getChildCount() > 3);
        section = (DownloadsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static File local(int n) {
        // The path comes from the app's own lookup, so a test checks exactly the file the app
        // reads, writes and deletes.
        return new File(new ResourceRequest("pistas", "2009", n, false, true).findLocalFile().path);
    }

    /** Whether the row at that position is on screen with its downloaded mark. */
    private boolean marked(int position) {
        // Rows are tagged "row:" plus their adapter position, and position 0 holds hymn 1, so
        // marked(1) is about hymn 2; a row that is not on screen counts as unmarked.
        View row = section.list.findViewWithTag("row:" + position);
        return row != null && row.findViewById(R.id.icon_downloaded).getVisibility() == View.VISIBLE;
    }

    /** Taps the positive button of the dialog that shows. */
    static void confirm() throws Exception {
        // The dialog shows only after the click has been handled, so this waits until it is
        // showing before tapping its positive button.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void onDisk(int n) throws Exception {
        local(n).getParentFile().mkdirs();
        // Puts hymn n's file where the app looks for it, as if it had already been downloaded.
        Files.write(local(n).toPath(), new byte[]{'I', 'D', '3'});
    }

    @Test
    public void eachSectionButtonListsItsOwnTypeWithTitleAndMenu() throws Exception {
        openSection(R.id.buttonDownloadPistas2009);
        // The title is "Descargas - ", then the book (Nuevo for 2009, Anterior for 1962), then the
        // type's plural name.
        assertEquals("Descargas - Nuevo - " + AppConstants.pluralTypeNames.get("pistas"), HymnPageTest.title(activity));
        assertTrue(HymnPageTest.title(activity), StartTest.texts(section.list).contains("Pista - Himnario Nuevo"));
        // From a section, the back arrow returns to the admin screen instead of leaving the app;
        // NavigationClickListener sends a shown DownloadsFragment to SettingsClickListener kind 7.
        HymnPageTest.tapArrow(activity);
        until(() -> activity.findViewById(R.id.radioGroupLocation) != null);
        assertFalse(activity.isFinishing());
        openSection(R.id.buttonDownloadCantado1962);
        assertEquals("Descargas - Anterior - " + AppConstants.pluralTypeNames.get("cantado"), HymnPageTest.title(activity));
        shadowOf(activity).clickMenuItem(R.id.popup_mark_all);
        // Marking all selects every hymn of the 1962 cantado section, which is 527 entries.
        assertEquals(527, ((android.util.SparseBooleanArray) section.adapter.selection).size());
    }

    @Test
    public void downloadAllFetchesHymnAfterHymnAndCancelStopsTheRest() throws Exception {
        openSection(R.id.buttonDownloadPistas2009);
        // footer_btn_2 downloads the whole section once the dialog is confirmed; the hymns arrive
        // in order, so once hymn 3 is on disk, hymns 1 and 2 are too.
        activity.findViewById(R.id.footer_btn_2).performClick();
        confirm();
        until(() -> local(3).exists() && marked(2));
        assertTrue(local(1).exists() && local(2).exists() && marked(2));
        // footer_btn_3 cancels the rest of the run, so hymn 20 is never written.
        activity.findViewById(R.id.footer_btn_3).performClick();
        waitFor(() -> !DownloadService.isDownloading());
        assertFalse(local(20).exists());
    }

    @Test
    public void aHymnOnDiskIsMarkedAndTheMenuDeletesTheSection() throws Exception {
        onDisk(2);
        openSection(R.id.buttonDownloadPistas2009);
        assertTrue(marked(1));
        assertFalse(marked(0));
        // Delete all from the section menu, once confirmed, removes hymn 2's file and clears its
        // mark on row 1.
        shadowOf(activity).clickMenuItem(R.id.popup_delete_all);
        confirm();
        until(() -> !marked(1));
        assertFalse(local(2).exists());
    }

    @Test
    public void selectedHymnsAreFetchedAndDeleted() throws Exception {
        openSection(R.id.buttonDownloadPistas2009);
        until(() -> section.list.findViewWithTag("row:0") != null);
        // Tapping rows 0 and 2 selects hymns 1 and 3 and opens the action mode, whose download
        // item fetches only those, so hymn 2 stays absent.
        section.list.findViewWithTag("row:0").performClick();
        section.list.findViewWithTag("row:2").performClick();
        section.actionCallback.onActionItemClicked(section.actionMode, section.actionMode.getMenu().findItem(R.id.action_download_all_selected));
        until(() -> local(1).exists() && local(3).exists() && marked(2));
        assertTrue(local(1).exists() && local(3).exists());
        assertFalse(local(2).exists());

        // Row 0 must be on screen again and the downloads finished before the same rows are
        // selected for deletion.
        section.list.scrollToPosition(0);
        until(() -> !DownloadService.isDownloading() && section.list.findViewWithTag("row:0") != null);
        section.list.findViewWithTag("row:0").performClick();
        section.list.findViewWithTag("row:2").performClick();
        section.actionCallback.onActionItemClicked(section.actionMode, section.actionMode.getMenu().findItem(R.id.action_delete_selected));
        until(() -> !marked(0) && !marked(2));
        assertFalse(local(1).exists() || local(3).exists());
    }

    @Test
    public void theFilterShowsOnlyTheDownloadedHymns() throws Exception {
        onDisk(2);
        openSection(R.id.buttonDownloadPistas2009);
        // footer_btn_4 toggles the filter: the first tap leaves only the one hymn on disk, and the
        // second brings back all 613 hymns of the section.
        activity.findViewById(R.id.footer_btn_4).performClick();
        waitFor(() -> section.adapter.items.size() == 1);
        activity.findViewById(R.id.footer_btn_4).performClick();
        waitFor(() -> section.adapter.items.size() == 613);
    }

    @Test
    public void theFilterActsOnTheHymnsOfItsRows() throws Exception {
        openSection(R.id.buttonDownloadPistas2009);
        // The files appear only after the section is open, and the filter still finds hymns 2, 3
        // and 5, giving three rows.
        for (int n : new int[]{2, 3, 5}) onDisk(n);
        activity.findViewById(R.id.footer_btn_4).performClick();
        until(() -> section.adapter.items.size() == 3 && section.list.findViewWithTag("row:2") != null);
        // In the filtered list, row 1 is hymn 3: deleting it removes hymn 3 and keeps hymn 2, so
        // an action applies to the hymn shown in the row, not to that position in the full list.
        section.list.findViewWithTag("row:1").performClick();
        section.actionCallback.onActionItemClicked(section.actionMode, section.actionMode.getMenu().findItem(R.id.action_delete_selected));
        assertTrue(local(2).exists() && !local(3).exists());
        ServerTest.settle();
        section.list.findViewWithTag("row:1").performClick();
        section.actionCallback.onActionItemClicked(section.actionMode, section.actionMode.getMenu().findItem(R.id.action_download_all_selected));
        waitFor(() -> local(3).exists() && !DownloadService.isDownloading());
        // The row's own menu for the entry starting "3 - " deletes hymn 3 alone, and delete all
        // then removes hymns 2 and 5.
        PlaylistTest.tapMenuOf(section.list, "3 - ", R.id.action_delete);
        assertTrue(local(2).exists() && !local(3).exists());
        shadowOf(activity).clickMenuItem(R.id.popup_delete_all);
        confirm();
        waitFor(() -> !local(2).exists() && !local(5).exists());
    }

    @Test
    public void aStorageCheckedInTheListBecomesTheDownloadPath() throws Exception {
        openAdmin();
        SharedPreferences prefs = activity.getSharedPreferences("titanium", 0);
        RadioGroup group = activity.findViewById(R.id.radioGroupLocation);
        // A stored path that matches none of the listed storages; checking the first entry
        // replaces it with that entry's NamedValue description.
        prefs.edit().putString("pathDescargas", "a removed card").commit();
        group.clearCheck();
        group.getChildAt(0).performClick();
        assertEquals(((NamedValue) group.getChildAt(0).getTag()).description, prefs.getString("pathDescargas", null));
    }

    @Test
    public void cachingNoIsStoredAndAsksForStorageAccessYesTurnsItBack() throws Exception {
        openAdmin();
        SharedPreferences prefs = activity.getSharedPreferences("titanium", 0);
        // Music caching is on by default; "no" stores false and requests READ_MEDIA_AUDIO, and
        // "yes" turns caching back on.
        assertTrue(prefs.getBoolean("PREF-DOWNLOAD-MUSIC-CACHE", false));
        activity.findViewById(R.id.button_caching_no).performClick();
        assertFalse(prefs.getBoolean("PREF-DOWNLOAD-MUSIC-CACHE", true));
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.findViewById(R.id.button_caching_yes).performClick();
        assertTrue(prefs.getBoolean("PREF-DOWNLOAD-MUSIC-CACHE", false));
    }

    @Test
    public void clearingTheCacheThenTheDownloadsDeletesTheirFilesOnceConfirmed() throws Exception {
        onDisk(1);
        openAdmin();
        // Hymn 1 sits at the app's local path, hymn 2 under the cache directory and hymn 3 under
        // the download path.
        File cached = new File(activity.getCacheDir(), "himnario/2009/pistas/2.mp3");
        File saved = new File(StorageUtils.getDownloadPath(activity), "himnario/2009/pistas/3.mp3");
        for (File file : new File[]{cached, saved}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{'I', 'D', '3'});
        }
        activity.findViewById(R.id.buttonClearCache).performClick();
        confirm();
        waitFor(() -> !cached.exists());
        // Clearing the cache also removes hymn 1's local file, while the copy in the download path
        // survives until buttonClearLocation is confirmed.
        assertFalse(local(1).exists());
        assertTrue(saved.exists());
        activity.findViewById(R.id.buttonClearLocation).performClick();
        confirm();
        waitFor(() -> !saved.exists());
    }
}
