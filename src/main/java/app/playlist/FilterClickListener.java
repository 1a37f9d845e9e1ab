/*
 * Drives two footer buttons of DownloadsFragment. Mode 0 asks to confirm downloading the whole
 * section, and any other mode switches between listing every hymn and listing only downloaded
 * ones.
 */
package app.playlist;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public final class FilterClickListener implements View.OnClickListener {

  public final DownloadsFragment frag;
  public final int mode;

  public FilterClickListener(DownloadsFragment ref, int type) {
    this.mode = type;
    this.frag = ref;
  }

  @Override
  public void onClick(View v) {
    if(mode == 0) {
      frag.confirmDownloadAll();
    }
    else {
      DownloadsFragment target = frag;

      // Action mode ends first because the selection holds row positions from the list that
      // reloadItems is about to replace.
      if (target.actionMode != null)
        target.actionMode.finish();

      if (target.showOnlyDownloaded) {
        final TextView toggleFilterText = (AppCompatTextView)
            MainActivity.instance.findViewById(R.id.footer_btn_4);

        target.showOnlyDownloaded = false;
        target.reloadItems();

        if (toggleFilterText != null) {
          // The label names the view the next tap will switch to, so it is always the opposite of
          // the current filter.
          toggleFilterText.setText("Ver descargados");
        }
      }
      else {
        final TextView toggleFilterText = (AppCompatTextView)
            MainActivity.instance.findViewById(R.id.footer_btn_4);

        target.showOnlyDownloaded = true;
        target.reloadItems();

        if (toggleFilterText != null) {
          toggleFilterText.setText("Ver todos");
        }
      }
    }
  }
}
