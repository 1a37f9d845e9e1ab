// Left out of app.playlist.StartupTask: t == 1 (Google measurement's zzkl.zzc(), through the
// library singleton INSTANCE) and any other t (emoji2's EmojiCompatInitializer load runnable).
// Both are library branches that the program never constructs (only StartupTask(0) is built, by
// DownloadsFragment); neither gms measurement nor emoji2 is served. Lines moved unchanged.

// imports:
import android.os.Trace;
import com.google.android.gms.internal.measurement.zzkl;


// field:
  public static final StartupTask INSTANCE = new StartupTask(1);

// run(), after the if(t == 0) { ... } block:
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
