package tasks;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.playlist.DownloadsFragment;
import app.playlist.PlaylistFragment2;
import app.playlist.SettingsClickListener;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Kind 0 is the back arrow of the hymnal toolbar: it goes up one level and never leaves the app,
 * from a playlist's songs to the playlists, from a book section's downloads to the download admin,
 * and from any other screen to the books' lists.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public NavigationClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        if (shown instanceof PlaylistFragment2) {
            activity.navigation.setSelectedItemId(R.id.navigation_downloads);
        } else if (shown instanceof DownloadsFragment) {
            new SettingsClickListener(7).onClick(v);
        } else {
            activity.showHome();
        }
    }
}
