/*
 * Opens a confirmation dialog for the hymn editor and passes the answer to a
 * CorrectionDialogListener. The mode mapping is inverted: mode 0 here asks to discard changes and
 * uses listener mode 1, while any other mode asks to apply the edit and uses listener mode 0.
 */
package app.playlist;

import android.view.View;

import mx.cynetia.himnario.util.MessageUtil;

public final class EditorClickListener implements View.OnClickListener {

  public final HymnDetailFragment editor;
  public final int mode;

  public EditorClickListener(HymnDetailFragment ref, int type) {
    this.mode = type;
    this.editor = ref;
  }

  @Override
  public void onClick(View v) {
    if(mode == 0) {
      HymnDetailFragment designated = editor;

      MessageUtil.askContinue(
          designated.getContext(),
          "Descartar cambios",
          "Los cambios que hiciste serán descartados y se mostrará el contenido original.\n\n¿Deseas continuar?",
          new CorrectionDialogListener(
              designated,
              1
          )
      );
    }
    else {
      HymnDetailFragment designated = editor;

      MessageUtil.askContinue(
          designated.getContext(),
          "Editar Himno",
          "Los cambios que hiciste se mostrarán en lugar del c" +
              "ontenido original.\n\n¿Deseas continuar?",
          new CorrectionDialogListener(
              designated,
              0
          )
      );
    }
  }
}
