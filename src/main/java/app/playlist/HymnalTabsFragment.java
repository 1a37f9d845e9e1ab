/*
 * Shows a two-page hymnal screen: a ViewPager2, two tab labels with a sliding indicator, and two
 * floating buttons. A kind 0 PageChangeCallback moves the indicator while scrolling and, on
 * selection, saves the tab and calls updateTabColors and moveIndicator. TabClickListener instances
 * switch pages or open hymns. The static firstCreate flag makes the first view created in the
 * process start on tab 0, while later ones restore the saved tab.
 */
package app.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;

import app.velmeza.pager.HymnalPagerAdapter;
import app.tasks.PostedAction;
import themes.ReflectionUtils;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public class HymnalTabsFragment extends Fragment {

    public ViewPager2 pager;
    public ExtendedFloatingActionButton fabRight;
    public ExtendedFloatingActionButton fabLeft;

    /**
     * Static, so once cleared it stays false for every later instance in the process.
     */
    public static boolean firstCreate = true;
    public TextView firstTabText;
    public TextView secondTabText;
    public View indicator;
    public FrameLayout indicatorContainer;

    public final void moveIndicator(int currentTab) {
        // Before layout the container's width is 0, so the call does nothing and has to be
        // repeated once it is measured.
        if (indicatorContainer.getWidth() == 0) return;

        int padding = indicatorContainer.getPaddingStart();
        // 240 / 120 is 2, one slot per tab: a 1000 px container with 20 px start padding gives
        // (1000 - 40) / 2 = 480 px, and tab 1 sits 480 px to the right.
        int indicatorWidth = (indicatorContainer.getWidth() - padding * 2) / (240 / 120);
        ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        layoutParams.width = (int) indicatorWidth;
        indicator.setLayoutParams(layoutParams);
        float translationX = currentTab * indicatorWidth;
        indicator.setTranslationX(translationX);
    }

    public final void updateTabColors(int selectedPosition) {
        Context context = getContext();
        if (context == null) return;

        int colorPrimary = ReflectionUtils.resolveColor(R.attr.colorPrimary, 0, context);
        int colorOnSurfaceVariant = ReflectionUtils.resolveColor(R.attr.colorOnSurfaceVariant, 0, context);
        
        // The selected label gets the primary color at full opacity and the other the variant
        // color at 60%.
        if (selectedPosition == 0) {
            firstTabText.setTextColor(colorPrimary);
            firstTabText.setAlpha(1.0f);
            secondTabText.setTextColor(colorOnSurfaceVariant);
            secondTabText.setAlpha(0.60f);
        } else {
            firstTabText.setTextColor(colorOnSurfaceVariant);
            firstTabText.setAlpha(0.60f);
            secondTabText.setTextColor(colorPrimary);
            secondTabText.setAlpha(1.0f);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hymnal_tabs, container, false);
        pager = (ViewPager2) v.findViewById(R.id.viewPager);
        fabRight = (ExtendedFloatingActionButton) v.findViewById(R.id.fabRight);
        fabLeft = (ExtendedFloatingActionButton) v.findViewById(R.id.fabLeft);
        indicator = v.findViewById(R.id.indicator);
        indicatorContainer = v.findViewById(R.id.indicatorContainer);
        firstTabText = v.findViewById(R.id.firstTabText);
        secondTabText = v.findViewById(R.id.secondTabText);

        // The pager saves no state and the adapter refuses state restoration, so the starting tab
        // comes only from the "last_hymnal_tab" preference below.
        pager.setSaveEnabled(false);
        RecyclerView.Adapter adapter = new HymnalPagerAdapter(getChildFragmentManager(), getLifecycle());
        RecyclerView.Adapter.StateRestorationPolicy restorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT;
        adapter.setStateRestorationPolicy(restorationPolicy);
        
        pager.setAdapter(adapter);
        
        int lastTab = 0;
        if (getContext() != null) {
            // On the first creation the stored tab is reset to 0 instead of read.
            if (!firstCreate) {
                SharedPreferences app = getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE);
                lastTab = app.getInt("last_hymnal_tab", 0);
            } else {
                if (getContext() != null) {
                    SharedPreferences app = getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE);
                    app.edit().putInt("last_hymnal_tab", 0).apply();
                }
            }
        }
        // Only 0 and 1 are valid pages; any other stored value leaves the pager on its default
        // item.
        if (lastTab >= 0 && lastTab < 240 / 120) {
            pager.setCurrentItem(lastTab, false);
        }
        // The jump above is made before this callback is registered, so it does not reach it.
        PageChangeCallback callback = new PageChangeCallback(this, 0);
        pager.registerOnPageChangeCallback(callback);
        firstTabText.setOnClickListener(new TabClickListener(this, 1));
        secondTabText.setOnClickListener(new TabClickListener(this, 2));
        // Same preference logic as above, read again for the indicator's starting position.
        int startPos = 0;
        if (getContext() != null) {
            if (!firstCreate) {
                SharedPreferences app = getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE);
                startPos = app.getInt("last_hymnal_tab", 0);
            } else {
                if (getContext() != null) {
                    SharedPreferences app = getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE);
                    app.edit().putInt("last_hymnal_tab", 0).apply();
                }
            }
        }
        final int startPosFinal = startPos;
        // Posted to the container's queue rather than run now, while the container may still be
        // unmeasured.
        indicatorContainer.post(new PostedAction(startPosFinal, 3, this));
        // The right button opens the hymn number dialog, the left one reopens the saved hymn.
        fabRight.setOnClickListener(new TabClickListener(this, 3));
        fabLeft.setOnClickListener(new TabClickListener(this, 0));
        // Cleared only at the end, so both preference reads above see the same flag.
        firstCreate = false;
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Each resume restores the hymnal content layout and marks the first bottom-navigation
            // item as checked.
            activity.setContentLayout(R.layout.activity_hymnal);
            BottomNavigationView bottomNav = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
            if (bottomNav != null) {
                bottomNav.getMenu().getItem(0).setChecked(true);
            }
            com.facebook.appevents.g_2.t();
        }
    }
}
