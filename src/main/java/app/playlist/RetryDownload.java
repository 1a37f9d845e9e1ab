package app.playlist;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls DownloadsFragment.startDownloadTask again while the list has not laid out the row of the
 * item to download yet.
 */
public final class RetryDownload implements Runnable {
    public final DownloadsFragment owner;
    public final RecyclerView list;
    public final String book;
    public final String section;
    public final Integer formId;
    public final NextAction action;

    public RetryDownload(DownloadsFragment owner, RecyclerView list, String book, String section, Integer formId, NextAction action) {
        this.owner = owner;
        this.list = list;
        this.book = book;
        this.section = section;
        this.formId = formId;
        this.action = action;
    }

    @Override
    public final void run() {
        owner.startDownloadTask(list, book, section, formId, action);
    }
}
