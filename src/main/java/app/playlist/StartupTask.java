/*
 * A small Runnable whose work depends on t. With 0 it restores the downloads footer, hiding the
 * progress button and showing the other two. With any value other than 0 or 1, it loads
 * EmojiCompat inside a trace section when EmojiCompat is configured.
 */
package app.playlist;

import android.os.Trace;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public final class StartupTask implements Runnable {

  public final int t;

  public StartupTask(int tmp) {
    t = tmp;
  }

  @Override
  public void run() {
    if(t == 0) {
      AppCompatActivity activity = MainActivity.instance;

      if (activity != null) {
        final View progress_container = activity.findViewById(R.id.footer_btn_3);
        final View footer_container = MainActivity.instance.findViewById(R.id.footer_btn_2);
        final View actionbar = MainActivity.instance.findViewById(R.id.footer_btn_4);

        // The footer changes only when all three buttons are found, so a screen without this
        // footer is left alone.
        if (progress_container != null && footer_container != null && actionbar != null) {
          progress_container.setVisibility(View.GONE);
          footer_container.setVisibility(View.VISIBLE);
          actionbar.setVisibility(View.VISIBLE);
        }
      }
    }
    else if(t == 1) {
      // stays in src/unbuilt/app/playlist/StartupTask.java
    }
    else {
      try {
        Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");

        // load emoji support only once it has been configured
        if (androidx.emoji2.text.EmojiCompat.isConfigured()) {
          androidx.emoji2.text.EmojiCompat.get().load();
        }
      }
      finally {
        // Ending the section in finally keeps trace sections balanced even if load throws.
        Trace.endSection();
      }
    }
  }
}
