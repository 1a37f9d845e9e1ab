package app.support;

/**
 * Callback handed to a list adapter by the screen that owns the list; target is that screen and
 * kind tells which screen it is (12: the play-queue sheet).
 */
public final class ActionHandler {
    public final Object target;
    public final int kind;

    public ActionHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
