package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

/**
 * Shows one alert at a time. While the last recorded dialog is showing, new requests are dropped,
 * and nothing is shown while no activity of the app is visible. Confirmation dialogs share one
 * listener for both buttons, which tells them apart by the button constant passed to onClick.
 */
public final class DialogHelper {
    /**
     * The dialog shown last; callers that build their own dialog record it here too so the
     * one-at-a-time rule covers it.
     */
    public static Dialog activeDialog;

    private static boolean canShow(Context context) {
        if (context == null || AppUtils.isNoActivityVisible()) {
            return false;
        }
        return activeDialog == null || !activeDialog.isShowing();
    }

    private static AlertDialog ask(Context context, String title, String body, String positive, DialogInterface.OnClickListener listener) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog alert = new AlertDialog.Builder(context).create();
        if (title != null) {
            alert.setTitle(title);
        }
        alert.setMessage(body);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, positive, listener);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", listener);
        alert.show();
        activeDialog = alert;
        return alert;
    }

    /** Message with a single OK button that just dismisses it; null when nothing is shown. */
    public static Dialog showMessage(Context context, String title, String body) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(body);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
        alert.show();
        activeDialog = alert;
        return alert;
    }

    /** Asks to continue with a titled question. */
    public static void showConfirm(Context context, String title, String body, DialogInterface.OnClickListener listener) {
        ask(context, title, body, "Sí, Continuar", listener);
    }

    /** Asks to start a download (titled "Descargas"). */
    public static void showConfirm(Context context, String body, DialogInterface.OnClickListener listener) {
        ask(context, "Descargas", body, "Sí, Descargar", listener);
    }

    /** Asks before deleting. */
    public static void showWarning(Context context, String title, String body, DialogInterface.OnClickListener listener) {
        ask(context, title, body, "Sí, Borrar", listener);
    }
}
