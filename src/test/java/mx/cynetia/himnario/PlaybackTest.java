/*
 * Drives playback end to end under Robolectric, from a hymn page's play button through the
 * player's views. Each test opens a hymn page and writes short silent MP3 files to the path the
 * app itself resolves for the sung 2009 track. It taps play, then polls the static state of
 * PlaybackController and ExoPlayerService with until until the expected hymn plays. That state is
 * static and shared by every test, so fresh resets it before each test and stop tears the service
 * down after each. The notification, media-button and phone-call paths are driven by sending their
 * intents straight to the app's receivers.
 */
package mx.cynetia.himnario;

import static mx.cynetia.himnario.HymnPageTest.prefs;
import static mx.cynetia.himnario.HymnPageTest.waitFor;
import static mx.cynetia.himnario.ServerTest.settle;
import static mx.cynetia.himnario.ServerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import app.player.PlaybackController;
import app.playlist.HymnListFragment;
import app.playlist.PlaylistSheetFragment;
import app.playlist2.ResourceRequest;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.broadcast.NotificationBroadcast;
import mx.cynetia.himnario.broadcast.PhoneCallReceiver;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.service.ExoPlayerService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playback from a hymn page's play button through the player's views, on short silent MP3 files
 * the tests write where the app keeps downloaded hymns.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Assigned at the start of each test; shown and tap read it, so they only work once a test has
     * set it.
     */
    private MainActivity activity;

    /** Silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono, 1152 samples each) for the given seconds. */
    static byte[] silence(int seconds) {
        // Whole frames only, by integer division in this order: for 3 seconds, 3 * 44100 = 132300,
        // / 1152 = 114 frames, * 104 = 11856 bytes. 104 bytes is the Layer III frame length at 32
        // kbit/s and 44.1 kHz without padding. Zero seconds gives an empty array.
        byte[] mp3 = new byte[seconds * 44100 / 1152 * 104];
        // The length is a multiple of 104, so at + 3 always stays in range; only the four header
        // bytes of each frame are set and the rest stay zero.
        for (int at = 0; at < mp3.length; at += 104) {
            mp3[at] = (byte) 0xff;
            mp3[at + 1] = (byte) 0xfb;
            mp3[at + 2] = 0x10;
            mp3[at + 3] = (byte) 0xc0;
        }
        return mp3;
    }

    /** Stores the hymn's sung track of 2009 as downloaded. */
    static void download(int number, int seconds) throws Exception {
        // The path comes from the app's own ResourceRequest lookup, so the file lands exactly
        // where playback will look for this hymn's track.
        File file = new File(new ResourceRequest("cantado", "2009", number, false, false).findLocalFile().path);
        // The downloads folder may not exist yet in a fresh sandbox; mkdirs' result is ignored, so
        // a folder that already exists is fine.
        file.getParentFile().mkdirs();
        // Overwrites any file already there, so a test can replace a track's length.
        Files.write(file.toPath(), silence(seconds));
    }

    static boolean playing(int number) {
        // All three must hold: a current song, with this number, and the service reporting
        // playback; a paused or still-loading song counts as not playing.
        return PlaybackController.currentSong != null && PlaybackController.currentSong.number == number && ExoPlayerService.isPlaying();
    }

    static MainActivity open(int number) throws Exception {
        // Opens through the app's hymn deep link and waits for the page's title, so the page's
        // views exist when the caller looks them up.
        MainActivity activity = HymnPageTest.open("himnario://hymn/2009/" + number);
        HymnPageTest.waitForTitle(activity, "Himno # " + number + " - Nuevo");
        return activity;
    }

    /** Taps the shown hymn page's play button for the sung track. */
    static void play(MainActivity activity, int number) throws Exception {
        HymnPageTest.page(activity).findViewById(R.id.fab_play_cantado).performClick();
        // Asserted after the wait as well, so the test fails here if the wait ends without this
        // hymn playing.
        until(() -> playing(number));
        assertTrue(playing(number));
    }

    private String shown(int id) {
        // The id must name a TextView; any other view throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) throws Exception {
        activity.findViewById(id).performClick();
        // settle lets the work the click posts run before the caller asserts on its result.
        settle();
    }

    /**
     * The player's state is static, one per process, and the tests share one: start each test as
     * a new process does, whatever earlier tests left (a play tapped where no Host ran).
     */
    @Before
    public void newProcess() {
        fresh();
    }

    static void fresh() {
        // Every flag goes back to false so that nothing a previous test left behind, such as a
        // pending play or a requested stop, steers this one.
        PlaybackController.serviceStarting = PlaybackController.serviceBound = PlaybackController.stopRequested = false;
        PlaybackController.paused = PlaybackController.playPending = PlaybackController.loadingSong = PlaybackController.manualState = false;
        PlaybackController.currentSong = null;
        // With no controller, stop after the test returns at once, which is what a test that never
        // played needs.
        PlayerFragment.controller = null;
        // Set back to 2, the value each test starts from.
        PlayerFragment.playerMode = 2;
    }

    /** Stops as the stop button does, so that no service, player or song is left for the next test. */
    @After
    public void stopPlaying() throws Exception {
        stop();
    }

    static void stop() throws Exception {
        PlaybackController controller = PlayerFragment.controller;
        // No controller means nothing was played, so there is nothing to tear down.
        if (controller == null) return;
        controller.stopPlayback(null);
        // Clearing the playlist, index and current song keeps the next test from inheriting a
        // queue position.
        controller.playlist = null;
        controller.currentIndex = null;
        PlaybackController.currentSong = null;
        // Waits for the player to be released and the binding dropped, so the next test's fresh
        // does not overlap a service that is still bound.
        until(() -> ExoPlayerService.player == null && !PlaybackController.serviceBound);
    }

    @Test
    public void aTrackThatEndsGoesOnToTheNextHymn() throws Exception {
        activity = open(1);
        // Hymn 1 lasts 3 seconds so it ends within the wait; hymn 2 lasts 60 so it is still
        // playing when checked.
        download(1, 3);
        download(2, 60);
        play(activity, 1);
        until(() -> playing(2));
        assertTrue(playing(2));
        assertEquals("2", shown(R.id.txtSongNumberLarge));
    }

    @Test
    public void withoutContinuousPlayTheEndedTrackStaysAndPlayRestartsIt() throws Exception {
        activity = open(1);
        download(1, 3);
        download(2, 60);
        // commit writes synchronously, so continuous play is off before the play button is tapped.
        prefs(activity).edit().putBoolean("PREF-PLAY-CONT", false).commit();
        play(activity, 1);
        // playPending turning true, with nothing playing, marks the ended track held instead of
        // moving on.
        until(() -> PlaybackController.playPending);
        assertFalse(ExoPlayerService.isPlaying());
        // Play/pause then restarts hymn 1 rather than going on to hymn 2, as the number on the
        // large player shows.
        tap(R.id.btnPlayPause);
        until(() -> playing(1));
        assertTrue(playing(1));
        assertEquals("1", shown(R.id.txtSongNumberLarge));
    }

    @Test
    public void theSliderSpansTheTrackTheTimeLeftCountsDownAndDraggingSeeksForward() throws Exception {
        activity = open(1);
        download(1, 40);
        play(activity, 1);
        Slider slider = activity.findViewById(R.id.seekbar_large);
        // Slider values are milliseconds, as the comparison of getDuration() / 1000 with shown
        // seconds confirms, so over 1000 means past the first second.
        until(() -> slider.getValue() > 1000);
        // The slider's end equals the track's duration, within 1 ms.
        assertEquals(ExoPlayerService.getDuration(), slider.getValueTo(), 1);
        int left = seconds(shown(R.id.txtPlayerRemain));
        until(() -> seconds(shown(R.id.txtPlayerRemain)) < left);
        assertTrue(seconds(shown(R.id.txtPlayerRemain)) < left);
        // Elapsed plus remaining must equal the whole track to within a second: for the 40-second
        // file, 0:05 elapsed and -0:35 remaining give 40.
        assertEquals(ExoPlayerService.getDuration() / 1000, seconds(shown(R.id.txtPlayerElapsed)) + seconds(shown(R.id.txtPlayerRemain)), 1);

        drag(slider, 0.9f);
        // 0.9 of the track is targeted and 0.85 accepted, leaving slack for padding and rounding:
        // for 40 seconds the position must pass 34 seconds.
        assertTrue(ExoPlayerService.getPosition() > 0.85 * ExoPlayerService.getDuration());
    }

    private static int seconds(String time) {
        // The minus on the remaining time is stripped first, so "-0:35" gives 35; text without a
        // colon throws.
        String[] parts = time.replace("-", "").split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** A finger pressing the slider and letting go at that fraction of its track. */
    private static void drag(Slider slider, float fraction) {
        long down = SystemClock.uptimeMillis();
        // Assumes the slider is laid out: x is its side padding plus the fraction of its track
        // width, so 0.9 of a 200-pixel track lands 180 pixels past the padding.
        float x = slider.getTrackSidePadding() + fraction * slider.getTrackWidth();
        float y = slider.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one down time and one event time and the same point, so the
            // slider sees a press and release at that spot.
            slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, action, x, y, 0));
        }
    }

    @Test
    public void nextWithShuffleAndRepeatOnePlaysOnAndTurnsRepeatToAll() throws Exception {
        activity = open(1);
        prefs(activity).edit().putBoolean("PREF-SHUFFLE", true).putString("PREF-REPEAT", "ONE").commit();
        download(1, 60);
        play(activity, 1);
        // order holds zero-based indices, with the playing hymn 1 at 0 once shuffled, so entry 1
        // plus one is the number of the hymn Next will play; its file is written only now, because
        // the order exists only after play.
        int next = PlayerFragment.controller.playHistory.order.get(1) + 1;
        download(next, 60);
        tap(R.id.btnNext);
        until(() -> playing(next));
        assertTrue(playing(next));
        // Next under repeat ONE switches repeat to ON, on the button's tag and in the stored
        // setting alike.
        assertEquals("ON", activity.findViewById(R.id.btnRepeat).getTag());
        assertEquals("ON", com.bumptech.glide.d_2.getRepeatMode(activity));
    }

    @Test
    public void theThirdSongOfTheQueueThenNextPlaysTheFourth() throws Exception {
        activity = open(1);
        for (int number = 1; number <= 4; number++) download(number, 60);
        play(activity, 1);
        tap(R.id.btnPlayerOptions);
        // The sheet is found by the tag it is shown under.
        PlaylistSheetFragment sheet = (PlaylistSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("PlayerQueueBottomSheet");
        RecyclerView queue = sheet.recyclerView;
        // Waits until more than five queue rows are laid out, so the row for hymn 3 is among the
        // children.
        until(() -> queue.getChildCount() > 5);
        for (int i = 0; i < queue.getChildCount(); i++) {
            // A queue row's ripple layout hands its click listener to its child.
            ViewGroup row = (ViewGroup) queue.getChildAt(i);
            // Every visible row whose text contains "3 - " is clicked, since the loop does not
            // stop at the first match.
            if (StartTest.texts(row).contains("3 - ")) row.getChildAt(0).performClick();
        }
        until(() -> playing(3));
        // Next after the tapped hymn 3 plays 4, so the queue position follows the tapped row and
        // not the hymn first played.
        tap(R.id.btnNext);
        until(() -> playing(4));
        assertTrue(playing(4));
    }

    @Test
    public void aHymnListRowsPlayButtonPlaysThatHymn() throws Exception {
        activity = HymnPageTest.open(null);
        download(2, 60);
        // A one-element array lets the polling lambda hand back the list it found.
        RecyclerView[] list = new RecyclerView[1];
        until(() -> {
            for (Fragment page : activity.homeFragment.getChildFragmentManager().getFragments()) {
                // Each poll keeps the last resumed HymnListFragment, so a page that has not
                // resumed yet is skipped until it does.
                if (page instanceof HymnListFragment && page.isResumed()) list[0] = ((HymnListFragment) page).recyclerView;
            }
            // More than two rows must show, so the row for hymn 2 is laid out before the loop
            // searches for it.
            return list[0] != null && list[0].getChildCount() > 2;
        });
        for (int i = 0; i < list[0].getChildCount(); i++) {
            View row = list[0].getChildAt(i);
            if (StartTest.texts(row).contains("Estrella del norte")) row.findViewById(R.id.button_play_hymn).performClick();
        }
        until(() -> playing(2));
        assertTrue(playing(2));
        // The full player's title shows the hymn started from the list row.
        assertEquals("Estrella del norte", shown(R.id.txtSongTitlePlayerLarge));
    }

    @Test
    public void withFollowPlaylistThePageFollowsThePlayingHymn() throws Exception {
        activity = open(1);
        download(1, 60);
        download(2, 60);
        // No preference is written, so this follows the playing hymn under the app's default
        // settings.
        play(activity, 1);
        tap(R.id.btnNext);
        until(() -> playing(2));
        // Passes only once the hymn page itself has moved to hymn 2 after Next.
        HymnPageTest.waitForTitle(activity, "Himno # 2 - Nuevo");
    }

    @Test
    public void playPauseNextPreviousAndStop() throws Exception {
        activity = open(1);
        download(1, 60);
        download(2, 60);
        play(activity, 1);
        // The hymn opened from a 2009 link is shown with the "Himnario Nuevo" version label.
        assertEquals("Himnario Nuevo", shown(R.id.txtSongVersionPlayerLarge));
        tap(R.id.btnPlayPause);
        // The first tap pauses at once; the second needs a wait, because resuming goes through the
        // service.
        assertFalse(ExoPlayerService.isPlaying());
        tap(R.id.btnPlayPause);
        until(() -> playing(1));
        tap(R.id.btnNext);
        until(() -> playing(2));
        tap(R.id.btnPrevious);
        until(() -> playing(1));
        assertTrue(playing(1));
        tap(R.id.btnStopPlayer);
        until(() -> ExoPlayerService.player == null);
        // Stop hides the full player and releases the service's player.
        assertEquals(View.GONE, activity.findViewById(R.id.player_full_container).getVisibility());
        assertEquals(null, ExoPlayerService.player);
    }

    @Test
    public void repeatCyclesAllOneOffAndShuffleIsStored() throws Exception {
        activity = open(1);
        download(1, 60);
        play(activity, 1);
        // Three taps from the starting state step through ON, ONE and OFF in this order; each
        // stored mode must match the button's tag.
        String[] modes = {"ON", "ONE", "OFF"};
        for (String mode : modes) {
            tap(R.id.btnRepeat);
            assertEquals(mode, com.bumptech.glide.d_2.getRepeatMode(activity));
            assertEquals(mode, activity.findViewById(R.id.btnRepeat).getTag());
        }
        tap(R.id.btnShuffle);
        assertTrue(com.bumptech.glide.d_2.getShuffle(activity));
        // Shuffling keeps the playing hymn 1, index 0, first in the play order.
        assertEquals(0, (int) PlayerFragment.controller.playHistory.order.get(0));
        tap(R.id.btnShuffle);
        assertFalse(com.bumptech.glide.d_2.getShuffle(activity));
    }

    @Test
    public void miniAndFullPlayerSwitchAndAreRemembered() throws Exception {
        activity = open(1);
        download(1, 60);
        play(activity, 1);
        tap(R.id.btnSetPlayerModeFull);
        // Despite its name, the full-mode button switches to the mini player and stores false.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_mini_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_full_container).getVisibility());
        // The default passed is the opposite of the expected value, so a missing key fails the
        // assertion.
        assertFalse(prefs(activity).getBoolean("PREF-PLAYER-MODE", true));
        assertEquals("1", shown(R.id.txtSongNumberSmall));
        tap(R.id.btnSetPlayerModeMini);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_full_container).getVisibility());
        // Again the default opposes the expectation, so only a stored true passes.
        assertTrue(prefs(activity).getBoolean("PREF-PLAYER-MODE", false));
    }

    @Test
    public void notificationActionsAndAMediaButtonDriveThePlayer() throws Exception {
        activity = open(1);
        download(1, 60);
        download(2, 60);
        play(activity, 1);
        // Action 1 is the play/pause action: it reads "Pausar" while playing and "Tocar" once
        // paused.
        Notification shown = notification();
        assertEquals("Himno # 1 (Nuevo)", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pausar", shown.actions[1].title.toString());
        // Firing the action's PendingIntent is the same path a tap on the notification takes.
        shown.actions[1].actionIntent.send();
        until(() -> !ExoPlayerService.isPlaying());
        assertTrue(PlaybackController.paused);
        // The notification is fetched again rather than reusing shown, since a pause posts a new
        // one.
        assertEquals("Tocar", notification().actions[1].title.toString());

        // An explicit media-button broadcast with a next-key event, as a headset button would
        // send.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(activity, NotificationBroadcast.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        activity.sendBroadcast(button);
        until(() -> playing(2));
        assertEquals("Himno # 2 (Nuevo)", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void afterTheLastHymnEndsTheNotificationOffersPlay() throws Exception {
        activity = open(613);
        // Only three seconds long, so the track ends inside the wait that follows.
        download(613, 3);
        play(activity, 613);
        assertEquals("Pausar", notification().actions[1].title.toString());
        // waitFor keeps polling until playback has stopped and the action has gone back to
        // "Tocar".
        waitFor(() -> !ExoPlayerService.isPlaying() && "Tocar".equals(notification().actions[1].title.toString()));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification last posted under this id from Robolectric's shadow of the
        // notification manager.
        return shadowOf(manager).getNotification(2131820984);
    }

    @Test
    public void aCallPausesAndItsEndResumes() throws Exception {
        activity = open(1);
        download(1, 20);
        play(activity, 1);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing pauses; taking the call keeps the player paused; returning to idle resumes the
        // same hymn.
        assertFalse(ExoPlayerService.isPlaying());
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(ExoPlayerService.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        until(() -> playing(1));
        assertTrue(playing(1));
    }

    private void call(String state) throws Exception {
        // An explicit broadcast to PhoneCallReceiver carrying only the new call state, as the
        // telephony system sends.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).setClass(activity, PhoneCallReceiver.class)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // settle runs the receiver and whatever it posts before the caller checks the player.
        settle();
    }
}
