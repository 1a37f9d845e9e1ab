package logging;

import android.util.Log;

/**
 * Started on its own thread by MainActivity.onCreate with kind 1: notes the activity start in the
 * log.
 */
public final class LogRunnable implements Runnable {
    public final int kind;

    public LogRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.d("Himnario", "MainActivity created");
    }
}
