package app.playlist2;

/**
 * Plain holder; timestamp is boxed and may be null when unset.
 */
public final class Book {
    public String title;
    public String subtitle;
    public String path;
    public Long timestamp;
}
