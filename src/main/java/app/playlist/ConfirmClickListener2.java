/*
 * Confirms a bulk action on a downloads list. For mode 0 a positive answer downloads the selected
 * rows, and for any other mode it deletes them; every other button does nothing.
 */
package app.playlist;

import android.content.DialogInterface;

import app.util.compat.TaggedDelegate;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {

  /**
   * The wrapped target must be a DownloadsFragment, because it is cast on each positive click.
   */
  public final TaggedDelegate playlist;
  public final int mode;

  public ConfirmClickListener2(TaggedDelegate fragment, int tmp) {
    mode = tmp;
    playlist = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if(mode == 0) {
      if (DialogInterface.BUTTON_POSITIVE == which) {
        DownloadsFragment.downloadSelected((DownloadsFragment) playlist.target);
      }

    }
    else {
      if (DialogInterface.BUTTON_POSITIVE == which) {
        DownloadsFragment.deleteSelected((DownloadsFragment) playlist.target);
      }
    }
  }
}
