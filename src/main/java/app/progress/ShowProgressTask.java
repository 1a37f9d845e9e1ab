package app.progress;

import android.view.View;
import android.widget.ProgressBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.velmeza.pager.HymnPagerAdapter;

import mx.cynetia.himnario.R;

/**
 * Page runnable of the hymn pager. Kind 2 ends a failed image load: the progress bar goes, the
 * retry panel shows and the error messages are told. Kind 3 closes the page's action panels and
 * gives the panel button its closed icon.
 */
public final class ShowProgressTask implements Runnable {
    public final int kind;
    public final HymnPagerAdapter owner;
    public final View view;
    public final ProgressBar progress;
    public final String[] messages;
    public final View details;
    public final FloatingActionButton fab;
    public final View panel;
    public final View footer;

    public ShowProgressTask(HymnPagerAdapter owner, View view, ProgressBar progress, String[] messages, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.progress = progress;
        this.messages = messages;
        this.details = null;
        this.fab = null;
        this.panel = null;
        this.footer = null;
    }

    public ShowProgressTask(View details, FloatingActionButton fab, View panel, View footer, int kind) {
        this.kind = kind;
        this.owner = null;
        this.view = null;
        this.progress = null;
        this.messages = null;
        this.details = details;
        this.fab = fab;
        this.panel = panel;
        this.footer = footer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                progress.setVisibility(View.GONE);
                // The retry panel that loadPhoto hid comes back, so the page can be reloaded.
                view.findViewById(R.id.retry_panel).setVisibility(View.VISIBLE);
                owner.showDownloadError(messages);
                return;

            default:
                // Everything PanelToggleListener may have opened is closed again.
                details.setVisibility(View.GONE);
                panel.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                fab.setImageResource(R.drawable.ic_play);
        }
    }
}
