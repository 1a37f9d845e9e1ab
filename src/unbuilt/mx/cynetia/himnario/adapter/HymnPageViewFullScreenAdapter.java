package mx.cynetia.himnario.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.helper.DownloadHelper;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.listener.GenericListener;
import mx.cynetia.himnario.listener.GenericParameterListener;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.FileSearch;

/**
 * Pager over hymn page images in full screen. Each page is shown from storage, or downloaded first
 * when absent.
 */
public final class HymnPageViewFullScreenAdapter extends PagerAdapter {
    /**
     * Static: constructing any adapter replaces these for every instance, including downloads
     * still running for an earlier one.
     */
    public static String type, version;
    private final FullscreenActivity context;
    private final int pages;
    private GenericParameterListener<Action> onImageClick;
    private GenericParameterListener<PhotoView> onImageCreated;
    public HymnPageViewFullScreenAdapter(FullscreenActivity context, int pages, String type, String version) {
        this.context = context;
        this.pages = pages;
        HymnPageViewFullScreenAdapter.type = type;
        HymnPageViewFullScreenAdapter.version = version;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough and destroyItem can cast it back to a View.
        return view == object;
    }

    @Override
    public final int getCount() {
        return this.pages;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final View instantiateItem(ViewGroup container, int position) {
        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.pager_container_fullscreen, container, false);

        container.addView(view);

        PhotoView imgHymn = view.findViewById(R.id.img_hymn);
        // Interim tag until the image is shown; showLocalImage then replaces it with the Integer
        // page number.
        imgHymn.setTag("image:" + position);
        // Pages are 1-based: position 0 is page 1.
        final Integer page = position + 1;
        String fileAbsolutePath;
        // Check if file exists on internal storage
        FileSearch fileSearch1 = new FileSearch(type, version, page, true, false);
        FileSearch.FileSearchResult fileSearchResult = fileSearch1.execute(true);
        boolean result = fileSearchResult.isFound();

        // If result exists then show it
        if (result) {
            fileAbsolutePath = fileSearchResult.getPath();
            showLocalImage(view, page, true, fileAbsolutePath);
        } else {
            ProgressBar prgDownload = view.findViewById(R.id.prg_download);
            prgDownload.setVisibility(View.VISIBLE);
            // Download hymn image
            GenericListener onComplete = () -> context.runOnUiThread(() -> loadLocalImage(this, view, page));
            GenericParameterListener<String> onError = text -> context.runOnUiThread(() -> showDownloadError(this,text));
            DownloadHelper downloadHelper = new DownloadHelper(context, type, version, page, null, prgDownload, true, false);
            downloadHelper.setOnComplete(onComplete);
            downloadHelper.setOnError(onError);
            downloadHelper.start();
        }

        return view;
    }

    public static void loadLocalImage(HymnPageViewFullScreenAdapter adapter, View view, Integer page) {
        adapter.showLocalImage(view, page, false, null);
    }

    public static void showDownloadError(HymnPageViewFullScreenAdapter adapter, String[] text) {
        AppCompatActivity appCompatActivity = adapter.context;
        String exception = text.length > 0 ? text[0] : "";
        String msg = appCompatActivity.getResources().getString(R.string.snc_Wifi_Off);
        // Only a failure whose text mentions "space", case-insensitively, keeps the resource
        // message. Any other text, or an empty array, gives the generic message.
        if (!exception.toLowerCase().contains("space")) {
            msg = "La descarga ha fallado.";
        }
        if (Utils.isActivityRunning()) {
            Toast.makeText(appCompatActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * With result false the path argument is ignored and storage is searched again, as after a
     * download. If the file is still absent nothing changes and the progress bar stays visible.
     */
    private void showLocalImage(View view, Integer page, boolean result, String fileAbsolutePath) {
        String fileAbsolutePath1;
        if (!result) {
            FileSearch fileSearch1 = new FileSearch(type, version, page, true, false);
            FileSearch.FileSearchResult fileSearchResult = fileSearch1.execute(true);
            result = fileSearchResult.isFound();
            fileAbsolutePath1 = fileSearchResult.getPath();
        } else {
            fileAbsolutePath1 = fileAbsolutePath;
        }

        if (result) {
            ProgressBar prgDownload = view.findViewById(R.id.prg_download);
            prgDownload.setVisibility(View.GONE);
            PhotoView imgHymn = view.findViewById(R.id.img_hymn);
            Drawable image = Drawable.createFromPath(fileAbsolutePath1);
            imgHymn.setImageDrawable(image);
            imgHymn.setOnClickListener(clicked -> notifyImageClick(this, clicked));
            imgHymn.setTag(page);
            HymnHelper.checkNegativeView(this.context, imgHymn);
            if (onImageCreated != null) {
                onImageCreated.execute(imgHymn);
            }
        }
    }

    public final void setOnImageClick(final GenericParameterListener<Action> onImageClick) {
        this.onImageClick = onImageClick;
    }

    public final void setOnImageCreated(final GenericParameterListener<PhotoView> onImageCreated) {
        this.onImageCreated = onImageCreated;
    }

    public static void notifyImageClick(HymnPageViewFullScreenAdapter adapter, View view) {
        if (adapter.onImageClick != null) {
            Action action = new Action();
            action.setSource(view);
            adapter.onImageClick.execute(action);
        }
    }
}
