package app.velmeza.pager;

import android.view.View;

import app.progress.ShowProgressTask;

/**
 * A click runs the page task it holds. Kind 0 is the only kind: a tap on the dimmed footer closes
 * the page's action panels.
 */
public final class ProgressClickListener implements View.OnClickListener {
    public final ShowProgressTask task;
    public final int kind;

    public ProgressClickListener(ShowProgressTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        task.run();
    }
}
