/*
 * Forwards a progress result to the UI thread by wrapping itself and the values in a UiRunnable,
 * with code 6 for mode 0 and 7 otherwise.
 */
package app.playlist;

import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.ui.UiRunnable;

import mx.cynetia.himnario.activity.MainActivity;

public final class ResultCallback implements app.callback.ResultCallback {

  public final Fragment obj;
  public final ProgressBar loading;
  public final boolean allow;
  public final int mode;

  public ResultCallback(Fragment obj, ProgressBar loading, boolean allow_retries, int no) {
    mode = no;
    this.obj = obj;
    this.loading = loading;
    allow = allow_retries;
  }

  @Override
  public void onResult(Object[] params) {
    if(mode == 0) {
      // The argument array must be a String[] at runtime; any other array type throws
      // ClassCastException here.
      String[] buffer = ((String[]) params);

      MainActivity.instance.runOnUiThread(new UiRunnable(
          this, buffer, 6, false));
    }
    else {
      String[] buffer = ((String[]) params);

      MainActivity.instance.runOnUiThread(new UiRunnable(
          this, buffer, 7, false));
    }
  }
}
