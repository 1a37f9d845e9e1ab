/*
 * Both steps of the pager set-up live in one runnable chosen by mode: mode 0 posts a mode-1 copy,
 * with the same fragment and root view, to MainActivity.instance's UI thread. Mode 1 finds where
 * currentHymn sits in the edition's playlist, builds a HymnPagerAdapter with the saved "hymnType"
 * and text size, selects that page, records the page and title, persists the state, attaches
 * HymnPageChangeListener and swaps the progress bar for the pager.
 */
package app.playlist;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import app.velmeza.pager.HymnPagerAdapter;
import app.playlist2.Playlist;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;

/**
 * Sets up the hymn pager. Mode 0 reposts the task to the UI thread with mode 1,
 * which builds the adapter and shows the pager.
 */
public final class PagerInitTask implements Runnable {
    public final int mode;
    public final HymnPagerFragment owner;
    public final View view;

    public PagerInitTask(HymnPagerFragment owner, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final HymnPagerFragment owner = this.owner;
                // MainActivity.instance must be non-null by the time the background thread runs.
                MainActivity.instance.runOnUiThread(new PagerInitTask(owner, view, 1));
            } break;
            default: {
                HymnPagerFragment owner = this.owner;
                final View view = this.view;
                View pagerView = view.findViewById(R.id.fragmentRootHymnPager);
                owner.pager = (ViewPager) pagerView;
                Playlist playlist;
                playlist = PlaylistStore.buildVelmeZa(HymnPagerFragment.currentVersion);
                // positionMap is keyed by Playlist.makeKey(version, hymn); an unknown hymn falls
                // back to index 0 and sets currentHymn to 1, and saveState below stores that 1.
                Integer position = (Integer) playlist.positionMap.get(Playlist.makeKey(HymnPagerFragment.currentVersion, HymnPagerFragment.currentHymn));
                if (position == null) {
                    position = 0;
                    HymnPagerFragment.currentHymn = 1;
                }
                final Song lastHymn = playlist.songs.get(position.intValue());
                final Context activity = MainActivity.instance;
                // Null when no activity exists or no hymn type was saved.
                String hymnType = activity != null ? activity.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("hymnType", null) : null;
                final AbstractList<Song> songs = playlist.songs;
                Context context = owner.getContext();
                int fontSize = com.bumptech.glide.d_2.getTextSize(owner.getContext());
                // The adapter is stored on the fragment before being attached so menu handlers and
                // the page listener can reach it.
                HymnPagerAdapter adapter = owner.adapter = new HymnPagerAdapter(context, songs, owner.listener, hymnType, fontSize);
                owner.pager.setAdapter(adapter);
                // Only neighbouring pages are kept alive, and with saving disabled the pager
                // restores no position of its own, so currentHymn decides the start page.
                owner.pager.setOffscreenPageLimit(1);
                owner.pager.setCurrentItem(position.intValue());
                owner.pager.setSaveEnabled(false);
                HymnPagerFragment.currentPage = position;
                owner.updateTitle(lastHymn);
                owner.saveState(HymnPagerFragment.currentVersion, HymnPagerFragment.currentHymn);
                ViewPager pager = owner.pager;
                // The listener is added after setCurrentItem, so the initial selection does not
                // reach onPageSelected; title and state are set directly above instead.
                final HymnPageChangeListener listener = new HymnPageChangeListener(owner);
                pager.addOnPageChangeListener(listener);
                View progressView = view.findViewById(R.id.loadingProgress);
                progressView.setVisibility(View.GONE);
                View loadedPager = view.findViewById(R.id.fragmentRootHymnPager);
                loadedPager.setVisibility(View.VISIBLE);
            } break;
        }
    }
}
