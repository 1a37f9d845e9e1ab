/*
 * Tests the playlist screens behind the third navigation item against data seeded straight into
 * SharedPreferences. store writes the DB_PLAYLIST index and one DB_PLAYLIST_SONG- entry per
 * playlist id before the app starts. The tests then drive rows with taps, popup-menu items and
 * simulated drags, and read the same keys back through stored to check what the app wrote.
 * Playback tests check PlaybackController's static current song and the service Robolectric
 * recorded as started. Download tests serve files from a local server started through ServerTest
 * and look for the results on disk through ResourceRequest.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.HymnPageTest.prefs;
import static mx.cynetia.himnario.HymnPageTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.UserAgentTask;
import app.player.HymnCache;
import app.player.PlaybackController;
import app.playlist2.ResourceRequest;
import app.playlist.PlaylistFragment;
import app.playlist.PlaylistFragment2;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.service.ExoPlayerService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The playlists from the third navigation item: the list, a playlist's songs, the picker. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Two entries of type pistas, the backing track, for hymns 1 and 2 of 2009, in that order.
     */
    private static final String SONGS = "[{\"type\":\"pistas\",\"version\":\"2009\",\"number\":1},{\"type\":\"pistas\",\"version\":\"2009\",\"number\":2}]";
    private MainActivity activity;
    /**
     * Only the download tests start a server; the teardown stops it only when it is set.
     */
    private Process server;

    /** Stores playlists (id, name, songs JSON or null) before the app starts. */
    private static void store(Object... playlists) throws Exception {
        // Arguments come in threes, so their count must be a multiple of three. store(5L, "Boda",
        // null, 6L, "Bautismo", null) writes [{"id":5,"name":"Boda"},{"id":6,"name":"Bautismo"}]
        // and no song keys.
        JSONArray list = new JSONArray();
        // Uses the application's preferences, since no activity exists yet, and commits
        // synchronously so the app reads them on start.
        android.content.SharedPreferences.Editor edit = prefs(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < playlists.length; i += 3) {
            list.put(new JSONObject().put("id", playlists[i]).put("name", playlists[i + 1]));
            // A null songs entry writes no key, so that playlist starts with no songs.
            if (playlists[i + 2] != null) edit.putString("DB_PLAYLIST_SONG-" + playlists[i], (String) playlists[i + 2]);
        }
        edit.putString("DB_PLAYLIST", list.toString()).commit();
    }

    /** Starts the app and taps the third navigation item; returns the list once its rows show. */
    private RecyclerView openList() throws Exception {
        activity = HymnPageTest.open(null);
        return thirdItem();
    }

    private RecyclerView thirdItem() throws Exception {
        // The downloads navigation item is the third item, which opens the playlists.
        activity.findViewById(R.id.navigation_downloads).performClick();
        // Waits until the content fragment is the playlist list, its screen is inflated and at
        // least one row is laid out; Favoritos always gives that row.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PlaylistFragment
                && activity.findViewById(R.id.playlistsScreen) != null
                && ((RecyclerView) activity.findViewById(R.id.playlistRecycler)).getChildCount() > 0);
        return activity.findViewById(R.id.playlistRecycler);
    }

    /** Opens the list, then the named playlist; returns its songs once they show. */
    private RecyclerView openPlaylist(String name) throws Exception {
        return openPlaylist(openList(), name);
    }

    private RecyclerView openPlaylist(RecyclerView list, String name) throws Exception {
        tapRowOf(list, name);
        // The playlist's songs screen counts as open only once at least one song row shows, so the
        // playlist must have songs.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PlaylistFragment2
                && ((RecyclerView) activity.findViewById(R.id.main_listview)).getChildCount() > 0);
        return activity.findViewById(R.id.main_listview);
    }

    private String stored(String key) {
        // A missing key reads as "[]", so it parses as an empty JSON array.
        return prefs(activity).getString(key, "[]");
    }

    @After
    public void stopThePlayerAndTheServer() {
        if (server != null) ServerTest.stop(server);
        // Only the static player fields that opening a playlist sets are cleared here.
        PlaybackController.serviceStarting = false;
        PlaybackController.currentSong = null;
        PlayerFragment.controller = null;
    }

    @Test
    public void thirdItemListsFavouritesAndTheAddButtonCreatesAPlaylist() throws Exception {
        RecyclerView list = openList();
        assertTrue(activity.navigation.getMenu().getItem(2).isChecked());
        // With no stored playlists, Favoritos is the only row.
        assertEquals("Favoritos", StartTest.texts(list).trim());
        activity.findViewById(R.id.addButton).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.nameText)).setText("Boda");
        rename.findViewById(R.id.al_button_accept).performClick();
        // The index holds only user playlists: the new playlist is entry 0, with no entry for
        // Favoritos.
        assertEquals("Boda", new JSONArray(stored("DB_PLAYLIST")).getJSONObject(0).getString("name"));
        waitFor(() -> StartTest.texts(list).contains("Boda"));
        // Accepting a valid name closes the dialog.
        assertFalse(rename.isShowing());
    }

    @Test
    public void anEmptyOrRepeatedNameIsRefused() throws Exception {
        store(5L, "Boda", null);
        openList();
        activity.findViewById(R.id.addButton).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // Accepting an empty name leaves the dialog open.
        rename.findViewById(R.id.al_button_accept).performClick();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.nameText)).setText("boda");
        rename.findViewById(R.id.al_button_accept).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(StartTest.texts(error.getWindow().getDecorView()).contains("Ya existe un playlist con ese nombre."));
        error.dismiss();
        // Neither refusal adds an entry.
        assertEquals(1, new JSONArray(stored("DB_PLAYLIST")).length());
    }

    @Test
    public void rowMenuRenamesAPlaylist() throws Exception {
        store(5L, "Boda", null);
        RecyclerView list = openList();
        tapMenuOf(list, "Boda", R.id.menu_item_edit);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.nameText);
        assertEquals("Boda", name.getText().toString());
        name.setText("Bautismo");
        rename.findViewById(R.id.al_button_accept).performClick();
        // The exact string also shows that the id stays 5 and no other field is added.
        assertEquals("[{\"id\":5,\"name\":\"Bautismo\"}]", stored("DB_PLAYLIST"));
    }

    @Test
    public void rowMenuDeletesAPlaylistOnceConfirmed() throws Exception {
        store(5L, "Boda", null, 6L, "Bautismo", null);
        RecyclerView list = openList();
        tapMenuOf(list, "Boda", R.id.menu_remove);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !StartTest.texts(list).contains("Boda"));
        assertEquals("[{\"id\":6,\"name\":\"Bautismo\"}]", stored("DB_PLAYLIST"));
    }

    @Test
    public void draggingARowReordersThePlaylists() throws Exception {
        store(5L, "Boda", null, 6L, "Bautismo", null);
        RecyclerView list = openList();
        // Row 0 is Favoritos, so row 2 is Bautismo and row 1 is Boda; dragging 2 onto 1 puts
        // Bautismo first in the stored index.
        drag(list, 2, 1);
        assertEquals("Bautismo", new JSONArray(stored("DB_PLAYLIST")).getJSONObject(0).getString("name"));
        assertEquals("Boda", new JSONArray(stored("DB_PLAYLIST")).getJSONObject(1).getString("name"));
    }

    @Test
    public void aRowReusedFromFavouritesDropsItsIcon() throws Exception {
        // Sixty slots make 20 playlists with ids 10, 13, 16 and so on and names "Lista 0" to
        // "Lista 19"; each third slot stays null, so none has songs.
        Object[] playlists = new Object[60];
        for (int i = 0; i < 60; i += 3) {
            playlists[i] = 10L + i;
            playlists[i + 1] = "Lista " + i / 3;
        }
        store(playlists);
        RecyclerView list = openList();
        // Scrolling 1000 pixels pushes Favoritos off screen, so its row view is reused for a user
        // playlist.
        for (int i = 0; i < 10; i++) list.scrollBy(0, 100);
        ServerTest.settle();
        assertFalse(StartTest.texts(list).contains("Favoritos"));
        for (int i = 0; i < list.getChildCount(); i++) {
            // No visible row may keep the song_sync image, including the one reused from
            // Favoritos.
            assertEquals(null, ((ImageView) list.getChildAt(i).findViewById(R.id.song_sync)).getDrawable());
        }
    }

    @Test
    public void hymnPageMenuAddsTheHymnThroughThePickerAndKeepsItsToolbar() throws Exception {
        store(5L, "Boda", null);
        activity = HymnPageTest.open("himnario://hymn/2009/3");
        HymnPageTest.waitForTitle(activity, "Himno # 3 - Nuevo");
        // The menu item adds the sung track, as the stored type "cantado" shows.
        shadowOf(activity).clickMenuItem(R.id.action_add_cantado);
        PlaylistFragment[] picker = new PlaylistFragment[1];
        // The picker is the playlist list fragment shown under the tag "dialog"; a single-element
        // array carries it out of the lambda.
        waitFor(() -> (picker[0] = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")) != null
                && picker[0].isResumed() && picker[0].recyclerView.getChildCount() > 0);
        // Showing the picker leaves the hymn page's title in place.
        assertEquals("Himno # 3 - Nuevo", HymnPageTest.title(activity));
        tapRowOf(picker[0].recyclerView, "Boda");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        assertEquals("[{\"type\":\"cantado\",\"version\":\"2009\",\"number\":3}]", stored("DB_PLAYLIST_SONG-5"));
        assertEquals("Himno # 3 agregado a Boda", ShadowToast.getTextOfLatestToast());
        assertEquals("Himno # 3 - Nuevo", HymnPageTest.title(activity));
        // Exactly one navigation bar remains in the window after the picker closes.
        assertEquals(1, HymnPageTest.count(activity.getWindow().getDecorView(), R.id.navigation));
    }

    @Test
    public void eachPlaylistScreenKeepsTheTitleItsFragmentSets() throws Exception {
        store(5L, "Boda", SONGS);
        RecyclerView list = openList();
        assertEquals("Playlists", HymnPageTest.title(activity));
        openPlaylist(list, "Boda");
        assertEquals("Boda", HymnPageTest.title(activity));
    }

    @Test
    public void thirdItemAndTheToolbarArrowReturnFromAPlaylistToTheList() throws Exception {
        store(5L, "Boda", SONGS);
        // Favoritos stores its songs under id 1.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("DB_PLAYLIST_SONG-1", SONGS).commit();
        openPlaylist("Boda");
        // Tapping the third item while inside a playlist returns to the list, from which Favoritos
        // is opened.
        openPlaylist(thirdItem(), "Favoritos");
        assertEquals("Favoritos", HymnPageTest.title(activity));
        HymnPageTest.tapArrow(activity);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PlaylistFragment
                && activity.findViewById(R.id.playlistsScreen) != null);
        // The arrow goes back to the list without finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAFavouriteStartsThePlayerWithItSung() throws Exception {
        // These favourite entries carry no type.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("DB_PLAYLIST_SONG-1", "[{\"version\":\"2009\",\"number\":1},{\"version\":\"2009\",\"number\":2}]").commit();
        tapRowOf(openPlaylist("Favoritos"), "# 2 -");
        waitFor(() -> PlaybackController.currentSong != null);
        // A favourite without a type plays as the sung track.
        assertEquals("cantado 2009 2", PlaybackController.currentSong.type + " " + PlaybackController.currentSong.version + " " + PlaybackController.currentSong.number);
        // Checks that the tap asked for ExoPlayerService to be started.
        assertEquals(ExoPlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shufflePlayStartsThePlayerWithASongOfThePlaylist() throws Exception {
        store(5L, "Boda", SONGS);
        openPlaylist("Boda");
        // This button plays the playlist shuffled.
        activity.findViewById(R.id.button_add).performClick();
        waitFor(() -> PlaybackController.currentSong != null);
        assertTrue(com.bumptech.glide.d_2.getShuffle(activity));
        assertEquals("pistas", PlaybackController.currentSong.type);
        // The controller's playlist is the opened playlist, id 5.
        assertEquals(5L, (long) PlayerFragment.controller.playlist.playlistId);
        assertEquals(ExoPlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void draggingASongReordersThePlaylist() throws Exception {
        store(5L, "Boda", SONGS);
        RecyclerView songs = openPlaylist("Boda");
        // Dragging row 1 (hymn 2) onto row 0 stores hymn 2 first.
        drag(songs, 1, 0);
        assertEquals(2, new JSONArray(stored("DB_PLAYLIST_SONG-5")).getJSONObject(0).getInt("number"));
        assertEquals(1, new JSONArray(stored("DB_PLAYLIST_SONG-5")).getJSONObject(1).getInt("number"));
        // Hymn 1, now second, is removed through its row menu, leaving only hymn 2.
        tapMenuOf(songs, "# 1 -", R.id.menu_song_remove);
        assertEquals("[{\"type\":\"pistas\",\"version\":\"2009\",\"number\":2}]", stored("DB_PLAYLIST_SONG-5"));
    }

    @Test
    public void playingTheBackingTrackFromTheSongMenuKeepsThePlaylistsTypes() throws Exception {
        String sung = SONGS.replace("pistas", "cantado");
        store(5L, "Boda", sung);
        RecyclerView songs = openPlaylist("Boda");
        // The menu item plays the backing track of a playlist whose entries are sung.
        tapMenuOf(songs, "# 1 -", R.id.menu_song_play_instrumental);
        waitFor(() -> PlaybackController.currentSong != null);
        assertEquals("pistas", PlaybackController.currentSong.type);
        drag(songs, 1, 0);
        // After the drag the stored first entry is the original sung hymn 2, so playing the
        // backing track rewrote no stored type.
        assertEquals(new JSONArray(sung).getJSONObject(1).toString(), new JSONArray(stored("DB_PLAYLIST_SONG-5")).getJSONObject(0).toString());
    }

    @Test
    public void songMenuRemovesTheSong() throws Exception {
        store(5L, "Boda", SONGS);
        RecyclerView songs = openPlaylist("Boda");
        tapMenuOf(songs, "# 1 -", R.id.menu_song_remove);
        assertEquals("[{\"type\":\"pistas\",\"version\":\"2009\",\"number\":2}]", stored("DB_PLAYLIST_SONG-5"));
        waitFor(() -> !StartTest.texts(activity.findViewById(R.id.main_listview)).contains("# 1 -"));
    }

    @Test
    public void downloadAllFetchesTheFirstSongAndCancelStopsTheRest() throws Exception {
        BookSectionTest.noDownloads();
        File folder = Files.createTempDirectory("server").toFile();
        server = ServerTest.start(folder);
        JSONArray songs = new JSONArray();
        for (int n = 1; n <= 3; n++) {
            songs.put(new JSONObject().put("type", "cantado").put("version", "2009").put("number", n));
            // Each file goes under "media" at the path of the URL HymnCache builds, with the
            // mediaBase prefix removed, so the local server answers the app's request.
            File served = new File(folder, "media" + HymnCache.buildMediaUrl("cantado", "2009", n, null, false).substring(UserAgentTask.mediaBase.length()));
            served.getParentFile().mkdirs();
            // Each file differs in its last byte, so the downloaded copy proves which hymn was
            // fetched.
            Files.write(served.toPath(), new byte[]{'I', 'D', '3', (byte) n});
        }
        store(5L, "Boda", songs.toString());
        RecyclerView list = openPlaylist("Boda");
        activity.findViewById(R.id.button_play).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until hymn 1's file exists on disk, then compares its bytes with the served file.
        ServerTest.until(() -> local(1).found);
        assertArrayEquals(new byte[]{'I', 'D', '3', 1}, Files.readAllBytes(new File(local(1).path).toPath()));
        waitFor(DownloadService::isDownloading);
        // The first song row shows the downloaded icon while the rest are still running.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon_downloaded).getVisibility());
        View cancel = activity.findViewById(R.id.button_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        waitFor(() -> cancel.getVisibility() != View.VISIBLE);
        ServerTest.settle();
        // After cancel, neither hymn 2 nor hymn 3 is on disk and the service has stopped.
        assertFalse(local(2).found || local(3).found || DownloadService.isDownloading());
    }

    @Test
    public void aFailedSongBringsBackTheButtonToTryAgain() throws Exception {
        BookSectionTest.noDownloads();
        // The server serves an empty folder, so every song fails.
        server = ServerTest.start(Files.createTempDirectory("server").toFile());
        store(5L, "Boda", SONGS);
        openPlaylist("Boda");
        View play = activity.findViewById(R.id.button_play), cancel = activity.findViewById(R.id.button_cancel);
        play.performClick();
        BookSectionTest.confirm();
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        // The cancel button must first appear and then give way to the play button again.
        waitFor(() -> play.getVisibility() == View.VISIBLE && cancel.getVisibility() == View.GONE);
    }

    private static app.lookup.LookupResult local(int number) {
        return new ResourceRequest("cantado", "2009", number, false, true).findLocalFile(true);
    }

    /** Taps the row showing text: a row's ripple hands the tap to its child. */
    private static void tapRowOf(RecyclerView list, String text) {
        // Every row whose text contains the string is tapped, not just the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartTest.texts(list.getChildAt(i)).contains(text)) ((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
        }
    }

    /** Drags row from by its handle onto row to. */
    private static void drag(RecyclerView list, int from, int to) throws Exception {
        View handle = list.getChildAt(from).findViewById(R.id.drag_handle);
        Rect at = new Rect();
        // The handle's rectangle is moved into the list's coordinates, so the touch lands on its
        // centre.
        handle.getDrawingRect(at);
        list.offsetDescendantRectToMyCoords(handle, at);
        float x = at.exactCenterX(), y = at.exactCenterY();
        // Ten moves cover 1.3 times the distance between the two rows' tops: rows 100 pixels apart
        // moving up give a step of -13 and an end 130 pixels above the start, past the target row.
        float step = (list.getChildAt(to).getTop() - list.getChildAt(from).getTop()) * 1.3f / 10f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            // The condition is already true; the call is used only for the processing waitFor does
            // before it checks.
            waitFor(() -> true);
        }
        // The release comes at the last move's point, so the drop lands where the drag ended.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        waitFor(() -> true);
    }

    /** Taps the menu button of the row showing text, then the popup menu's item. */
    static void tapMenuOf(RecyclerView list, String text, int item) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartTest.texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).findViewById(R.id.button_row_menu).performClick();
        }
        waitFor(() -> true);
        // Reads WindowManagerGlobal's private list of root views by reflection, to reach the popup
        // window the menu button opened.
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> roots = (List<View>) views.get(global);
        // The last root is the most recently added window, taken here as the popup menu.
        ListView menu = findList(roots.get(roots.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by menu id, not by title or position.
            if (((MenuItemImpl) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
        }
        waitFor(() -> true);
    }

    private static ListView findList(View view) {
        // Depth-first search in child order: returns the first ListView found, or null when the
        // tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
