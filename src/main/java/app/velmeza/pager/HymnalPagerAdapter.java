package app.velmeza.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.playlist.HymnListFragment;

/**
 * The two pages of HymnalTabsFragment: position 0 is the "2009" hymnal, position 1 the "1962"
 * one, each a HymnListFragment with its "version" argument.
 */
public final class HymnalPagerAdapter extends FragmentStateAdapter {

    public HymnalPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public final Fragment createFragment(int position) {
        // Same mapping as TabClickListener: page 0 is "2009", every other page "1962".
        HymnListFragment fragment = new HymnListFragment();
        Bundle args = new Bundle();
        args.putString("version", position == 0 ? "2009" : "1962");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getItemCount() {
        return 2;
    }
}
