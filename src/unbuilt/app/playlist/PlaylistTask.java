/*
 * Runs one of three measurement jobs chosen by kind, which each constructor fixes along with what
 * arg1, arg2, arg3 and timestamp hold. Kind 1 updates the tracker's current screen after checking
 * that it is on the worker thread, kind 2 stores a property, and any other kind strips the screen
 * keys from a bundle, copies it as a screen_view event and logs it with the two ScreenInfo values.
 * Each constructor throws NullPointerException on a null target.
 */
package app.playlist;

// Library branches of app.playlist.PlaylistTask (Firebase Analytics / GMS measurement screen
// tracking), never constructed by the app and needing library internals no served version has.
// Moved here from src/main/java/app/playlist/PlaylistTask.java, with the fields they read.

import app.measurement.EventUtils;
import app.measurement.MeasurementHost;
import app.measurement.PropertyStore;
import app.measurement.ScreenInfo;
import app.measurement.ScreenService;
import app.measurement.ScreenTracker;
import app.measurement.TrackerState;

import android.os.Bundle;

import java.util.Objects;

public final class PlaylistTask implements Runnable {
    private final int kind;
    private final Object arg1;
    private final Object arg2;
    private final Object arg3;
    private final long timestamp;
    private final Object target;

    @Override
    public void run() {
        switch (kind) {
            case 1 -> {
                // In kind 1, arg1 holds the constructor's activityName, arg2 the fragment package
                // text and arg3 the fragment name.
                String playlistName = (String) arg2;

                String pagePath = (String) arg1;
                if (pagePath == null) {
                    TrackerState state = ((ScreenTracker) target).state;
                    state.getScheduler().checkOnWorkerThread();
                    // Without a page path the name is taken only if none is set or it is the same
                    // one, and the stored screen is then cleared; a current "A" with a new "B"
                    // changes nothing.
                    if (state.currentScreenName == null || state.currentScreenName.equals(playlistName)) {
                        state.currentScreenName = playlistName;
                        state.currentScreen = null;
                    }
                } else {
                    // With a page path, a new ScreenInfo built from fragment name, path and
                    // timestamp replaces the current screen unconditionally.
                    ScreenInfo savedEvent = new ScreenInfo((String) arg3, pagePath, timestamp);
                    TrackerState state = ((ScreenTracker) target).state;
                    state.getScheduler().checkOnWorkerThread();
                    if (state.currentScreenName != null) {
                        state.currentScreenName.equals(playlistName);
                    }
                    state.currentScreenName = playlistName;
                    state.currentScreen = savedEvent;
                }
            }
            // Arguments are passed as timestamp, data, caller, uri, not in constructor order.
            case 2 -> ((PropertyStore) target).setProperty(timestamp, arg3, (String) arg1, (String) arg2);
            default -> {
                ScreenService service = (ScreenService) target;
                service.getClass();
                Bundle bundle = (Bundle) arg1;
                // The screen keys are removed before the copy so the event parameters do not carry
                // them.
                bundle.remove("screen_name");
                bundle.remove("screen_class");
                EventUtils eventUtils = ((MeasurementHost) service.host).eventUtils;
                MeasurementHost.ensureInitialized(eventUtils);
                Bundle inject = eventUtils.copyEventParams("screen_view", bundle, null, false);
                service.logScreen(((ScreenInfo) arg2), (ScreenInfo) arg3, timestamp, true, inject);
            }
        }
    }

    public PlaylistTask(
            ScreenTracker target,
            String activityName, String fragmentClassPackage, String fragmentName, long timestampMillis) {
        kind = 1;
        this.arg1 = activityName;
        this.arg2 = fragmentClassPackage;
        this.arg3 = fragmentName;
        this.timestamp = timestampMillis;
        Objects.requireNonNull(target);
        this.target = target;
    }

    public PlaylistTask(PropertyStore target, String caller, String uri, Object data, long timestamp) {
        this.kind = 2;
        this.arg1 = caller;
        this.arg2 = uri;
        this.arg3 = data;
        this.timestamp = timestamp;
        Objects.requireNonNull(target);
        this.target = target;
    }

    public PlaylistTask(ScreenService target, Bundle screenClassOverride, ScreenInfo eventToLog, ScreenInfo nextScreenDataCandidate, long timestamp) {
        kind = 3;
        this.arg1 = screenClassOverride;
        this.arg2 = eventToLog;
        this.arg3 = nextScreenDataCandidate;
        this.timestamp = timestamp;
        Objects.requireNonNull(target);
        this.target = target;
    }

}
