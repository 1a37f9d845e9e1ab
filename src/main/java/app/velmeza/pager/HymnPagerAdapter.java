/*
 * Builds the ViewPager pages, one per song in items, each showing either the song's text or a
 * locally stored file for the current mediaType. instantiateItem inflates a page and fills its
 * title and text from HymnCache. It also gives each control the Integer page position as tag and
 * wires its listener; onClick, onRetry, resetView and onDownloadClick use that tag to find the
 * song again. Media goes through loadPhoto, which starts a DownloadTask when the file is not
 * local, and then showPhoto, which loads the file with Glide and decides whether the next-page
 * button appears. mediaType and lowMemory are static, so every adapter instance shares them.
 * pageViews keeps the live pages so updateTextSize can reach them until destroyItem drops them.
 */
package app.velmeza.pager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.tasks.ActionRunnable;
import app.progress.ShowProgressTask;
import app.player.HymnCache;
import app.player.DownloadTask;
import app.catalog.AppConstants;
import app.catalog.PageMapLoader;
import screens.HymnInteractionListener;
import app.playlist2.Playlist;
import app.playlist2.ResourceRequest;
import app.playlist2.SongHolder;
import app.playlist2.Song;
import app.playlist3.PlaylistStore;
import app.util.AppUtils;
import mx.cynetia.himnario.util.MessageUtil;
import app.lookup.LookupResult;

public final class HymnPagerAdapter extends PagerAdapter
        implements View.OnClickListener {

    public final Context context;
    /**
     * Elements are cast to Song wherever they are read; a song's index here is its page position
     * and the Integer tag put on that page's controls.
     */
    public final AbstractList items;
    public final HymnInteractionListener host;
    /**
     * Live page roots keyed by position: filled in instantiateItem and emptied in destroyItem, so
     * it holds only pages the pager currently keeps.
     */
    public final SparseArray pageViews = new SparseArray();
    /**
     * Null until the first image load in showPhoto computes it; static, so it is computed once per
     * process and shared by all adapters.
     */
    public static Boolean lowMemory;
    public int textSize;
    /**
     * null means text mode, while "image" or "music-sheet" selects the media kind; static, so the
     * constructor and onClick overwrite it for every instance at once.
     */
    public static String mediaType;

    public HymnPagerAdapter(Context context, AbstractList list,
            HymnInteractionListener parentController, String contentType, int defaultFontSize) {
        this.context = context;
        this.items = list;
        this.host = parentController;
        mediaType = contentType;
        // Clamped to at least 14: a default of 12 becomes 14, while 18 stays 18.
        textSize = Math.max(defaultFontSize, 14);
    }

    /**
     * Hides the switch for the mode already active and shows the other two: "image" hides
     * switch_image, "music-sheet" hides switch_music_sheet, anything else hides switch_text.
     */
    public static void applyMediaVisibility(View root, String type) {
        // Climb up the hierarchy, stopping just below the container with id
        // R.id.fragmentRootHymnPager
        View carouselRoot;
        for(carouselRoot = root;
                carouselRoot.getParent() != null && carouselRoot.getParent() instanceof View;
                carouselRoot = (View) carouselRoot.getParent()) {
            if (((View) carouselRoot.getParent()).getId() == R.id.fragmentRootHymnPager) {
                break;
            }
        }
        // Searched from the climbed ancestor rather than root, so these panels can lie outside the
        // page; either may be absent, hence the null checks below.
        View imageCarousel = carouselRoot.findViewById(R.id.fab_image_panel);
        View musicSheetCarousel = carouselRoot.findViewById(R.id.panel_sources);
        // Looked up in root with no null checks, so every page layout must contain all three
        // switch views.
        View imageSwitchLayout = root.findViewById(R.id.switch_text);
        View musicSheetSwitchLayout = root.findViewById(R.id.switch_image);
        View photoSwitchLayout = root.findViewById(R.id.switch_music_sheet);
        if ("image".equals(type)) {
            imageSwitchLayout.setVisibility(View.VISIBLE);
            musicSheetSwitchLayout.setVisibility(View.GONE);
            photoSwitchLayout.setVisibility(View.VISIBLE);
            if (imageCarousel != null) {
                imageCarousel.setVisibility(View.GONE);
            }

            if (musicSheetCarousel != null) {
                musicSheetCarousel.setVisibility(View.GONE);
            }
        } else if ("music-sheet".equals(type)) {
            imageSwitchLayout.setVisibility(View.VISIBLE);
            musicSheetSwitchLayout.setVisibility(View.VISIBLE);
            photoSwitchLayout.setVisibility(View.GONE);
            if (imageCarousel != null) {
                imageCarousel.setVisibility(View.GONE);
            }

            if (musicSheetCarousel != null) {
                musicSheetCarousel.setVisibility(View.GONE);
            }
        } else {
            imageSwitchLayout.setVisibility(View.GONE);
            musicSheetSwitchLayout.setVisibility(View.VISIBLE);
            photoSwitchLayout.setVisibility(View.VISIBLE);
            if (imageCarousel != null) {
                imageCarousel.setVisibility(View.VISIBLE);
            }
        }

        AppUtils.getActiveContext();
        ImageView downloadIcon = (ImageView) root.findViewById(R.id.icon_download);
        AppUtils.getActiveContext();
        ImageView imageIcon = (ImageView) root.findViewById(R.id.switch_image);
        AppUtils.getActiveContext();
        ImageView sheetIcon = (ImageView) root.findViewById(R.id.switch_music_sheet);
    }

    /**
     * Also drops the position from pageViews so updateTextSize no longer touches the removed page.
     */
    @Override
    public final void destroyItem(ViewGroup container,
            int position,
            Object object) {
        container.removeView((View) object);
        this.pageViews.remove(position);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final boolean isViewFromObject(View view,
            Object object) {
        // Pages are identified by their root view, because instantiateItem returns the same view
        // it adds to the container.
        return view == object;
    }

    @Override
    public final View instantiateItem(ViewGroup container,
            int position) {
        // Inflated unattached (false) because the view is added to the container explicitly
        // further down.
        View carouselRoot = ((LayoutInflater) this.context.getSystemService("layout_inflater"))
                .inflate(R.layout.hymn_page, container, false);
        Song song = (Song) this.items.get(position);
        // Each new page starts at rank 0; loadPhoto uses rank as the lookup offset as is, while
        // showPhoto treats 0 as 1.
        song.rank = 0;
        String edition = song.version;
        Integer number = song.number;
        // The page JSON holds the title under "t" and the text under "x"; a missing key throws
        // JSONException, which skips the rest of this try block, but the page is still added
        // below.
        JSONObject text = HymnCache.loadPage(this.context, edition, number);

        try {
            View loadingLayout = carouselRoot.findViewById(R.id.text_layout);
            View musicSheetLayout = carouselRoot.findViewById(R.id.media_layout);
            TextView titleLabel = (TextView) carouselRoot.findViewById(R.id.hymn_page_title);
            titleLabel.setText(text.getString("t"));
            // Unit 2 is scaled pixels (sp); the title is 4 sp larger, e.g. 18 sp when textSize is
            // 14.
            titleLabel.setTextSize(2, (float) (this.textSize + 4));
            TextView contentLabel = (TextView) carouselRoot.findViewById(R.id.hymn_text);
            contentLabel.setText(text.getString("x"));
            contentLabel.setTextSize(2, (float) this.textSize);
            // Any non-null media type opens the page straight in media mode and starts showing or
            // downloading the file.
            if (mediaType != null) {
                carouselRoot.findViewById(R.id.text_layout).setVisibility(View.GONE);
                carouselRoot.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
                this.loadPhoto(carouselRoot, song);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                musicSheetLayout.setVisibility(View.GONE);
            }

            // Tag lets the photo view of a given page be found by "image:" plus its position.
            carouselRoot.findViewById(R.id.photo_view).setTag("image:" + position);
            // Cached songs need no download icon; otherwise it stays as inflated.
            boolean isCached = HymnCache.isCached(song);
            if (isCached) {
                carouselRoot.findViewById(R.id.icon_download).setVisibility(View.GONE);
            }

            // Songs already in the playlist store get the highlighted favourite button.
            if (PlaylistStore.INSTANCE.hasSong(this.context, edition, number)) {
                tintButton(carouselRoot.findViewById(R.id.fab_favorite), true);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // Added before applyMediaVisibility runs at the end, so its climb through getParent can
        // reach ancestors above the page.
        container.addView(carouselRoot);
        // Registered here so updateTextSize can resize this page while it lives.
        this.pageViews.put(position, carouselRoot);
        Integer positionTag = position;
        ArrayList<View> childViews = carouselRoot.getTouchables();
        int index = 0;
        int length = childViews.size();

        // Each tagless Button or ImageButton among the touchables gets the Integer position tag
        // and this adapter as click listener; the do-while skips other views and views already
        // tagged. FloatingActionButton extends ImageButton, so tagless FABs wired below first get
        // this listener and then have it replaced.
        while (true) {
            View childView;
            do {
                // The loop leaves only here: once all touchables are handled, the named controls
                // are wired and the page is returned.
                if (index >= length) {
                    // onRetry reads this Integer tag to find the song.
                    View controls = carouselRoot.findViewById(R.id.button_retry);
                    controls.setTag(positionTag);
                    controls.setOnClickListener(this);
                    View metadataContainer = carouselRoot.findViewById(R.id.panel_details);
                    View tabsContainer = carouselRoot.findViewById(R.id.panel_sources);
                    View musicSheetContainer = carouselRoot.findViewById(R.id.panel_footer);
                    FloatingActionButton imageModeButton = (FloatingActionButton) carouselRoot
                            .findViewById(R.id.fab_options);
                    // One progress task is shared by the footer click and both play buttons below.
                    ShowProgressTask progressTask = new ShowProgressTask(metadataContainer,
                            imageModeButton, tabsContainer, musicSheetContainer, 3);
                    musicSheetContainer.setOnClickListener(
                            new ProgressClickListener(progressTask, 0));
                    FloatingActionButton playerSheetButton = (FloatingActionButton) carouselRoot
                            .findViewById(R.id.fab_favorite);
                    playerSheetButton.setTag(positionTag);
                    playerSheetButton.setOnClickListener(
                            new ActionClickListener2(this, positionTag, playerSheetButton, 0));
                    FloatingActionButton shareButton = (FloatingActionButton) carouselRoot
                            .findViewById(R.id.fab_share);
                    shareButton.setTag(positionTag);
                    shareButton.setOnClickListener(
                            new ActionClickListener(0, this, positionTag));
                    imageModeButton.setTag(positionTag);
                    // The same four panels go to fab_image_panel's listener further down, but in a
                    // different argument order.
                    imageModeButton.setOnClickListener(new PanelToggleListener(tabsContainer,
                            metadataContainer, imageModeButton, musicSheetContainer));
                    FloatingActionButton musicSheetButton = (FloatingActionButton) carouselRoot
                            .findViewById(R.id.fab_play_cantado);
                    musicSheetButton.setTag(positionTag);
                    musicSheetButton.setOnClickListener(new SourceClickListener(this, progressTask, 0));
                    FloatingActionButton photoModeButton = (FloatingActionButton) carouselRoot
                            .findViewById(R.id.fab_play_pistas);
                    photoModeButton.setTag(positionTag);
                    photoModeButton.setOnClickListener(new SourceClickListener(this, progressTask, 1));
                    FloatingActionButton photoModeButton2 = (FloatingActionButton) carouselRoot
                            .findViewById(R.id.fab_image_panel);
                    Slider textSizeSlider = (Slider) carouselRoot.findViewById(R.id.slider_text_size);
                    TextView sliderValueLabel = (TextView) carouselRoot.findViewById(R.id.label_text_size);
                    TextView title2Label = (TextView) carouselRoot.findViewById(R.id.hymn_text);
                    TextView title3Label = (TextView) carouselRoot.findViewById(R.id.hymn_page_title);
                    // The slider and its label start from d_2.getTextSize, not from textSize used
                    // for the labels above.
                    int currentFontSize = com.bumptech.glide.d_2.getTextSize(this.context);
                    textSizeSlider.setValue((float) currentFontSize);
                    sliderValueLabel.setText(String.valueOf(currentFontSize));
                    photoModeButton2.setTag(positionTag);
                    photoModeButton2.setOnClickListener(
                            new PanelToggleListener(metadataContainer, imageModeButton,
                                    tabsContainer, musicSheetContainer));
                    ScrollView scrollPanel = (ScrollView) carouselRoot.findViewById(R.id.text_scroll);
                    // Single-element arrays let the listeners and runnables created here read and
                    // change the same scale factor, flag and freeze time.
                    float[] scaleFactor = new float[]{(float) com.bumptech.glide.d_2.getTextSize(this.context)};
                    boolean[] justScaled = new boolean[]{false};
                    // A no-argument Handler is bound to the thread running instantiateItem; the
                    // same instance is passed to both the slider listener and the pinch listener.
                    Handler textSizeHandler = new Handler();
                    int[] freezeTime = new int[]{0};
                    // The kind 12 task shares freezeTime with the slider listener; the kind 13
                    // task below shares scaleFactor with the pinch listener.
                    ActionRunnable textSizeTask = new ActionRunnable(12, this, freezeTime);
                    SeekBarListener seekBarListener = new SeekBarListener(sliderValueLabel, title2Label,
                            title3Label, freezeTime, textSizeHandler, textSizeTask);
                    textSizeSlider.addOnChangeListener(seekBarListener);
                    ActionRunnable resetTask = new ActionRunnable(13, this, scaleFactor);
                    ScaleGestureDetector scaleListener = new ScaleGestureDetector(this.context,
                            new PinchZoomListener(justScaled, scaleFactor, textSizeSlider, title2Label,
                                    title3Label, sliderValueLabel, textSizeHandler, resetTask));
                    // Touches on the text scroll view feed the scale detector, so pinching the
                    // text drives the same slider, labels and handler.
                    scrollPanel.setOnTouchListener(new TouchListener(scaleListener, 0));
                    carouselRoot.findViewById(R.id.page_anchor).setTag(positionTag);
                    // onDownloadClick reads this tag when the icon is tapped.
                    carouselRoot.findViewById(R.id.icon_download).setTag(positionTag);
                    View imageModeButton2 = carouselRoot.findViewById(R.id.button_next_page);
                    View musicSheetModeButton = carouselRoot.findViewById(R.id.button_fullscreen);
                    imageModeButton2.setTag(positionTag);
                    musicSheetModeButton.setTag(positionTag);
                    // One listener class serves both buttons, told apart by 0 for button_next_page
                    // and 1 for button_fullscreen.
                    imageModeButton2.setOnClickListener(new ButtonClickListener(this, 0));
                    musicSheetModeButton.setOnClickListener(new ButtonClickListener(this, 1));
                    applyMediaVisibility(carouselRoot, mediaType);
                    return carouselRoot;
                }

                childView = childViews.get(index);
                ++index;
            } while (!(childView instanceof Button) && !(childView instanceof ImageButton)
                    || childView.getTag() != null);

            childView.setTag(positionTag);
            childView.setOnClickListener(this);
        }
    }

    /**
     * true gives the primary tint with a white icon (-1 is opaque white); false gives the neutral
     * tint and icon colour. Resources come from MainActivity.instance, which must be set.
     */
    public static void tintButton(FloatingActionButton button, boolean primary) {
        if (primary) {
            Resources resources = MainActivity.instance.getResources();
            button.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(resources,
                    R.color.fab_primary_tint, (Resources.Theme) null)));
            button.setColorFilter(-1);
        } else {
            Resources resources = MainActivity.instance.getResources();
            button.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(
                    resources, R.color.fab_neutral_tint, (Resources.Theme) null)));
            button.setColorFilter(ResourcesCompat.getColor(MainActivity.instance.getResources(),
                    R.color.fab_neutral_icon, (Resources.Theme) null));
        }
    }

    /**
     * When fileExists is true, fileUrl is used as given; otherwise the local file is looked up
     * again and fileUrl is replaced by its path. Nothing happens when no hosting activity is found
     * or when it is finishing or destroyed.
     */
    public final void showPhoto(final View mediaView, final Song item, boolean fileExists, String fileUrl) {
        boolean isLoaded = true;
        Context context = this.context;

        // Unwrap the context to find the hosting activity
        Activity activity = null;
        // Walks getBaseContext until an Activity turns up; a context chain with no Activity ends
        // the loop with activity still null.
        Context mContext = context;
        while (mContext instanceof ContextWrapper) {
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
                break;
            }
            mContext = ((ContextWrapper) mContext).getBaseContext();
        }

        // Glide refuses to start loads for a destroyed activity, so the page is left untouched
        // once the host is gone.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if (fileExists) {
                isLoaded = fileExists;
            } else {
                ResourceRequest request = new ResourceRequest(mediaType, item.version, item.number,
                        false, false);
                // Offset falls back to 1 when rank is 0, so a fresh page looks up offset 1.
                request.offset = item.rank == 0 ? 1 : item.rank;
                LookupResult result = request.findLocalFile(true);
                isLoaded = result.found;
                fileUrl = result.path;
            }

            if (isLoaded) {
                mediaView.findViewById(R.id.image_progress).setVisibility(View.GONE);
                PhotoView photoView = mediaView.findViewById(R.id.photo_view);
                photoView.setAdjustViewBounds(true);
                // The file is already on disk, so Glide's disk cache is skipped.
                BaseRequestOptions options = (RequestOptions) new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
                // Devices with about 4 GB of RAM or less load downscaled RGB_565 images
                if (lowMemory == null) {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(
                            "activity");
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memInfo);
                    // Integer division by GiB: 4.5 GiB gives 4 and counts as low, 6 GiB gives 6
                    // and does not; anything under 5 GiB is low.
                    lowMemory = memInfo.totalMem / 1073741824L <= 4L;
                }

                RequestOptions requestOptions;
                if (lowMemory) {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    options.getClass();
                    DecodeFormat rgb = DecodeFormat.PREFER_RGB_565;
                    // The low-memory path decodes as RGB_565, caps the size at the screen (e.g.
                    // 1080 by 2340 pixels) and fits the image inside.
                    BaseRequestOptions rb = (RequestOptions) ((RequestOptions) options
                            .format(rgb))
                            .override(metrics.widthPixels, metrics.heightPixels);
                    rb.getClass();
                    requestOptions = (RequestOptions) rb.fitCenter();
                } else {
                    // Integer.MIN_VALUE on both sides is Glide's SIZE_ORIGINAL, so the image loads
                    // at full resolution.
                    requestOptions = (RequestOptions) options.override(-2147483648, -2147483648);
                }

                RequestManager glide = Glide.with(context);
                File file = new File(fileUrl);
                glide.as(Drawable.class)
                        .load(file)
                        .apply(requestOptions)
                        .into(photoView);
                photoView.setOnClickListener(
                        new ActionClickListener(1, this, item));
                HymnCache.applyNightFilter(context, photoView);
                View photoButton = mediaView.findViewById(R.id.button_next_page);
                Context apCxt = AppUtils.getActiveContext();
                String strEdit = mediaType;
                String type = item.version;
                // Per edition, remember whether the next page mapping skips ahead
                String fileName = PageMapLoader.buildMapFileName(strEdit, type);
                // Process-wide memo in PageMapLoader with one map per map file name, from page
                // number to whether the next-page button shows; false results are stored too, so
                // each page is worked out once.
                HashMap cache = PageMapLoader.reservedCache;
                Map<Integer, Boolean> pageMap = (Map) cache.get(fileName);
                if (pageMap == null) {
                    pageMap = new HashMap();
                    cache.put(fileName, pageMap);
                }
                Integer page = item.number;
                Boolean resvPage = pageMap.get(page);
                if (resvPage == null) {
                    resvPage = false;
                    int number = page;
                    HashMap<String, Integer> counts = AppConstants.pageCounts;
                    // Only pages below the edition's page count compare the mappings of page and
                    // page+1. A jump greater than 1 turns the button on: mappings 10 and 12 give
                    // true, 10 and 11 give false. A null mapping leaves false.
                    if (number < counts.get(type)) {
                        Integer[] pages = new Integer[2];
                        pages[0] = PageMapLoader.findPageMapping(apCxt, page, strEdit, type);
                        pages[1] = PageMapLoader.findPageMapping(apCxt, page + 1, strEdit, type);
                        if (pages[0] != null && pages[1] != null) {
                            resvPage = pages[1] - pages[0] <= 1 ? false : true;
                        }
                    }
                    // Forces true for the last page of one music-sheet edition, which the check
                    // above never reaches because page equals the count.
                    if ("music-sheet".equals(strEdit) && "2009".equals(type) && counts
                            .get(type).equals(page)) {
                        resvPage = true;
                    }
                    pageMap.put(page, resvPage);
                }

                if (resvPage) {
                    photoButton.setVisibility(View.VISIBLE);
                } else {
                    photoButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Routes by view id. R.id.switch_music_sheet selects "music-sheet" and R.id.switch_image selects
     * "image"; both pass the new type to d_2.setHymnType and reload the page. Views routed to onRetry
     * or onDownloadClick must carry an Integer position tag.
     */
    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
        case R.id.switch_image:
        case R.id.switch_music_sheet:
            if (v.getId() == R.id.switch_music_sheet) {
                mediaType = "music-sheet";
            } else {
                mediaType = "image";
            }

            com.bumptech.glide.d_2.setHymnType(this.context, mediaType);
            // onRetry reloads with the new value, since loadPhoto reads the static mediaType.
            this.onRetry(v);
            break;
        case R.id.switch_text:
            // Cleared before resetView so applyMediaVisibility inside it sees text mode.
            mediaType = null;
            this.resetView(v);
            com.bumptech.glide.d_2.setHymnType(this.context, mediaType);
            break;
        case R.id.button_retry:
            this.onRetry(v);
            break;
        case R.id.icon_download:
            this.onDownloadClick(v);
        }

    }

    /**
     * v must carry an Integer position tag and sit exactly three levels below the page root, which
     * is reached through getParent; a null v does nothing.
     */
    public final void onRetry(View v) {
        if (v != null) {
            int page = (Integer)v.getTag();
            Song item = (Song)this.items.get(page);
            ViewGroup carousel = (ViewGroup) v.getParent().getParent().getParent();
            this.loadPhoto(carousel, item);
            applyMediaVisibility(carousel, mediaType);
        }
    }

    /**
     * Returns unchanged when v, its tag or the song is null; otherwise it shows the text layout,
     * hides media and refreshes the switches.
     */
    public final void resetView(View v) {
        if (v != null && v.getTag() != null && this.items != null) {
            int page = (Integer)v.getTag();
            Song item = (Song)this.items.get(page);
            if (item == null) {
                return;
            }

            View carousel = (View) v.getParent().getParent().getParent();
            View loadingLayout = carousel.findViewById(R.id.text_layout);
            View musicSheetLayout = carousel.findViewById(R.id.media_layout);
            loadingLayout.setVisibility(View.VISIBLE);
            musicSheetLayout.setVisibility(View.GONE);
            applyMediaVisibility(carousel, mediaType);
        }
    }

    /**
     * Offers a checklist of the four resource kinds for the tagged song, with those not found
     * locally already checked. The dialog opens only while an activity is visible and no dialog
     * tracked in MessageUtil is showing; otherwise the tap does nothing.
     */
    public final void onDownloadClick(View v) {
        int page = (Integer)v.getTag();
        final Song item = (Song)this.items.get(page);
        // Same three-level climb as onRetry, so the icon must sit at that depth in the page.
        final ViewGroup downloadView = (ViewGroup) v.getParent().getParent().getParent();
        String[] names = new String[4];
        ArrayList downloadQueue = new ArrayList();
        Map<String, String> singularNames = AppConstants.singularTypeNames;
        names[0] = singularNames.get("cantado");
        names[1] = singularNames.get("pistas");
        names[2] = singularNames.get("image");
        names[3] = singularNames.get("music-sheet");
        // flags and downloadQueue come from the same four lookups; e.g. if only the image exists
        // locally, flags are {true, true, false, true} and the queue is [0, 1, 3].
        boolean[] flags = new boolean[4];
        if (!(new ResourceRequest("cantado", item.version, item.number, false, true)
                .findLocalFile(true)).found) {
            flags[0] = true;
            downloadQueue.add(0);
        }

        if (!(new ResourceRequest("pistas", item.version, item.number, false, true)
                .findLocalFile(true)).found) {
            flags[1] = true;
            downloadQueue.add(1);
        }

        if (!(new ResourceRequest("image", item.version, item.number, false, true)
                .findLocalFile(true)).found) {
            flags[2] = true;
            downloadQueue.add(2);
        }

        if (!(new ResourceRequest("music-sheet", item.version, item.number, false, true)
                .findLocalFile(true)).found) {
            flags[3] = true;
            downloadQueue.add(3);
        }

        MainActivity activity = MainActivity.instance;
        String title = "Descargar - Himno # " + item.number;
        MultiChoiceListener multiChoiceListener = new MultiChoiceListener(
                downloadQueue);
        // The multi-choice listener and the confirm listener receive the same downloadQueue list
        // instance.
        ConfirmClickListener clickListener = new ConfirmClickListener(this,
                downloadQueue, v, item, downloadView);
        if (!AppUtils.isNoActivityVisible()) {
            Dialog activeDialog = MessageUtil.lastDialog;
            if (activeDialog == null
                    || !activeDialog.isShowing()) {
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(activity,
                        R.style.ThemeOverlay_Himnario_Dialog);
                AlertDialog.Builder params = builder;
                params.setTitle(title);
                params.setMultiChoiceItems(names, flags, multiChoiceListener);
                params.setPositiveButton("Descargar", clickListener);
                params.setNegativeButton("Cancelar", clickListener);
                // Stored so that a second tap while this dialog is showing fails the check above.
                MessageUtil.lastDialog = builder.show();
            }
        }
    }

    /**
     * Switches the page to media mode, then either shows the local file for mediaType at offset
     * item.rank, or clears the image and starts a download. That download reports finish to
     * ItemUiTask and progress to ProgressResultCallback.
     */
    public final void loadPhoto(final View carousel, final Song item) {
        carousel.findViewById(R.id.text_layout).setVisibility(View.GONE);
        carousel.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
        carousel.findViewById(R.id.retry_panel).setVisibility(View.GONE);
        // The next page button shows again only once showPhoto has the image.
        carousel.findViewById(R.id.button_next_page).setVisibility(View.GONE);
        String edition = mediaType;
        LookupResult pair;
        String version = item.version;
        Integer number = item.number;
        ResourceRequest request = new ResourceRequest(edition, version, number,
                false, false);
        // rank is used as is here, unlike showPhoto's own lookup, which maps 0 to 1.
        request.offset = item.rank;
        pair = request.findLocalFile(true);

        if (!pair.found) {
            PhotoView imageView = carousel.findViewById(R.id.photo_view);
            // Cleared so a previous image is not shown while the download runs.
            imageView.setImageDrawable((Drawable) null);
            ProgressBar progressBar = carousel.findViewById(R.id.image_progress);
            progressBar.setVisibility(View.VISIBLE);
            int rank = item.rank;
            ItemUiTask uiTask = new ItemUiTask(this, carousel, item);
            ProgressResultCallback progressCallback = new ProgressResultCallback(this, carousel, progressBar);
            Object lock = DownloadTask.mainHandler;
            DownloadTask task = new DownloadTask(this.context, edition, version, number, rank, progressBar, false, false);
            task.finishListener = uiTask;
            task.progressListener = progressCallback;
            task.startDownload();
        } else {
            // Passing fileExists true makes showPhoto use this path without a second lookup.
            showPhoto(carousel, item, true, pair.path);
        }
    }

    /**
     * Picks the no-space string only when the first message contains "space" in any case, e.g. "No
     * space left on device"; an empty array or any other text gives the generic failure message.
     * The toast appears only while an activity is visible.
     */
    public final void showDownloadError(String[] msgs) {
        String msg = MainActivity.instance.getString(R.string.message_no_space);
        if (!(msgs.length > 0 ? msgs[0] : "").toLowerCase().contains("space")) {
            msg = "La descarga ha fallado.";
        }

        if (AppUtils.isActivityVisible()) {
            Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the resource kind named by type for this song at rank 0, after showing the
     * progress bar's parent. type fills the slot that loadPhoto fills with mediaType, and
     * completion goes to DownloadDoneCallback with the same page, type and bar.
     */
    public final void loadImage(final View carousel,
                           String type, final Song item, final ProgressBar progressBar) {
        ((ViewGroup) progressBar.getParent()).setVisibility(View.VISIBLE);
        String edition = item.version;
        DownloadDoneCallback doneCallback = new DownloadDoneCallback(
                this, item, carousel, type, progressBar);
        TaskResultCallback progressCallback = new TaskResultCallback(
                0, this, progressBar);
        Integer number = item.number;
        Object lock = DownloadTask.mainHandler;
        DownloadTask task = new DownloadTask(this.context,
                type, edition, number, 0, progressBar, false, true);
        task.finishListener = doneCallback;
        task.progressListener = progressCallback;
        task.startDownload();
    }

    /**
     * Applies newSize to each live page in pageViews, with the title 4 sp larger; it returns at
     * the first null entry, so pages after it keep their size.
     */
    public final void updateTextSize(int newSize) {
        int index = 0;

        while(index < this.pageViews.size()) {
            View pageView = (View)this.pageViews.valueAt(index);
            if (pageView == null) {
                return;
            }

            TextView titleLabel = pageView.findViewById(R.id.hymn_page_title);
            TextView contentLabel = pageView.findViewById(R.id.hymn_text);
            if (titleLabel != null) {
                titleLabel.setTextSize(2, (float) (newSize + 4));
            }

            if (contentLabel != null) {
                contentLabel.setTextSize(2, (float) newSize);
            }

            ++index;
        }

    }

    public final void openDetail(View anchor, String redirectTo) {
        AbstractList songs = this.items;

        Song item;
        // The update clause runs after each next(), so every song in items gets type set to
        // redirectTo, changing the list this adapter shares.
        for(Iterator iterator = songs.iterator(); iterator.hasNext(); item.type = redirectTo) {
            item = (Song)iterator.next();
        }

        // The anchor's Integer tag is the page position, used both to pick the current song and as
        // the playlist index.
        Integer anchorTag = (Integer)anchor.getTag();
        Playlist list = new Playlist(null, null, songs);
        Song current = (Song)songs.get(anchorTag);
        String editionName = AppConstants.editionNames.get(current.version);
        list.name = "Himnario " + editionName;
        // host must be a MainActivity, since the selection is handed to its handleEvent.
        SongHolder selection = new SongHolder();
        selection.position = 0;
        selection.view = anchor;
        selection.song = current;
        selection.playlist = list;
        selection.index = anchorTag;
        ((MainActivity) this.host).handleEvent(selection);
    }
}
