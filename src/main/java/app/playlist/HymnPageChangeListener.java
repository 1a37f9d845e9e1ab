/*
 * Keeps HymnPagerFragment in step with the visible page. On each selection it retitles the action
 * bar, persists the song, copies its version, number and page index into the fragment's static
 * fields, and then refreshes the page view in text mode or media mode depending on
 * HymnPagerAdapter.mediaType.
 */
package app.playlist;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.velmeza.pager.HymnPagerAdapter;
import app.playlist2.Song;

public final class HymnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final HymnPagerFragment owner;

    public HymnPageChangeListener(HymnPagerFragment hymnPagerFragment) {
        this.owner = hymnPagerFragment;
    }

    @Override // ViewPager.SimpleOnPageChangeListener
    public final void onPageSelected(int i) {
        HymnPagerFragment fragment = this.owner;
        // The adapter's items must hold a Song at index i, or the cast fails.
        Song song = (Song) fragment.adapter.items.get(i);
        fragment.updateTitle(song);
        fragment.saveState(song.version, song.number);
        HymnPagerFragment.currentVersion = song.version;
        HymnPagerFragment.currentHymn = song.number;
        HymnPagerFragment.currentPage = i;

        // A null mediaType means text mode: the page view is reset and the adapter's text size
        // gets a floor of 14 after that reset, e.g. 12 becomes 14 and 18 stays 18.
        if (HymnPagerAdapter.mediaType == null) {
            View view = fragment.pager.findViewWithTag(i);
            fragment.adapter.resetView(view);
            HymnPagerAdapter adapter = fragment.adapter;
            int fontLevel = com.bumptech.glide.d_2.getTextSize(fragment.getContext());
            adapter.textSize = Math.max(fontLevel, 14);
        } else {
            // Image and music-sheet modes reload the page through onRetry instead.
            View viewWithTag = fragment.pager.findViewWithTag(i);
            fragment.adapter.onRetry(viewWithTag);
        }

    }

}
