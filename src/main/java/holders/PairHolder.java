package holders;

/**
 * A list item together with the handler of the list it came from, handed to a dialog listener
 * (DialogClickListener kind 0 reads the playlist to delete and, through the handler's target, the
 * PlaylistFragment to refresh).
 */
public final class PairHolder {
    public final Object handler;
    public final Object item;

    public PairHolder(Object handler, Object item) {
        this.handler = handler;
        this.item = item;
    }
}
