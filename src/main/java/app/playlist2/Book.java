package app.playlist2;

/**
 * Plain holder; timestamp is boxed and may be null when unset. For a running download
 * (DownloadTask) timestamp holds the download id, url the source, targetPath the final file and
 * tempPath the file the download manager writes to.
 */
public final class Book {
    public String title;
    public String subtitle;
    public String path;
    public Long timestamp;
    public String url;
    public String targetPath;
    public String tempPath;
}
