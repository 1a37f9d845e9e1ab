/*
 * Reacts to page changes in one of two ways, chosen by kind. Kind 0 drives a HymnalTabsFragment:
 * scrolling slides the tab indicator by the scroll offset, and selecting a page saves it as
 * "last_hymnal_tab" and then recolors and repositions the tabs. Kind 1 holds a list of callbacks
 * and forwards each event to all of them in list order.
 */
package app.playlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import androidx.viewpager2.widget.ViewPager2;

/**
 * One class for three roles, chosen by kind. 0 moves the tab indicator of a HymnalTabsFragment, 1
 * fans every event out to a list of callbacks, and 2 hands scroll-state and selection events to
 * its target.
 * Kind 2's branch is in src/unbuilt/app/playlist/PageChangeCallback.java.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    /**
     * A HymnalTabsFragment for kind 0, an ArrayList of callbacks for kind 1.
     */
    public final Object target;

    public PageChangeCallback(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    public final int kind;

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kind 0 does not react to scroll-state changes.
        switch (kind) {
            case 1:
                try {
                    for (ViewPager2.OnPageChangeCallback cb : (ArrayList<ViewPager2.OnPageChangeCallback>) target) {
                        cb.onPageScrollStateChanged(state);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (kind) {
            case 0: {
                HymnalTabsFragment frag = (HymnalTabsFragment) target;
                // Before layout the width is 0 and the indicator is left where it is.
                if (frag.indicatorContainer.getWidth() > 0) {
                    int padding = frag.indicatorContainer.getPaddingStart();
                    int indicatorWidth = (frag.indicatorContainer.getWidth() - padding * 2) / (240 / 120);
                    // The indicator follows the scroll: with 480 px slots, position 0 and offset
                    // 0.25 put it 120 px from the start. Only the translation changes here; the
                    // width is set in moveIndicator.
                    float translationX = (position + positionOffset) * indicatorWidth;
                    frag.indicator.setTranslationX(translationX);
                }
                break;
            }
            case 1:
                try {
                    for (ViewPager2.OnPageChangeCallback cb : (ArrayList<ViewPager2.OnPageChangeCallback>) this.target) {
                        cb.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                break;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        switch (kind) {
            case 0: {
                HymnalTabsFragment frag = (HymnalTabsFragment) target;
                if (frag.getContext() != null) {
                    // Each selection is persisted so the next HymnalTabsFragment created after the
                    // first opens on this tab.
                    frag.getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).edit().putInt("last_hymnal_tab", position).apply();
                }
                frag.updateTabColors(position);
                frag.moveIndicator(position);
                break;
            }
            case 1:
                try {
                    for (ViewPager2.OnPageChangeCallback cb : (ArrayList<ViewPager2.OnPageChangeCallback>) this.target) {
                        cb.onPageSelected(position);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                break;
        }
    }

    // Composite form: forwards every event to the callbacks held in its list.
    public PageChangeCallback() {
        super();
        this.kind = 1;
        // The list starts empty, with room for 3 callbacks.
        this.target = new ArrayList<>(3);
    }
}
