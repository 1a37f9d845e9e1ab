package runnables;

import app.callback.ResultCallback;

/**
 * Hands one download result to a callback on the thread that runs it: kind 25 the progress (a
 * Long, passed as Long[]{progress}), kind 26 the error message (passed as String[]{message}).
 */
public final class CallbackTask implements Runnable {
    public final int kind;
    public final ResultCallback callback;
    public final Object value;

    public CallbackTask(int kind, ResultCallback callback, Object value) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 25) {
            callback.onResult(new Long[]{(Long) value});
        } else {
            callback.onResult(new String[]{(String) value});
        }
    }
}
