/*
 * Exercises sign-in and playlist backup against the local Python server that ServerTest.start
 * launches for each test in a temporary folder. signIn opens the settings tab, taps the library
 * row, lets Host.signIn complete the request with the given user, and waits for the library
 * screen. The server's playlists.json, read through ServerTest.stored, shows what was uploaded.
 * PREF-USER in the app's preferences holds the signed-in user and its playlistId. Tests poll with
 * ServerTest.until because uploads and downloads finish on background threads, and @After signs
 * out and stops the server so nothing carries into the next test.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.HymnPageTest.prefs;
import static mx.cynetia.himnario.ServerTest.stored;
import static mx.cynetia.himnario.ServerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import app.catalog.UserAgentTask;
import app.playlist3.PlaylistStore;
import mx.cynetia.himnario.activity.MainActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in from the settings screen and the playlist backup against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Comma-separated user passed to Host.signIn, holding an id, email, display name and provider.
     * The first test finds these same fields in PREF-USER and on the settings row.
     */
    private static final String ANA = "u1,ana@example.com,Ana,google.com";
    private File folder;
    private Process server;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        server = ServerTest.start(folder);
    }

    @After
    public void signOutAndStopServer() {
        // FirebaseAuth.getInstance returns one process-wide instance, so signing out here keeps
        // this test's user out of the next test.
        FirebaseAuth.getInstance().signOut();
        ServerTest.stop(server);
    }

    /** A fresh app's settings row, the sign-in screen answered with the user, the library shown. */
    private static MainActivity signIn(String user) throws Exception {
        MainActivity activity = HymnPageTest.open(null);
        activity.findViewById(R.id.navigation_library).performClick();
        until(() -> activity.findViewById(R.id.settings_library_row) != null);
        activity.findViewById(R.id.settings_library_row).performClick();
        Host.signIn(activity, user);
        until(() -> activity.findViewById(R.id.libraryScreen) != null);
        return activity;
    }

    private static long playlistId(MainActivity activity) throws Exception {
        // optLong gives 0 when PREF-USER or its playlistId is absent, so 0 means no server
        // playlist id has been stored.
        return new JSONObject(prefs(activity).getString("PREF-USER", "{}")).optLong("playlistId");
    }

    private String serverData() throws Exception {
        JSONObject lists = stored(folder);
        // Entry "1" matches playlistId 1 awaited in the tests. Its data field holds the uploaded
        // playlists as a string, and an empty string stands for nothing uploaded.
        return lists.has("1") ? lists.getJSONObject("1").getString("data") : "";
    }

    @Test
    public void settingsRowSignsInAndShowsTheAccount() throws Exception {
        MainActivity activity = signIn(ANA);
        String shown = ((TextView) activity.findViewById(R.id.settings_username)).getText().toString();
        assertTrue(shown, shown.contains("Ana") && shown.contains("ana@example.com"));
        JSONObject user = new JSONObject(prefs(activity).getString("PREF-USER", "{}"));
        assertEquals("u1", user.getString("userId"));
        assertEquals("google.com", user.getString("userProvider"));
        assertEquals("ana@example.com", user.getString("userEmail"));
    }

    @Test
    public void playlistMadeOnOneFreshAppReachesAnotherSignedInAsTheSameUser() throws Exception {
        MainActivity first = signIn(ANA);
        // Waiting for playlistId 1 means the server has set up this user's backup before the
        // playlist is created.
        until(() -> playlistId(first) == 1);
        long boda = PlaylistStore.savePlaylistName(first, null, "Boda en Cancún");
        PlaylistStore.addSong(first, boda, "cantado", "2009", 2);
        // The upload is recognised by the song number inside the stored JSON text.
        until(() -> serverData().contains("\"number\":2"));

        // Clearing every preference and signing out makes the second activity start with no local
        // playlists, so the playlist can only come from the server.
        prefs(first).edit().clear().commit();
        FirebaseAuth.getInstance().signOut();
        MainActivity second = signIn(ANA);
        until(() -> prefs(second).getString("DB_PLAYLIST", "").contains("Boda en Cancún"));
        // The restored playlist keeps the id it got on the first app, and its first song is still
        // number 2.
        assertEquals(boda, PlaylistStore.loadPlaylists(second).getJSONObject(0).getLong("id"));
        assertEquals(2, PlaylistStore.loadSongs(second, boda).getJSONObject(0).getInt("number"));
    }

    @Test
    public void aCancelledSignInIsNotAskedAgainWhenTheAppComesBack() throws Exception {
        // A controller is kept so the test can replay the lifecycle below; setup brings the
        // activity to resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        until(() -> activity.homeFragment.isResumed());
        activity.findViewById(R.id.navigation_library).performClick();
        until(() -> activity.findViewById(R.id.settings_library_row) != null);
        activity.findViewById(R.id.settings_library_row).performClick();
        Host.signIn(activity, ANA);
        until(() -> activity.findViewById(R.id.libraryScreen) != null);
        FirebaseAuth.getInstance().signOut();
        // After signing out, bringing the activity back to the front makes it ask for sign-in,
        // which appears as an activity started for a result.
        controller.pause().stop().restart().start().resume();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop().restart().start();
        // The cancellation is delivered while the activity is stopped. The resume that follows
        // must not start another sign-in request.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, new Intent());
        controller.resume();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void changeIsPutAfterTheSyncDelay() throws Exception {
        MainActivity activity = signIn(ANA);
        until(() -> playlistId(activity) == 1);
        PlaylistStore.savePlaylistName(activity, null, "Boda");
        // 900 ms of looper time plus 300 ms of real time is still too soon, so the server must not
        // have the playlist yet. The until below then shows that it does arrive.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertFalse(serverData().contains("Boda"));
        until(() -> serverData().contains("Boda"));
        assertTrue(serverData().contains("Boda"));
    }

    @Test
    public void syncButtonShowsTheProgressBarUntilTheBackupIsDone() throws Exception {
        MainActivity activity = signIn(ANA);
        until(() -> playlistId(activity) == 1);
        // Removed so that the value compared at the end is the one written by this sync.
        prefs(activity).edit().remove("PREF-LAST_SYNC_PLAYLISTS").commit();
        CountDownLatch held = new CountDownLatch(1);
        // The task waits on the latch, occupying UserAgentTask.executor until countDown below
        // releases it. Meanwhile the progress bar and the hidden button are checked.
        UserAgentTask.executor.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw InterruptedException, so it is wrapped in an unchecked
                // exception.
                throw new RuntimeException(e);
            }
        });
        activity.findViewById(R.id.buttonSync).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbarSync).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonSync).getVisibility());
        held.countDown();
        until(() -> activity.findViewById(R.id.buttonSync).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbarSync).getVisibility());
        // Once the sync is done, profile_initials shows the same last-sync text that was stored in
        // preferences.
        assertEquals(prefs(activity).getString("PREF-LAST_SYNC_PLAYLISTS", null),
                ((TextView) activity.findViewById(R.id.profile_initials)).getText().toString());
    }

    @Test
    public void signOutGoesHomeSendsNothingMoreAndTheRowAsksToSignInAgain() throws Exception {
        MainActivity activity = signIn(ANA);
        until(() -> playlistId(activity) == 1);
        activity.findViewById(R.id.app_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the home fragment being resumed and the removal of PREF-USER are awaited in one
        // condition.
        until(() -> activity.homeFragment.isResumed() && !prefs(activity).contains("PREF-USER"));
        assertNull(prefs(activity).getString("PREF-USER", null));

        PlaylistStore.savePlaylistName(activity, null, "Boda");
        // Here 2000 ms of looper time passes, more than the 900 ms the delay test waited, and
        // still the new playlist must not reach the server.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertFalse(serverData().contains("Boda"));

        activity.findViewById(R.id.navigation_library).performClick();
        until(() -> activity.findViewById(R.id.settings_library_row) != null);
        activity.findViewById(R.id.settings_library_row).performClick();
        // The row starts the sign-in activity again, recognised by its intent action.
        assertEquals("com.firebase.ui.auth.SIGN_IN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void stoppedServerAndA500LeaveThePlaylistsUnchanged() throws Exception {
        // Port 0 picks a free port. Every request gets status 500, and the length of -1 means the
        // response has no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The real server is killed first, so the first base in the loop points at a closed port
        // and the second at the failing server.
        server.destroy();
        String playlists = "[{\"id\":5,\"name\":\"Boda\"}]";
        try {
            // The array is built once, before the loop changes apiBase, so its first element is
            // still the killed server's base.
            for (String base : new String[]{UserAgentTask.apiBase, "http://127.0.0.1:" + failing.getAddress().getPort()}) {
                UserAgentTask.apiBase = base;
                // Each pass starts from cleared preferences holding one local playlist and signs
                // in again.
                prefs(RuntimeEnvironment.getApplication()).edit().clear().putString("DB_PLAYLIST", playlists).commit();
                FirebaseAuth.getInstance().signOut();
                MainActivity signedIn = signIn(ANA);
                // The last-sync key shows the failed sync has finished. Only then must the local
                // playlists be unchanged and no playlist id be stored.
                until(() -> prefs(signedIn).contains("PREF-LAST_SYNC_PLAYLISTS"));
                assertEquals(playlists, prefs(signedIn).getString("DB_PLAYLIST", null));
                assertEquals(0, playlistId(signedIn));
            }
        } finally {
            // The failing server is stopped even when an assertion throws, and ServerTest.stop in
            // @After restores apiBase.
            failing.stop(0);
        }
    }
}
