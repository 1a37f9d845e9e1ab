package app.velmeza.pager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.lookup.LookupResult;
import app.player.HymnCache;
import app.playlist2.ResourceRequest;

import mx.cynetia.himnario.R;

/**
 * Page holder of the fullscreen image pager: the activity that shows it, and the edition and type
 * of its images. PageLoadCallback brings a downloaded page back here through TaskRunnable kind 4;
 * TaskResultHandler kind 0 reports a failed download through ActionRunnable kind 14.
 */
public final class ImageLoaderHolder {
    public final Activity activity;
    public final String type;
    public final String version;

    public ImageLoaderHolder(Activity activity, String type, String version) {
        this.activity = activity;
        this.type = type;
        this.version = version;
    }

    /**
     * Shows the image of page in view. With found false the path is ignored and storage is looked
     * up again, as after a download; if the file is still missing nothing changes and the progress
     * bar stays visible.
     */
    public final void handleClick(View view, Integer page, boolean found, String path) {
        if (!found) {
            LookupResult result = new ResourceRequest(type, version, page, true, false).findLocalFile(true);
            found = result.found;
            path = result.path;
        }
        if (found) {
            view.findViewById(R.id.prg_download).setVisibility(View.GONE);
            ImageView image = view.findViewById(R.id.img_hymn);
            image.setImageDrawable(Drawable.createFromPath(path));
            image.setTag(page);
            HymnCache.applyNightFilter(activity, image);
        }
    }
}
