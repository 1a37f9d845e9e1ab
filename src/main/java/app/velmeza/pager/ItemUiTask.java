/*
 * Completion callback that, when done, posts a TaskRunnable with selector 3, carrying itself, the
 * view and the song, onto the UI thread of the adapter's activity.
 */
package app.velmeza.pager;

import app.tasks.TaskRunnable;
import app.playlist2.Song;

import app.callback.DoneCallback;

import android.app.Activity;
import android.view.View;

public final class ItemUiTask implements DoneCallback {
    public final HymnPagerAdapter holder;
    public final Song item;
    public final View view;

    public ItemUiTask(HymnPagerAdapter h, View v, Song s) {
        holder = h; view = v; item = s;
    }

    @Override
    public final void onDone() {
        // Throws ClassCastException if the adapter's context is not an Activity.
        Activity activity = (Activity) holder.context;
        Runnable r = new TaskRunnable(this, view, item, 3);
        activity.runOnUiThread(r);
    }
}
