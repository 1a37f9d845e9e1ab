package app.playlist;

// Library branches of app.playlist.StartupTask: t == 1 (Google measurement's zzkl.zzc(), run through
// the library singleton INSTANCE) and any other t (emoji2's EmojiCompatInitializer load runnable).
// The app never constructs them (only DownloadsFragment's StartupTask(0) is built); neither gms
// measurement nor emoji2 is served. Moved here unchanged from
// src/unbuilt/app/playlist/StartupTask.java.

import android.os.Trace;
import com.google.android.gms.internal.measurement.zzkl;

public final class StartupTask implements Runnable {

  public static final StartupTask INSTANCE = new StartupTask(1);

  @Override
  public void run() {
    if(t == 0) {
      // stays in src/unbuilt/app/playlist/StartupTask.java
    }
    else if(t == 1) {
      zzkl.zzc();
    }
    else {
      try {
        // Calling endSection in finally keeps begin and end balanced even if the emoji load
        // throws.
        Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");

        // load emoji support only once it has been configured
        if (androidx.emoji2.text.h_2.k != null) {
          androidx.emoji2.text.h_2.a().c();
        }
      }
      finally {
        Trace.endSection();
      }
    }
  }
}
