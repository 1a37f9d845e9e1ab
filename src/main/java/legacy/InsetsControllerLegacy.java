package legacy;

import android.view.View;

/**
 * The software-keyboard part of the window insets controller below API 30, held by
 * TaggedDelegate kind 19. It only keeps the view whose window would show or hide the keyboard;
 * the app never asks it to.
 */
public final class InsetsControllerLegacy {
    public final View view;
    public final int kind;

    public InsetsControllerLegacy(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
