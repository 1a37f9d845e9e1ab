/*
 * Shows modal AlertDialogs for confirmations and plain messages while keeping at most one of its
 * own dialogs on screen. Every method first returns early when AppUtils reports no visible
 * activity or when the dialog held in the shared lastDialog field is still showing. It then builds
 * a dialog from the given context, shows it and records it in lastDialog. askContinue shows its
 * dialog only when a further check passes. A dialog asked for while another is up is dropped, not
 * queued.
 */
package mx.cynetia.himnario.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;
import mx.cynetia.himnario.activity.MainActivity;

public abstract class MessageUtil {
    /**
     * Shared by all methods as the one-at-a-time guard. It holds the last dialog built, even one
     * never shown, and is read only through isShowing(), so a dismissed or unshown dialog does not
     * block new ones.
     */
    public static Dialog lastDialog;

    public static void askContinue(Context context, String title, String body, DialogInterface.OnClickListener dialogListener) {
        if (AppUtils.isNoActivityVisible()) return;
        boolean isShowing = MessageUtil.lastDialog != null && MessageUtil.lastDialog.isShowing();
        if (isShowing) return;

        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(body);
        // Both buttons share one listener, which tells them apart by its which argument:
        // BUTTON_POSITIVE for continue, BUTTON_NEGATIVE for cancel.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Sí, Continuar", dialogListener);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", dialogListener);

        // Unlike the other methods, showing also needs a visible activity and a resumed
        // MainActivity. Otherwise the dialog is only stored, and because it is not showing it does
        // not block later dialogs.
        if (AppUtils.isActivityVisible() && MainActivity.isResumed) {
            alert.show();
        }
        MessageUtil.lastDialog = alert;
    }
    public static void askDelete(Context context, String title, String body, DialogInterface.OnClickListener dialogListener) {
        if (AppUtils.isNoActivityVisible()) return;
        boolean isShowing = MessageUtil.lastDialog != null && MessageUtil.lastDialog.isShowing();
        if (isShowing) return;

        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(body);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Sí, Borrar", dialogListener);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", dialogListener);
        alert.show();
        MessageUtil.lastDialog = alert;
    }
    public static void askDownload(Context context, String body, DialogInterface.OnClickListener dialogListener) {
        if (AppUtils.isNoActivityVisible()) return;
        boolean isShowing = MessageUtil.lastDialog != null && MessageUtil.lastDialog.isShowing();
        if (isShowing) return;

        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle("Descargas");
        alert.setMessage(body);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Sí, Descargar", dialogListener);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", dialogListener);
        alert.show();
        MessageUtil.lastDialog = alert;
    }
    public static AlertDialog message(Context context, String title, String body) {
        // Returns null instead of a dialog whenever a guard fails, so callers must check the
        // result; the four-argument overload repeats the same checks.
        if (AppUtils.isNoActivityVisible()) return null;
        boolean isShowing = MessageUtil.lastDialog != null && MessageUtil.lastDialog.isShowing();
        if (isShowing) return null;
        if (context == null) return null;
        // A no-op listener: tapping OK only dismisses the dialog, which AlertDialog does for its
        // buttons anyway.
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };
        return message(context, title, body, ok);
    }
    public static AlertDialog message(Context context, String title, String body, DialogInterface.OnClickListener okListener) {
        if (AppUtils.isNoActivityVisible()) return null;
        boolean isShowing = MessageUtil.lastDialog != null && MessageUtil.lastDialog.isShowing();
        if (isShowing) return null;
        if (context == null) return null;
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(body);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", okListener);
        alert.show();
        MessageUtil.lastDialog = alert;
        return alert;
    }
}
