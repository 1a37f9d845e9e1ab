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

import mx.cynetia.himnario.R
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
                        R.id.navigation_home -> {
                            // While the hymn pages are shown, show the home screen and forget the
                            // last hymn. Otherwise reopen the last hymn if one is kept.
                            if (!main.isDifferentLayout(R.id.detailsRootHymn)) {
                                main.showHome()
                                HymnPagerFragment.currentHymn = null
                            } else {
                                val key = HymnPagerFragment.currentHymn
                                if (key != null) main.selectHymnPage(HymnPagerFragment.currentVersion, key, null)
                                else main.showHome()
                            }
                        }
                        R.id.navigation_search -> {
                            main.applicationContext
                            if (main.isDifferentLayout(R.id.screenSearch)) {
                                main.setContentLayout(R.layout.tab_screen)
                                main.replaceFragment(SearchFragment())
                            }
                        }
                        R.id.navigation_downloads -> {
                            if (main.isDifferentLayout(R.id.playlistsScreen)) {
                                main.setContentLayout(R.layout.tab_downloads_screen)
                                val fragment: Fragment = PlaylistFragment()
                                fragment.arguments = Bundle()
                                main.replaceFragment(fragment)
                            }
                        }
                        R.id.navigation_library -> {
                            if (main.isDifferentLayout(R.id.settingsScreen)) {
                                main.setContentLayout(R.layout.tab_screen)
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
