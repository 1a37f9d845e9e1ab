/*
 * Debounces searches typed into the search field. Each edit clears the scroll target and reposts
 * one shared DelayedRunnable on the fragment's handler, so only the last edit within the delay
 * fires. Empty text waits 1 ms and any other text 500 ms.
 */
package app.playlist;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import app.tasks.DelayedRunnable;

public final class SearchTextWatcher implements TextWatcher {
    public final SearchFragment searchFragment;

    public SearchTextWatcher(SearchFragment fragment) {
        this.searchFragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        SearchFragment.scrollPosition = null;
        SearchFragment fragment = this.searchFragment;

        // The runnable and handler are created on the first edit and then reused, which lets
        // search and onDestroyView cancel the pending post.
        if (fragment.searchRunnable == null) {
            fragment.searchRunnable = new DelayedRunnable(this, 9);
        }

        long delay = s.toString().isEmpty() ? 1L : 500L;

        if (fragment.handler == null) {
            fragment.handler = new Handler();
        } else if (fragment.handler != null && fragment.searchRunnable != null) {
            fragment.handler.removeCallbacks(fragment.searchRunnable);
        }

        fragment.handler.postDelayed(fragment.searchRunnable, delay);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
