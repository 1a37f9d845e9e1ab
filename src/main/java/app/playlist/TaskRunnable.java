package app.playlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;


public final class TaskRunnable implements Runnable {

    public final int action;
    public final int count;
    public final Object subject;
    public final Serializable firstValue;
    public final Serializable secondValue;
    public final Object receiver;

    /**
     * Action 0 defers one downloadItem call with these arguments.
     */
    public TaskRunnable(DownloadsFragment fragment, RecyclerView name, String item, String version, int position) {
        action = 0;
        receiver = fragment;
        subject = name;
        firstValue = item;
        secondValue = version;
        count = position;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ((DownloadsFragment) receiver).downloadItem((RecyclerView) subject, (String) firstValue,
                        (String) secondValue, count);
                break;
        }
    }
}
