/*
 * Supplies a ViewPager with one zoomable hymn page per position, using the one-based page number
 * to find the image for the hymn type and version given at construction. Each page is inflated and
 * added to the container. It is then either shown at once from a local file found by
 * ResourceRequest, or, when none is found, fetched by a DownloadTask whose completion hands the
 * page to the shared ImageLoaderHolder. The view itself serves as the pager's key object, which
 * both the identity check and destroyItem rely on. Listeners for taps and for newly shown images
 * are set after construction and reach pages shown from local files.
 */
package mx.cynetia.himnario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;

import app.callback.DoneCallback;
import app.callback.ResultCallback;
import app.lookup.LookupResult;
import app.player.DownloadTask;
import app.playlist2.ResourceRequest;
import app.velmeza.pager.ImageLoaderHolder;
import app.velmeza.pager.PageLoadCallback;
import app.velmeza.pager.TaskResultHandler;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.listener.GenericParameterListener;
import mx.cynetia.himnario.vo.Action;

public final class HymnPageViewFullScreenAdapter extends PagerAdapter {
    /**
     * Static: constructing any adapter replaces these for every instance; a running download
     * shows its page through the holder, which keeps its own.
     */
    public static String type, version;
    /**
     * Per-instance copies of the constructor's type and version; page lookups and downloads use
     * these rather than the static fields, so a later adapter cannot redirect this one's pages.
     */
    private final String hymnType, hymnVersion;
    private final FullscreenActivity context;
    private final int pages;
    /**
     * One holder per adapter, shared by every page: local images and finished downloads are both
     * displayed through it.
     */
    private final ImageLoaderHolder holder;
    private GenericParameterListener<Action> onImageClick;
    private GenericParameterListener<PhotoView> onImageCreated;
    public HymnPageViewFullScreenAdapter(FullscreenActivity context, int pages, String type, String version) {
        this.context = context;
        this.pages = pages;
        HymnPageViewFullScreenAdapter.type = type;
        HymnPageViewFullScreenAdapter.version = version;
        this.hymnType = type;
        this.hymnVersion = version;
        this.holder = new ImageLoaderHolder(context, type, version);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated view as its key, so the key and the
        // view are the same object.
        return view == object;
    }

    @Override
    public final int getCount() {
        return this.pages;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view added in instantiateItem, so casting it back and removing it undoes
        // that add.
        container.removeView((View) object);
    }

    @Override
    public final View instantiateItem(ViewGroup container, int position) {
        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.pager_container_fullscreen, container, false);

        container.addView(view);

        PhotoView imgHymn = view.findViewById(R.id.img_hymn);
        // The tag uses the zero-based pager position while the lookup below uses the one-based
        // page: position 0 is tagged "image:0" and loads page 1.
        imgHymn.setTag("image:" + position);
        final Integer page = position + 1;
        String fileAbsolutePath;
        // Check if file exists on internal storage
        ResourceRequest fileSearch1 = new ResourceRequest(hymnType, hymnVersion, page, true, false);
        LookupResult fileSearchResult = fileSearch1.findLocalFile(true);
        boolean result = fileSearchResult.found;

        // If result exists then show it
        if (result) {
            fileAbsolutePath = fileSearchResult.path;
            showLocalImage(view, page, true, fileAbsolutePath);
        } else {
            ProgressBar prgDownload = view.findViewById(R.id.prg_download);
            // The progress bar stays hidden for local hits and is shown only when a download is
            // needed; the same bar is passed to the task.
            prgDownload.setVisibility(View.VISIBLE);
            // Download hymn image; the holder shows it, or toasts the failure
            DoneCallback onComplete = new PageLoadCallback(holder, view, page);
            ResultCallback onError = new TaskResultHandler(holder, 0);
            DownloadTask downloadHelper = new DownloadTask(context, hymnType, hymnVersion, page, null, prgDownload, true, false);
            downloadHelper.finishListener = onComplete;
            downloadHelper.progressListener = onError;
            downloadHelper.startDownload();
        }

        // Returned before any download finishes; the page fills in later through the holder
        // callback.
        return view;
    }

    /**
     * Shows the found image through the holder (night filter included) and lets a tap on it reach
     * onImageClick.
     */
    private void showLocalImage(View view, Integer page, boolean result, String fileAbsolutePath) {
        holder.handleClick(view, page, result, fileAbsolutePath);
        PhotoView imgHymn = view.findViewById(R.id.img_hymn);
        // The lambda calls notifyImageClick, which reads onImageClick at tap time, so a listener
        // set after the page was built is still used.
        imgHymn.setOnClickListener(clicked -> notifyImageClick(this, clicked));
        // onImageCreated is optional; with none set the image is only shown.
        if (onImageCreated != null) {
            onImageCreated.execute(imgHymn);
        }
    }

    public final void setOnImageClick(final GenericParameterListener<Action> onImageClick) {
        this.onImageClick = onImageClick;
    }

    public final void setOnImageCreated(final GenericParameterListener<PhotoView> onImageCreated) {
        this.onImageCreated = onImageCreated;
    }

    /**
     * Wraps the tapped view in an Action as its source and passes it on; taps are dropped while no
     * click listener is set.
     */
    public static void notifyImageClick(HymnPageViewFullScreenAdapter adapter, View view) {
        if (adapter.onImageClick != null) {
            Action action = new Action();
            action.setSource(view);
            adapter.onImageClick.execute(action);
        }
    }
}
