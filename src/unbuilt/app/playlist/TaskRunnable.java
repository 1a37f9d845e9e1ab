package app.playlist;

// Library branch of app.playlist.TaskRunnable: action 1, androidx.fragment's transition-name
// override runnable (FragmentTransitionImpl), which reads ViewCompat's private view map
// (ViewTracker.trackedViews). The app never constructs it (only the DownloadsFragment constructor,
// action 0, is called). Moved here unchanged from src/unbuilt/app/playlist/TaskRunnable.java.

import java.util.WeakHashMap;

import views.ViewNames;
import views.ViewTracker;

public final class TaskRunnable implements Runnable {

    /**
     * Action 1 applies transition names to two sets of views. subject holds the first views and
     * firstValue their names. secondValue holds the second views and receiver their names.
     */
    public TaskRunnable(int i, ArrayList names, ArrayList sharedElement, ArrayList sharedElementSnapLocations, ArrayList otherNames) {
        this.action = 1;
        this.count = i;
        this.subject = names;
        this.firstValue = sharedElement;
        this.secondValue = sharedElementSnapLocations;
        this.receiver = otherNames;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                // Each of the four lists needs at least count entries, and entry i of each list
                // belongs together.
                for (int i2 = 0; i2 < count; i2++) {
                    View view = (View) ((ArrayList) subject).get(i2);
                    String name = (String) ((ArrayList) firstValue).get(i2);
                    // Reading the field makes sure the tracker class is initialised first.
                    WeakHashMap trackedViews = ViewTracker.trackedViews;
                    ViewNames.setTransitionName(view, name);
                    ViewNames.setTransitionName((View) ((ArrayList) secondValue).get(i2),
                            (String) ((ArrayList) receiver).get(i2));
                }
                break;
        }
    }
}
