/*
 * Runs the app's server and media work against a local Python server started for each test in a
 * temporary folder, then checks what the app shows and what the server writes there. Other tests
 * share start and stop. start reads the server's first output line and points UserAgentTask's API
 * and media bases at it. stop kills the process, resets static state and restores the fixed bases.
 * until and settle pump the main looper and Host.run in a loop so that background replies reach
 * the UI. The edit tests go through edit, and the media tests place files at the media URL with
 * serve.
 */
package mx.cynetia.himnario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;

import app.catalog.UserAgentTask;
import app.player.HymnCache;
import app.velmeza.pager.HymnPagerAdapter;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.ExoPlayerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's backend and media jobs against the stand-in server (stubs/server), one per route. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private Process server;
    private File folder;
    /**
     * Set in edit from the activity's titanium preferences and read by the edit assertions.
     */
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // A new folder for each test keeps one test's playlists and corrections out of the next.
        folder = Files.createTempDirectory("server").toFile();
        server = start(folder);
    }

    /** Starts the stand-in server on a free port with its data in folder and points the app at it. */
    static Process start(File folder) throws Exception {
        // Port 0 lets the server pick a free port. Stderr is discarded, so only stdout is read,
        // and its first line is expected to carry the base URL.
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", "0", folder.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Everything from the first occurrence of http onward becomes the base, so any text the
        // server prints before the URL is dropped. With no http in the line, indexOf gives -1 and
        // substring throws. API and media calls both go to this one server.
        UserAgentTask.apiBase = UserAgentTask.mediaBase = line.substring(line.indexOf("http"));
        return server;
    }

    @After
    public void stopServer() throws Exception {
        // Playback is stopped first, while the server process is still running.
        PlaybackTest.stop();
        stop(server);
    }

    static void stop(Process server) {
        server.destroy();
        // These are static fields that outlive the test unless they are reset here.
        HymnPagerAdapter.mediaType = null;
        // Pages cached with an edit would outlive the preferences that held it.
        HymnCache.pageCache.clear();
        // The fixed bases are restored so later tests that never start a server do not point at
        // this closed port.
        UserAgentTask.apiBase = "https://api.app.example";
        UserAgentTask.mediaBase = "https://media.songbook.example";
    }

    /** Runs the main looper and the host's part until done holds, for at most 20 s of real time. */
    static void until(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that is already true returns without
        // any pumping. After 20 s the loop simply ends without throwing, and the caller's next
        // assertion reports the state.
        for (long end = System.currentTimeMillis() + 20_000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            // Each round sleeps 10 ms of real time so background threads can progress, then
            // advances the main looper by 50 ms of its clock.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Host.run();
        }
    }

    /** Runs the main looper and the host's part for half a second of looper time. */
    static void settle() throws Exception {
        int[] steps = {0};
        // The condition counts its own calls and turns true on the 11th. So ten rounds of 50 ms
        // run, which is 500 ms of looper time, unless the 20 s real-time limit ends the loop
        // first.
        until(() -> ++steps[0] > 10);
    }

    /** The server's playlists.json, or {} before the first upload. */
    static JSONObject stored(File folder) throws Exception {
        File file = new File(folder, "playlists.json");
        // A missing file is read as an empty object, so callers can probe keys before any upload.
        return new JSONObject(file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}");
    }

    /** The hymn page's menu item "edit" on 2009/3, once the editor shows. */
    private MainActivity edit() throws Exception {
        // The deep link opens hymn 3 of the 2009 book, and its title is awaited before the edit
        // item is clicked.
        MainActivity activity = HymnPageTest.open("himnario://hymn/2009/3");
        prefs = activity.getSharedPreferences("titanium", 0);
        HymnPageTest.waitForTitle(activity, "Himno # 3 - Nuevo");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        until(() -> activity.findViewById(R.id.fragmentRootHymn) != null);
        return activity;
    }

    private static void confirm(MainActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        BookSectionTest.confirm();
    }

    private static String pageText(MainActivity activity) throws Exception {
        // The editor replaces the hymn page, so this waits for the page to be shown again before
        // reading its text view.
        until(() -> HymnPageTest.shown(activity) != null);
        return ((TextView) HymnPageTest.page(activity).findViewById(R.id.hymn_text)).getText().toString();
    }

    @Test
    public void savedEditIsShownAndStoredByTheServer() throws Exception {
        MainActivity activity = edit();
        EditText text = activity.findViewById(R.id.fragmentRootHymn).findViewById(R.id.content);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Del manantial de la sierra"));
        // getTextSize returns pixels, and dividing by scaledDensity turns them back into sp. So 18
        // sp matches at any test density, within half a unit.
        assertEquals(18, text.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.5f);
        assertEquals("Himno # 3 - Nuevo", HymnPageTest.title(activity));
        text.setText("Brilla la luz");
        confirm(activity, R.id.button_edit_save);
        // The saved text reaches the page asynchronously, so the test polls for it before
        // asserting.
        until(() -> pageText(activity).equals("Brilla la luz"));
        assertEquals("Brilla la luz", pageText(activity));
        // The edit is also kept locally under HymnCache.editedKey for book 2009, number 3.
        assertEquals("Brilla la luz", prefs.getString(HymnCache.editedKey("2009", 3), null));
        File file = new File(folder, "corrections.txt");
        // Waiting for a trailing newline means the whole JSON line has been written before it is
        // parsed.
        until(() -> file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).endsWith("\n"));
        JSONObject got = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("Brilla la luz", got.getString("text"));
        assertEquals(3, got.getInt("number"));
    }

    @Test
    public void discardRestoresTheBookTextAndBackReturnsToThePage() throws Exception {
        // An edit is stored before the editor opens, so discard has an entry to remove and the
        // book text to bring back.
        HymnCache.saveEditedHymn(RuntimeEnvironment.getApplication(), 3, "2009", "Brilla la luz");
        MainActivity activity = edit();
        confirm(activity, R.id.button_edit_discard);
        until(() -> pageText(activity).startsWith("Del manantial"));
        assertTrue(pageText(activity).startsWith("Del manantial"));
        assertEquals(null, prefs.getString(HymnCache.editedKey("2009", 3), null));

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        until(() -> activity.findViewById(R.id.fragmentRootHymn) != null);
        // With no stored edit left, the discard button is hidden, and back returns to the
        // unchanged page.
        assertEquals(View.GONE, activity.findViewById(R.id.button_edit_discard).getVisibility());
        activity.findViewById(R.id.button_edit_back).performClick();
        until(() -> HymnPageTest.shown(activity) != null);
        assertTrue(pageText(activity).startsWith("Del manantial"));
    }

    /** The sung track of 2009 hymn number served by the media host. */
    private void serve(int number, byte[] mp3) throws Exception {
        // The file's path is the media URL with the media base removed, placed under the folder's
        // media directory. The server can then answer at exactly the URL the app will request.
        String url = HymnCache.buildMediaUrl("cantado", "2009", number, 0, false);
        File served = new File(folder, "media" + url.substring(UserAgentTask.mediaBase.length()));
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), mp3);
    }

    @Test
    public void aHymnNotDownloadedStreamsWithItsLength() throws Exception {
        PlaybackTest.fresh();
        MainActivity activity = PlaybackTest.open(1);
        // The file is served after the page opens but before play starts, so the app has to stream
        // it. Twenty seconds of silence sets the length the slider must reach.
        serve(1, PlaybackTest.silence(20));
        PlaybackTest.play(activity, 1);
        Slider slider = activity.findViewById(R.id.seekbar_large);
        until(() -> slider.getValueTo() > 1);
        // The slider's maximum is in milliseconds, so dividing by 1000 gives seconds, matched to
        // 20 within half a second.
        assertEquals(20, slider.getValueTo() / 1000, 0.5);
        assertEquals(1, ExoPlayerService.notificationId);
    }

    @Test
    public void aHymnTheMediaHostLacksShowsTheErrorAndHidesThePlayer() throws Exception {
        PlaybackTest.fresh();
        MainActivity activity = PlaybackTest.open(1);
        // No file was served for this hymn, so playing it ends with the error dialog while the
        // player container is hidden.
        HymnPageTest.page(activity).findViewById(R.id.fab_play_cantado).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && activity.findViewById(R.id.player_full_container).getVisibility() == View.GONE);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(StartTest.texts(error.getWindow().getDecorView()).contains("Ocurrió un error al intentar reproducir el himno."));
        assertEquals(View.GONE, activity.findViewById(R.id.player_full_container).getVisibility());
        // The error dialog is dismissed before the test ends.
        error.dismiss();
    }
}
