package viewcompat;

import android.view.View;

/**
 * The software-keyboard part of the window insets controller on API 30 and later, held by
 * TaggedDelegate kind 19. It only keeps the view whose window would show or hide the keyboard;
 * the app never asks it to.
 */
public final class InsetsControllerApi30 {
    public final View view;
    public final int kind;
    public View hostView;

    public InsetsControllerApi30(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
