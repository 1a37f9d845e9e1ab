package app.playlist;

/**
 * One step of DownloadsFragment's download queue: next() moves on to the item after position.
 * The step is posted on the fragment's handler, so a long run of items already on disk does not
 * nest the calls.
 */
public final class NextAction implements Runnable {
    public final DownloadsFragment owner;
    public final String book;
    public final String section;
    public final int position;

    public NextAction(DownloadsFragment owner, String book, String section, int position) {
        this.owner = owner;
        this.book = book;
        this.section = section;
        this.position = position;
    }

    public final void next() {
        owner.handler.postDelayed(this, 1L);
    }

    @Override
    public final void run() {
        owner.startDownload(position + 1, book, section);
    }
}
