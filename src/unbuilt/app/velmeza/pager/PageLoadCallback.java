package app.velmeza.pager;

import app.callback.DoneCallback;
import app.tasks.TaskRunnable;

import android.view.View;

/**
 * Posts TaskRunnable kind 4 with this view and position to the fragment's activity, so the
 * follow-up runs on the UI thread.
 */
public final class PageLoadCallback implements DoneCallback {
    public final HymnEditFragment owner;
    public final View view;
    public final Integer position;

    public PageLoadCallback(HymnEditFragment owner, View view, Integer position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onComplete() {
        HymnEditFragment fragment = owner;
        fragment.activity.runOnUiThread(
                new TaskRunnable(fragment, view, position, 4));
    }
}
