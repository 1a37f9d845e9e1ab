package app.tasks;

import app.playlist.HymnalTabsFragment;

/**
 * A runnable posted to a view's queue, so it runs after layout. kind 3 shows the hymnal tab at
 * position on a HymnalTabsFragment: tab label colours and the indicator.
 */
public final class PostedAction implements Runnable {
    public final int position;
    public final int kind;
    public final Object target;

    public PostedAction(int position, int kind, Object target) {
        this.position = position;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                HymnalTabsFragment frag = (HymnalTabsFragment) target;
                frag.updateTabColors(position);
                // Posted so that the indicator container has its width by now.
                frag.moveIndicator(position);
                break;
            }
        }
    }
}
