package app.playlist;

// Library branch of app.playlist.StartupTask: t == 1 (Google measurement's zzkl.zzc(), run through
// the library singleton INSTANCE). The app never constructs it (only DownloadsFragment's
// StartupTask(0) is built); gms measurement is not served. Moved here from
// src/main/java/app/playlist/StartupTask.java, with its field and constructor.

import com.google.android.gms.internal.measurement.zzkl;

public final class StartupTask implements Runnable {

  public static final StartupTask INSTANCE = new StartupTask(1);

  private final int t;

  StartupTask(int t) {
    this.t = t;
  }

  @Override
  public void run() {
    if(t == 0) {
      // built in src/main/java/app/playlist/StartupTask.java
    }
    else if(t == 1) {
      zzkl.zzc();
    }
  }
}
