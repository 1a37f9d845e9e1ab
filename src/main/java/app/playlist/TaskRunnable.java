/*
 * Runnable that packs two different argument sets into the same generic fields and picks the casts
 * in run() by the action each constructor fixes. Action 0 calls DownloadsFragment.downloadItem
 * with the stored list, strings and position. Action 1 assigns transition names to views pair by
 * pair.
 */
package app.playlist;

import android.view.View;

import androidx.core.view.ViewCompat;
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

    public TaskRunnable(DownloadsFragment fragment, RecyclerView name, String item, String version, int position) {
        action = 0;
        receiver = fragment;
        subject = name;
        firstValue = item;
        secondValue = version;
        count = position;
    }

    /**
     * names and sharedElementSnapLocations must hold Views and sharedElement and otherNames
     * Strings, each with at least i entries, or run() throws.
     */
    public TaskRunnable(int i, ArrayList names, ArrayList sharedElement, ArrayList sharedElementSnapLocations, ArrayList otherNames) {
        this.action = 1;
        this.count = i;
        this.subject = names;
        this.firstValue = sharedElement;
        this.secondValue = sharedElementSnapLocations;
        this.receiver = otherNames;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ((DownloadsFragment) receiver).downloadItem((RecyclerView) subject, (String) firstValue,
                        (String) secondValue, count);
                break;
            default:
                // With a count of 2, views 0 and 1 of the first list take names 0 and 1 of the
                // second list, and views 0 and 1 of the third list take names 0 and 1 of the
                // fourth.
                for (int i2 = 0; i2 < count; i2++) {
                    View view = (View) ((ArrayList) subject).get(i2);
                    String name = (String) ((ArrayList) firstValue).get(i2);
                    ViewCompat.setTransitionName(view, name);
                    ViewCompat.setTransitionName((View) ((ArrayList) secondValue).get(i2),
                            (String) ((ArrayList) receiver).get(i2));
                }
                break;
        }
    }
}
