/*
 * When a task finishes, posts a TaskRunnable of kind 4, built from the stored owner, view and
 * position, onto the UI thread of the owner's activity.
 */
package app.velmeza.pager;

import app.callback.DoneCallback;
import app.tasks.TaskRunnable;

import android.view.View;

public final class PageLoadCallback implements DoneCallback {
    public final ImageLoaderHolder owner;
    public final View view;
    public final Integer position;

    public PageLoadCallback(ImageLoaderHolder owner, View view, Integer position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onDone() {
        ImageLoaderHolder fragment = owner;
        fragment.activity.runOnUiThread(
                new TaskRunnable(fragment, view, position, 4));
    }
}
