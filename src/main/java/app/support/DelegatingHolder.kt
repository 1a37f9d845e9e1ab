package app.support

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.playlist.HymnPagerFragment
import app.playlist.PlaylistFragment
import app.playlist.SearchFragment
import app.playlist.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import mx.cynetia.himnario.activity.MainActivity

/**
 * Shared helper that wraps a single [target]; [kind] selects which of the implemented roles it plays.
 * Kind 17 is the bottom-navigation handler of MainActivity (the target): items home, search,
 * playlists and settings.
 */
class DelegatingHolder(
    @JvmField var target: Any?,
    @JvmField val kind: Int,
) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (kind) {
            17 -> {
                val listener = target
                if (listener != null) {
                    val navListener = listener as MainActivity
                    val analytics: FirebaseAnalytics? = MainActivity.firebaseAnalytics
                    val main = navListener
                    when (item.itemId) {
                        2131231293 -> {
                            // While the hymn pages are shown, show the home screen and forget the
                            // last hymn. Otherwise reopen the last hymn if one is kept.
                            if (!main.isDifferentLayout(2131231140)) {
                                main.showHome()
                                HymnPagerFragment.currentHymn = null
                            } else {
                                val key = HymnPagerFragment.currentHymn
                                if (key != null) main.selectHymnPage(HymnPagerFragment.currentVersion, key, null)
                                else main.showHome()
                            }
                        }
                        2131231295 -> {
                            main.applicationContext
                            if (main.isDifferentLayout(2131231370)) {
                                main.setContentLayout(2131427436)
                                main.replaceFragment(SearchFragment())
                            }
                        }
                        2131231296 -> {
                            if (main.isDifferentLayout(2131231431)) {
                                main.setContentLayout(2131427435)
                                val fragment: Fragment = PlaylistFragment()
                                fragment.arguments = Bundle()
                                main.replaceFragment(fragment)
                            }
                        }
                        2131231297 -> {
                            if (main.isDifferentLayout(2131231449)) {
                                main.setContentLayout(2131427436)
                                main.replaceFragment(SettingsFragment())
                            }
                        }
                    }
                }
                // Returns true so the bar selects the tapped item.
                return true
            }
        }
        return false
    }
}
