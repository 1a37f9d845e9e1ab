/*
 * Routes clicks from the download-admin buttons using a numeric type fixed when the handler is
 * built. Types 2 to 9 each start a download for one content kind and one version key. Types 0 and
 * 1 ask for confirmation and pass the answer to a ClearCacheDialogListener of the same type.
 * DownloadAdminFragment.setupViews creates one instance per button.
 */
package app.playlist;

import android.view.View;

import mx.cynetia.himnario.util.MessageUtil;

public final class ButtonClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values outside 0 to 9 make a click do nothing.
     */
    public final int type;
    public final DownloadAdminFragment fragment;

    public ButtonClickHandler(DownloadAdminFragment fragment, int buttonId) {
        super();
        this.type = buttonId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        DownloadAdminFragment fragment = this.fragment;

        switch (this.type) {
            case 0: {
                // Nothing is deleted here; the dialog's listener deletes only once the user
                // confirms.
                MessageUtil.askContinue(fragment.getContext(), "Borrar", "Todas las descargas serán eliminadas.\n¿Estás seguro?",
                    new ClearCacheDialogListener(fragment, 0));
                break;
            }

            // Each download type maps to a (kind, version) pair, e.g. 3 gives ("pistas", "2009"),
            // and startDownload checks the download location before navigating.
            case 8:
                fragment.startDownload("image", "1962");
                break;

            case 6:
                fragment.startDownload("image", "2009");
                break;

            case 9:
                fragment.startDownload("music-sheet", "1962");
                break;

            case 7:
                fragment.startDownload("music-sheet", "2009");
                break;

            case 4:
                fragment.startDownload("cantado", "1962");
                break;

            case 2:
                fragment.startDownload("cantado", "2009");
                break;

            case 5:
                fragment.startDownload("pistas", "1962");
                break;

            case 3:
                fragment.startDownload("pistas", "2009");
                break;

            case 1: {
                MessageUtil.askContinue(fragment.getContext(), "Borrar", "El cache será eliminado para liberar espacio.\n¿Estás seguro?",
                    new ClearCacheDialogListener(fragment, 1));
                break;
            }

            default:
                break;
        }
    }
}
