/*
 * Hosts a swipeable pager of hymns for one edition plus the menu that acts on the visible hymn.
 * Static currentVersion, currentHymn and currentPage hold the position shared with PagerInitTask
 * and HymnPageChangeListener: onCreate restores currentHymn from the "titanium" preferences,
 * onCreateView starts PagerInitTask to build the pager and adapter on the UI thread, and saveState
 * writes the selection back. Until that task runs, pager and adapter are null and menu handling
 * returns early. Menu items switch display mode, open playback, add to a playlist, report, share
 * or edit the current hymn.
 */
package app.playlist;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.internal.view.SupportMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import java.lang.reflect.Method;
import java.util.HashMap;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import app.catalog.AppConstants;
import app.velmeza.pager.HymnPagerAdapter;
import app.player.HymnCache;
import app.playlist2.Song;
import app.playlist2.SongHolder;
import mx.cynetia.himnario.util.MessageUtil;
import app.util.AppUtils;
import screens.HymnInteractionListener;

public class HymnPagerFragment extends Fragment {
    /**
     * Static, so they outlive any one fragment and are read and written by other classes;
     * currentVersion is not assigned here and must be set before the pager is built.
     */
    public static String currentVersion;
    public static Integer currentHymn;
    public static Integer currentPage;
    public HymnInteractionListener listener;
    public ViewPager pager;
    public HymnPagerAdapter adapter;

    /**
     * Stores the hymn number under "himnoGuardado" and the version under "versionGuardada" in the
     * private "titanium" preferences, the key onCreate reads back. number is unboxed first, so a
     * null number throws even without a context.
     */
    public final void saveState(String version, Integer number) {
        Context context = getContext();
        int hymnNumber = number.intValue();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();
            editor.putInt("himnoGuardado", hymnNumber);
            editor.apply();
        }
        Context context2 = getContext();
        if (context2 != null) {
            SharedPreferences.Editor editor = context2.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();
            editor.putString("versionGuardada", version);
            editor.apply();
        }
    }

    public final void showSongTypeDialog(String type) {
        String version = currentVersion;
        Integer number = currentHymn;
        // Any existing "dialog" fragment is removed at once, outside the back stack, so the new
        // one can take the same tag.
        Fragment existing = getFragmentManager().findFragmentByTag("dialog");
        if (existing != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(existing);
            transaction.disallowAddToBackStack();
            transaction.commitNowAllowingStateLoss();
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        // The dialog receives a Song built from the given type and the current version and hymn.
        Song song = new Song();
        song.type = type;
        song.version = version;
        song.number = number;
        PlaylistFragment fragment = PlaylistFragment.newInstance("dialog");
        fragment.selectedHymn = song;
        // Before show the dialog may not exist yet, so cancelability is also set on the fragment
        // itself.
        fragment.setCancelable(true);
        Dialog dialog = fragment.getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
        }
        fragment.show(transaction, "dialog");
    }

    public final void updateTitle(Song song) {
        if (getActivity() != null && song != null) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                HashMap pageCache = HymnCache.pageCache;
                String name = AppConstants.editionNames.get(song.version);
                // e.g. hymn 12 gives "Himno # 12 - " followed by the edition name looked up by
                // version.
                String title = "Himno # " + song.number + " - " + name;
                supportActionBar.setTitle(title);
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement HymnInteractionListener or attaching throws, so listener is
        // non-null from here until onDetach.
        if (context instanceof HymnInteractionListener) {
            this.listener = (HymnInteractionListener) context;
        }
        if (this.listener == null) {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener, OnHymnPageViewInteractionListener");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Only the first instance while currentHymn is null reads preferences; -1, from no
        // activity or nothing saved, becomes hymn 1.
        if (currentHymn == null) {
            Context context = getActivity();
            currentHymn = context == null ? -1 : context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getInt("himnoGuardado", -1);
        }
        if (currentHymn.intValue() == -1) {
            currentHymn = 1;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_hymn, menu);
        // Show the icons of the menu items through the hidden MenuBuilder setter
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method declaredMethod = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(menu, Boolean.TRUE);
            } catch (Exception e) {
                // icons simply stay hidden
            }
        }
        // SupportMenu offers group dividers on any API level; a plain Menu needs API 28 or later.
        if (menu instanceof SupportMenu) {
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        } else if (Build.VERSION.SDK_INT >= 28) {
            menu.setGroupDividerEnabled(true);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_hymn_pager, container, false);
        // The view is returned at once; the pager is wired later, from a new thread that posts
        // back to the UI thread.
        new Thread(new PagerInitTask(this, rootView, 0)).start();
        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDetach() {
        super.onDetach();
        // listener is null after detach, and action_edit casts it, so that item needs an attached
        // fragment.
        this.listener = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Menu taps that come before PagerInitTask has built the pager are not consumed.
        if (this.pager == null || this.adapter == null) {
            return false;
        }
        int currentItem = this.pager.getCurrentItem();
        // The current page's first Integer-tagged view, or null; the download branch checks for
        // this and takes the download button from the page itself.
        View viewWithTag = this.pager.findViewWithTag(currentItem);
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_play_cantado) {
            this.adapter.openDetail(viewWithTag, "cantado");
            return true;
        }
        if (itemId == R.id.action_play_pistas) {
            this.adapter.openDetail(viewWithTag, "pistas");
            return true;
        }
        if (itemId == R.id.action_download) {
            // The download button is taken from pageViews at the current index, which must hold
            // that page.
            if (viewWithTag != null) {
                this.adapter
                        .onDownloadClick(((View) this.adapter.pageViews.get(currentItem)).findViewById(R.id.icon_download));
            }
            return true;
        }
        // mediaType is a static on the adapter that HymnPageChangeListener reads on every page
        // change; it is also persisted through d_2.setHymnType. Text mode resets the page, and the
        // image and music-sheet modes reload it.
        if (itemId == R.id.action_show_text) {
            HymnPagerAdapter.mediaType = null;
            this.adapter.resetView(viewWithTag);
            com.bumptech.glide.d_2.setHymnType(getContext(), null);
            return true;
        }
        if (itemId == R.id.action_show_image) {
            HymnPagerAdapter.mediaType = "image";
            this.adapter.onRetry(viewWithTag);
            com.bumptech.glide.d_2.setHymnType(getContext(), HymnPagerAdapter.mediaType);
            return true;
        }
        if (itemId == R.id.action_show_music_sheet) {
            HymnPagerAdapter.mediaType = "music-sheet";
            this.adapter.onRetry(viewWithTag);
            com.bumptech.glide.d_2.setHymnType(getContext(), HymnPagerAdapter.mediaType);
            return true;
        }
        if (itemId == R.id.action_add_cantado) {
            showSongTypeDialog("cantado");
            return true;
        }
        if (itemId == R.id.action_add_pistas) {
            showSongTypeDialog("pistas");
            return true;
        }
        if (itemId == R.id.action_report) {
            // Report and share both show a message when no app can take the chooser intent; both
            // rely on MainActivity.instance being non-null.
            Intent intent = AppUtils.buildReportEmailIntent(
                    getContext(), currentVersion, currentHymn);
            try {
                MainActivity.instance
                        .startActivity(
                                Intent.createChooser(intent, "Selecciona tu cliente de correo"));
                return true;
            } catch (ActivityNotFoundException e) {
                MessageUtil.message(MainActivity.instance,
                        "Error",
                        "No es posible enviar correos desde tu dispositivo, por favor configura tu cuenta de correo.");
                return true;
            }
        }
        if (itemId == R.id.action_share) {
            Intent intent = AppUtils.buildShareHymnIntent(getContext(), currentVersion, currentHymn);
            try {
                MainActivity.instance.startActivity(Intent.createChooser(intent, "Compartir"));
            } catch (ActivityNotFoundException e2) {
                MessageUtil.message(MainActivity.instance, "Error", "No fue posible compartir el himno.");
            }
            // The share event is logged even when starting the chooser failed.
            AppUtils.logFirebaseEvent(null, "share_hymn_pressed");
            return true;
        }
        if (itemId == R.id.action_edit) {
            // Edit hands MainActivity a SongHolder with position 30 and the current song; the cast
            // requires the host to be MainActivity.
            SongHolder holder = new SongHolder();
            holder.position = 30;
            holder.song = new Song(currentVersion, currentHymn);
            MainActivity activity = (MainActivity) listener;
            activity.handleEvent(holder);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPrepareOptionsMenu(Menu menu) {
        // Opening the menu collapses the visible page's details and sources panels; if the details
        // panel was open, the FAB icon returns to play.
        if (this.pager != null) {
            int currentItem = this.pager.getCurrentItem();

            View viewWithTag = this.pager.findViewWithTag(currentItem);
            if (viewWithTag != null) {
                View overlay = viewWithTag.findViewById(R.id.panel_details);
                View secondOverlay = viewWithTag.findViewById(R.id.panel_sources);
                FloatingActionButton floatingActionButton = (FloatingActionButton) viewWithTag
                        .findViewById(R.id.fab_options);
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    overlay.setVisibility(View.GONE);
                    if (floatingActionButton != null) {
                        floatingActionButton
                                .setImageResource(R.drawable.ic_play);
                    }
                }
                if (secondOverlay != null
                        && secondOverlay.getVisibility() == View.VISIBLE) {
                    secondOverlay.setVisibility(View.GONE);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        // The host must be MainActivity; a resume resets the content layout and checks the first
        // bottom navigation item.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setContentLayout(R.layout.tab_screen);
            NavigationBarView navigationBarView = (BottomNavigationView) activity.findViewById(R.id.navigation);
            if (navigationBarView != null) {
                navigationBarView.getMenu().getItem(0).setChecked(true);
            }
            View pagerView = activity.findViewById(R.id.text_scroll);
            if (pagerView != null) {
                // Page images are tagged "image:" plus the page index, e.g. page 3 is "image:3";
                // the night filter is reapplied to it.
                ImageView imageView = (ImageView) pagerView.findViewById(R.id.text_scroll).findViewWithTag("image:" + currentPage);
                if (imageView != null) {
                    HymnCache.applyNightFilter(getContext(), imageView);
                }
            }
        }
    }
}
