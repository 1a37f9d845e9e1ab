package app.chips;

import com.google.android.material.chip.ChipGroup;

import java.util.List;

import app.playlist.SearchFragment;

import mx.cynetia.himnario.R;

/**
 * Chip-group listener chosen by kind. kind 20 is the book filter of a SearchFragment (target):
 * chipAll searches both books, chip2009 and chip1962 one each.
 */
public final class ChipStateListener implements ChipGroup.OnCheckedStateChangeListener {
    public final Object target;
    public final int kind;

    public ChipStateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        switch (kind) {
            case 20: {
                SearchFragment fragment = (SearchFragment) target;
                int checked = checkedIds.isEmpty() ? R.id.chipAll : checkedIds.get(0);
                // null is no filter, as SearchFragment.version documents.
                if (checked == R.id.chip2009) {
                    SearchFragment.version = "2009";
                } else if (checked == R.id.chip1962) {
                    SearchFragment.version = "1962";
                } else {
                    SearchFragment.version = null;
                }
                // A new filter forgets the remembered position and runs the shown query again.
                SearchFragment.scrollPosition = null;
                fragment.search(SearchFragment.lastQuery, false, false);
                break;
            }
        }
    }
}
