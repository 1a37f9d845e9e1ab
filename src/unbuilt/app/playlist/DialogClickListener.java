package app.playlist;

// Library branches of app.playlist.DialogClickListener (Google Mobile Ads debug menu), which the
// app never constructs and which need library internals no served version has. Moved here
// from src/main/java/app/playlist/DialogClickListener.java, with the two fields they read.

import adsruntime.RuntimeServices;

import adsutil.LinkOpener;
import adsutil.MenuController;
import adsutil.PendingAction;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import java.util.Objects;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    private final int kind;
    private final Object target;

    /**
     * The controller is only checked for null; it is not stored.
     */
    public DialogClickListener(MenuController controller, Context context) {
        this.kind = 4;
        this.target = context;
        Objects.requireNonNull(controller);
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 3: {
                PendingAction action = (PendingAction) target;
                action.execute();
                break;
            }
            default: {
                Context context = (Context) target;
                LinkOpener opener = RuntimeServices.instance.linkOpener;
                Uri parse = Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push");
                LinkOpener.openLink(context, parse);
                break;
            }
        }
    }
}
