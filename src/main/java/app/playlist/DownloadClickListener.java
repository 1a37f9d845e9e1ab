/*
 * Click listener switched by action code: 1 opens the hymn page named by the static version and
 * number in HymnDetailFragment, while 0 or any other value cancels every download through
 * DownloadService.
 */
package app.playlist;

import android.view.View;

import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.DownloadService;

public final class DownloadClickListener implements View.OnClickListener {

    public final int action;

    public DownloadClickListener(int i) {
        this.action = i;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
            default:
                DownloadService.cancelAll();
                break;
            case 1:
                MainActivity.instance.selectHymnPage(
                        HymnDetailFragment.version, HymnDetailFragment.hymnNumber, null);
                break;
        }
    }
}
