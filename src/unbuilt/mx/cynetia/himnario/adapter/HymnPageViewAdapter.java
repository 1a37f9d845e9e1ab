/*
 * Builds a ViewPager page for each hymn in the list, showing either the hymn's text from its JSON
 * or a local image or music sheet, chosen by the static contentType that every page and adapter
 * instance shares. instantiateItem inflates each page, tags its buttons with the page position and
 * wires them to onClick or to listener objects that call the public static helpers here with the
 * adapter passed in. Image display first searches for a local file and, if none is found,
 * downloads it with DownloadHelper and then shows it on the UI thread through showLocalImage. Play
 * and fullscreen requests become Action objects handed to MainActivity, and reconfigureButtons
 * matches the switch buttons to the current mode and the stored preferences.
 */
package mx.cynetia.himnario.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.internal.f_2;
import com.facebook.internal.g;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.d_2;
import kotlin.random.RandomKt;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.HymnFragment;
import mx.cynetia.himnario.fragment.OptionListener;
import mx.cynetia.himnario.helper.DownloadHelper;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.listener.GenericListener;
import mx.cynetia.himnario.listener.GenericParameterListener;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MapperUtil;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.FileSearch;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.DeleteAdminActionListener;
import listeners.DownloadAdminActionListener;
import listeners.DownloadChoiceListener;
import listeners.DownloadErrorListener;
import listeners.FavoriteClickListener;
import listeners.FullscreenClickListener;
import listeners.MultiChoiceListener;
import listeners.OptionsClickListener;
import listeners.ShareClickListener;

/**
 * Page adapter whose page views are their own key objects, and which also serves as the click
 * listener for the buttons on every page.
 */
public final class HymnPageViewAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Songs backing the pages, indexed by the Integer position stored in each button's tag; play
     * mutates these Song objects.
     */
    private final List<Song> hymnList;
    private final HymnFragment.OnHymnPageViewInteractionListener actionListener;
    private OptionListener optionListener; // Menu
    /**
     * Static mode shared by all pages: null means text, while "image" or "music-sheet" selects the
     * image layout and is the file type searched for and downloaded. Changing it affects pages
     * built or refreshed afterwards.
     */
    public static String contentType;
    private final int textSize;
    final Context context;

    /**
     * Overwrites the static contentType, so creating an adapter also changes the mode that any
     * other instance reads.
     */
    public HymnPageViewAdapter(Context context, final List<Song> hymnList, HymnFragment.OnHymnPageViewInteractionListener listener, String type, int fontSize) {
        this.actionListener = listener;
        this.hymnList = hymnList;
        this.context = context;
        contentType = type;
        textSize = fontSize;

        RandomKt.getTotalMemory();
    }

    @NonNull
    @Override
    public final View instantiateItem(@NonNull ViewGroup container, int position) {
        int textSize = this.textSize;
        Context context = this.context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hymn_page_layout, container, false);

        final Song song = hymnList.get(position);

        // The page is reset to 0 every time the view is rebuilt, so a hymn shown again starts on
        // its first image page; showLocalImage searches page 1 when it sees 0.
        song.setPage(0);

        JSONObject jsonObject = HymnHelper.getHymnJSON(context, song.getVersion(), song.getNumber());

        try {
            View linearLayoutText = view.findViewById(R.id.hymn_page_linearlayout_text);
            View linearLayoutImage = view.findViewById(R.id.hymn_page_linearlayout_image);
            TextView titleTextView = view.findViewById(R.id.hymn_page_textview_title);
            TextView verscicleTextView = view.findViewById(R.id.hymn_page_textview_verscicle);

            titleTextView.setText(jsonObject.getString("t"));
            // The title is 4sp larger than the verses, for example 22sp when the font size is 18.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 4);

            verscicleTextView.setText(jsonObject.getString("x"));
            verscicleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // The static mode decides the layout: null shows text only, and any other value hides
            // the text and loads the image at once.
            if (HymnPageViewAdapter.contentType == null) {
                linearLayoutText.setVisibility(View.VISIBLE);
                linearLayoutImage.setVisibility(View.GONE);
            } else {
                linearLayoutText.setVisibility(View.GONE);
                linearLayoutImage.setVisibility(View.VISIBLE);
                showImage(view, song);
            }

            View luftImageView = view.findViewById(R.id.hymn_page_photoview_image);
            // Gets a String tag, unlike the Integer position tags on the buttons, so the loop
            // below leaves it untouched.
            luftImageView.setTag("image:" + position);

            // The download button is hidden only when every resource type is already on the
            // device.
            if (HymnHelper.allTypesExists(song)) {
                view.findViewById(R.id.hymn_page_btn_download).setVisibility(View.GONE);
            }

            boolean isFavorite = Utils.isFavorite(context, song.getVersion(), song.getNumber());

            // Only the favorite styling is applied here; a non-favorite keeps the layout's default
            // look.
            if (isFavorite) {
                setFavorite((FloatingActionButton) view.findViewById(R.id.hymn_page_btn_favorite), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        container.addView(view);

        Integer positionObj = position;

        // Gives each touchable Button or ImageButton that has no tag yet the position tag and this
        // adapter as listener. This runs before the explicit wiring below, so the listeners set
        // later replace it for the options, favorite, share, change-page and delete buttons.
        for (View viewItem : view.getTouchables()) {
            if (viewItem instanceof Button || viewItem instanceof ImageButton) {
                if (viewItem.getTag() == null) {
                    viewItem.setTag(positionObj);
                    viewItem.setOnClickListener(this);
                }
            }
        }

        View imageButton = view.findViewById(R.id.hymn_page_imagebutton_image);
        imageButton.setTag(positionObj);
        imageButton.setOnClickListener(this);

        FloatingActionButton buttonOptions = view.findViewById(R.id.hymn_page_btn_options);
        buttonOptions.setTag(positionObj);
        buttonOptions.setOnClickListener(new OptionsClickListener(this, positionObj));

        FloatingActionButton favorite = view.findViewById(R.id.hymn_page_btn_favorite);
        favorite.setTag(positionObj);
        favorite.setOnClickListener(new FavoriteClickListener(this, positionObj, favorite));

        FloatingActionButton share = view.findViewById(R.id.hymn_page_btn_share);
        share.setTag(positionObj);
        share.setOnClickListener(new ShareClickListener(this, positionObj));

        // The fullscreen view gets its position tag but no click listener here.
        View fullscreen = view.findViewById(R.id.hymn_page_text_fullscreen);
        fullscreen.setTag(positionObj);

        view.findViewById(R.id.hymn_page_btn_download).setTag(positionObj);

        // buttonDownload here holds the change-page button, not the download button, and it is
        // given a DownloadAdminActionListener.
        View buttonDownload = view.findViewById(R.id.hymn_page_btn_change_page);
        View buttonDelete = view.findViewById(R.id.hymn_page_btn_delete);

        buttonDownload.setTag(positionObj);
        buttonDelete.setTag(positionObj);

        buttonDownload.setOnClickListener(new DownloadAdminActionListener(this, 0));
        buttonDelete.setOnClickListener(new DeleteAdminActionListener(this, 0));

        // Runs last so the button visibility reflects both the current mode and the stored
        // preferences.
        reconfigureButtons(view, HymnPageViewAdapter.contentType);

        return view;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.hymn_page_imagebutton_image:
                showImageFromView(view);
                break;
            case R.id.hymn_page_btn_download:
                download(view);
                break;
            case R.id.hymn_page_btn_image:
                contentType = "image";
                d_2.setHymnType(context, contentType);
                showImageFromView(view);
                break;
            case R.id.hymn_page_btn_music_sheet:
                contentType = "music-sheet";
                d_2.setHymnType(context, contentType);
                showImageFromView(view);
                break;
            case R.id.hymn_page_btn_text:
                contentType = null;
                showText(view);
                d_2.setHymnType(context, contentType);
                break;
            case R.id.hymn_page_btn_play_sing:
                play(view, "cantado");
                break;
            case R.id.hymn_page_btn_play_tracks:
                play(view, "pistas");
                break;
        }
    }

    /**
     * May stay null; notifyOptionListener checks for that before calling it.
     */
    public final void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public final int getCount() {
        return hymnList.size();
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; the Song and its page number are kept in hymnList.
        container.removeView((View) object);
    }

    /**
     * Shows an image file on the page. When previousIsFound is false it searches again for the
     * current contentType and page, with page 0 searched as page 1 (page 0 to page 1, page 2 to
     * page 2). If nothing is found, the view is left unchanged and the progress bar stays as it
     * was.
     */
    final void showLocalImage(View rootView, Song song, boolean previousIsFound, String previousResultPath) {
        boolean isFound = previousIsFound;
        String filePath = previousResultPath;

        if (!previousIsFound) {
            FileSearch filSearch = new FileSearch(HymnPageViewAdapter.contentType, song.getVersion(), song.getNumber(), false, false);
            filSearch.setPage(song.getPage() != 0 ? song.getPage() : 1);

            FileSearch.FileSearchResult result = filSearch.execute(true);

            isFound = result.isFound();
            filePath = result.getPath();
        }

        if (isFound) {
            rootView.findViewById(R.id.hymn_page_progressbar_image).setVisibility(View.GONE);

            PhotoView photoView = rootView.findViewById(R.id.hymn_page_photoview_image);
            photoView.setAdjustViewBounds(true);
            // Drawable.createFromPath returns null when the file cannot be decoded, which leaves
            // the PhotoView empty.
            Drawable image = Drawable.createFromPath(filePath);
            photoView.setImageDrawable(image);
            photoView.setOnClickListener(new FullscreenClickListener(0, this, song));

            HymnHelper.checkNegativeView(context, photoView);

            View buttonPage = rootView.findViewById(R.id.hymn_page_btn_change_page);
            String version = song.getVersion(), typeImage = HymnPageViewAdapter.contentType;
            // The change-page button appears only when MapperUtil reports more pages for this
            // hymn, type and version.
            boolean hasMorePages = MapperUtil.hasMorePages(Utils.getContext(), song.getNumber(), typeImage, version);

            if (hasMorePages) {
                buttonPage.setVisibility(View.VISIBLE);
            } else {
                buttonPage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a green background with a white icon for a favorite, and the grayAvatar background
     * with a gray icon otherwise. Colors come from MainActivity.activity's resources, so that
     * static activity must be set.
     */
    private static void setFavorite(FloatingActionButton favorite, boolean news) {
        if (news) {
            favorite.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(MainActivity.activity.getResources(), R.color.green, null)));
            favorite.setColorFilter(Color.WHITE);
        } else {
            favorite.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(MainActivity.activity.getResources(), R.color.grayAvatar, null)));
            favorite.setColorFilter(ResourcesCompat.getColor(MainActivity.activity.getResources(), R.color.gray, null));
        }
    }

    /**
     * Wraps the position in a one-element array for the option listener, and does nothing when no
     * listener is set.
     */
    public static void notifyOptionListener(HymnPageViewAdapter adapter, Integer position) {
        OptionListener optionListener = adapter.optionListener;
        if (optionListener != null) {
            optionListener.execute(new Integer[]{position});
        }
    }

    /**
     * Flips the stored favorite state and then the button's look. The button is restyled only
     * after storage succeeds, so a JSONException leaves both unchanged.
     */
    public static void toggleFavorite(HymnPageViewAdapter adapter, Integer position, FloatingActionButton favorite) {
        Context context = adapter.context;
        Song song = adapter.hymnList.get(position);

        try {
            boolean isFavorite = Utils.isFavorite(context, song.getVersion(), song.getNumber());

            if (isFavorite) {
                Utils.removePlaylistSongJSON(context, Constants.DB_PLAYLIST_FAVORITES_ID, song.getVersion(), song.getNumber());
            } else {
                Utils.savePlaylistSong(context, Constants.DB_PLAYLIST_FAVORITES_ID, song.getType(), song.getVersion(), song.getNumber());
            }

            setFavorite(favorite, !isFavorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showFullscreen(View view, HymnPageViewAdapter adapter, Song song) {
        adapter.fullscreen(view, song);
    }

    public static void showFullscreenFromTag(HymnPageViewAdapter adapter, View view) {
        // The view's tag must be the Integer position; any other tag makes the cast fail.
        int index = (Integer) view.getTag();
        adapter.fullscreen(view, adapter.hymnList.get(index));
    }

    /**
     * Opens the system chooser with the share intent and shows an error dialog when no activity
     * can handle it.
     */
    public static void shareHymn(HymnPageViewAdapter adapter, Integer position) {
        Song song = adapter.hymnList.get(position);
        Intent shareIntent = Utils.getIntentShareHymn(adapter.context, song.getVersion(), song.getNumber());

        try {
            MainActivity.activity.startActivity(Intent.createChooser(shareIntent, "Compartir"));
        } catch (ActivityNotFoundException e) {
            MessageUtil.message(MainActivity.activity, "Error", "No fue posible compartir el himno.");
        }
    }

    /**
     * Sends an action of type 100 with the source view, the song and the current mode to
     * MainActivity. The cast requires the interaction listener to be MainActivity itself.
     */
    private void fullscreen(View view, Song song) {
        Action action = new Action();
        action.setActionType(100);
        action.setSource(view);
        action.setSong(song);
        action.setContentType(contentType);

        ((MainActivity) actionListener).onActionFromHymn(action);
    }

    /**
     * Sets the given playback type on every song in the shared list, then builds a playlist from
     * the whole list starting at the tagged position. The playlist name comes from hymnalNames,
     * keyed by the current song's version.
     */
    public final void play(View view, String type) {
        List<Song> songs = getHymnList();

        for (Song song : songs) {
            song.setType(type);
        }

        Integer position = (Integer) view.getTag();
        Playlist playlist = new Playlist(null, null, songs);
        Song currentSong = songs.get(position);
        String hymnalKey = currentSong.getVersion();
        playlist.setName("Himnario " + Constants.hymnalNames.get(hymnalKey));

        Action action = new Action();
        action.setActionType(0);
        action.setSource(view);
        action.setSong(currentSong);
        action.setPlaylist(playlist);
        action.setPosition(position);

        ((MainActivity) actionListener).onActionFromHymn(action);
    }

    /**
     * Offers a multi-choice dialog of the four resource types for this hymn, with every type not
     * yet on the device checked in advance. Example: if only the image exists, entries 0, 1 and 3
     * are checked and selected starts as [0, 1, 3]. Index order must match items and
     * downloadSelected.
     */
    public final void download(View view) {
        int index = (Integer) view.getTag();
        Song song = hymnList.get(index);
        // The page root is taken as three levels above the clicked button, so this depends on the
        // nesting in the page layout.
        final ViewGroup parent = (ViewGroup) view.getParent().getParent().getParent();

        final ArrayList<Integer> selected = new ArrayList<>();
        final CharSequence[] items = {
                Constants.hymnTypeMap.get("cantado"),
                Constants.hymnTypeMap.get("pistas"),
                Constants.hymnTypeMap.get("image"),
                Constants.hymnTypeMap.get("music-sheet")
        };
        boolean[] itemsChecked = new boolean[items.length];
        boolean isFound;

        // Resources not yet on the device start out checked and selected
        isFound = new FileSearch("cantado", song.getVersion(), song.getNumber(), false, true).execute(true).isFound();

        if (!isFound) {
            itemsChecked[0] = true;
            selected.add(0);
        }

        isFound = new FileSearch("pistas", song.getVersion(), song.getNumber(), false, true).execute(true).isFound();

        if (!isFound) {
            itemsChecked[1] = true;
            selected.add(1);
        }

        isFound = new FileSearch("image", song.getVersion(), song.getNumber(), false, true).execute(true).isFound();

        if (!isFound) {
            itemsChecked[2] = true;
            selected.add(2);
        }

        isFound = new FileSearch("music-sheet", song.getVersion(), song.getNumber(), false, true).execute(true).isFound();

        if (!isFound) {
            itemsChecked[3] = true;
            selected.add(3);
        }

        // A dialog opens only while the activity is running and no earlier dialog recorded in
        // MessageUtil.lastDialog is showing, so repeated taps do not stack dialogs.
        Dialog lastDialog = MessageUtil.lastDialog;

        String title = "Descargar - Himno # " + song.getNumber();
        MultiChoiceListener dialogInterfaceOnMultiChoiceClickListener = new MultiChoiceListener(selected);
        // One listener serves both buttons; downloadSelected acts only on the positive one.
        DownloadChoiceListener dialogInterfaceOnClickListener = new DownloadChoiceListener(this, selected, view, song, parent);

        if (!Utils.isActivityNotRunning() && (lastDialog == null || !lastDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activity);
            builder.setTitle(title);
            builder.setMultiChoiceItems(items, itemsChecked, dialogInterfaceOnMultiChoiceClickListener);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Descargar", dialogInterfaceOnClickListener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", dialogInterfaceOnClickListener);
            dialog.show();
            MessageUtil.lastDialog = dialog;
        }
    }

    /**
     * Starts a download for each index left in selected, each paired with its own progress bar
     * found in the page root by numeric id. Cancel or any other button does nothing.
     */
    public static void downloadSelected(HymnPageViewAdapter adapter, ArrayList<Integer> selected, View view, Song song, ViewGroup parent, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (selected.contains(0)) {
                adapter.downloadResource(view, "cantado", song, (ProgressBar) parent.findViewById(2131231338));
            }
            if (selected.contains(1)) {
                adapter.downloadResource(view, "pistas", song, (ProgressBar) parent.findViewById(2131231340));
            }
            if (selected.contains(2)) {
                adapter.downloadResource(view, "image", song, (ProgressBar) parent.findViewById(2131231335));
            }
            if (selected.contains(3)) {
                adapter.downloadResource(view, "music-sheet", song, (ProgressBar) parent.findViewById(2131231337));
            }
        }
    }

    /**
     * Shows the progress bar's container and downloads one resource type at page 0. Completion
     * runs on the UI thread, where the download button is hidden once every type exists.
     */
    private void downloadResource(View view, String type, Song song, ProgressBar progressBar) {
        ((ViewGroup) progressBar.getParent()).setVisibility(View.VISIBLE);

        GenericListener onComplete = () -> ((Activity) context).runOnUiThread(() -> {
            if (HymnHelper.allTypesExists(song)) {
                view.setVisibility(View.GONE);
            }

            // The bar is filled to 100% and tinted only when the file for this type can now be
            // found, and a delayed task is posted after 5 seconds.
            if (new FileSearch(type, song.getVersion(), song.getNumber(), false, true).execute(true).isFound()) {
                progressBar.setProgress(100);
                progressBar.getProgressDrawable().setColorFilter(
                        ResourcesCompat.getColor(context.getResources(), 2131034363, null), PorterDuff.Mode.MULTIPLY);
                new Handler().postDelayed(new g(progressBar, 1), 5000L);
            }
        });
        DownloadErrorListener onError = new DownloadErrorListener(0, this, progressBar);

        DownloadHelper downloadHelper = new DownloadHelper(context, type, song.getVersion(), song.getNumber(), 0, progressBar, false, true);
        downloadHelper.setOnComplete(onComplete);
        downloadHelper.setOnError(onError);
        downloadHelper.start();
    }

    /**
     * Resolves the song from the button's position tag and the page root three levels up, loads
     * the image for the current mode, then refreshes the buttons.
     */
    public final void showImageFromView(View view) {
        if (view == null) {
            return;
        }

        int index = (Integer) view.getTag();
        Song song = hymnList.get(index);
        final ViewGroup parent = (ViewGroup) view.getParent().getParent().getParent();

        showImage(parent, song);
        reconfigureButtons(parent, HymnPageViewAdapter.contentType);
    }

    /**
     * Switches the page to the image layout and searches for the current mode's file at the song's
     * page. Found: the path is passed on so showLocalImage skips a second search. Not found: the
     * image is cleared and a download starts. Its completion calls showLocalImage, which searches
     * again with whatever contentType holds at that moment.
     */
    private void showImage(View view, Song song) {
        view.findViewById(R.id.hymn_page_linearlayout_text).setVisibility(View.GONE);
        view.findViewById(R.id.hymn_page_linearlayout_image).setVisibility(View.VISIBLE);
        view.findViewById(R.id.admin_image_container).setVisibility(View.GONE);

        String typeImage = HymnPageViewAdapter.contentType;
        FileSearch filSearch = new FileSearch(typeImage, song.getVersion(), song.getNumber(), false, false);

        filSearch.setPage(song.getPage());

        FileSearch.FileSearchResult result = filSearch.execute(true);

        if (!result.isFound()) {
            PhotoView photoView = view.findViewById(R.id.hymn_page_photoview_image);
            photoView.setImageDrawable(null);
            ProgressBar progressBar = view.findViewById(R.id.hymn_page_progressbar_image);
            progressBar.setVisibility(View.VISIBLE);

            DownloadHelper downloadHelper = new DownloadHelper(context, typeImage, song.getVersion(), song.getNumber(), song.getPage(), progressBar, false, false);
            GenericListener listener1 = () -> ((Activity) context).runOnUiThread(() -> showLocalImage(view, song, false, null));

            downloadHelper.setOnComplete(listener1);
            // On a failed download, the admin container is shown again, the progress bar is hidden
            // and a toast is raised, all on the UI thread.
            downloadHelper.setOnError((GenericParameterListener<String[]>) returns -> ((Activity) context).runOnUiThread(() -> {
                view.findViewById(R.id.admin_image_container).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                showErrorMessage(returns);
            }));
            downloadHelper.start();
        } else {
            showLocalImage(view, song, true, result.getPath());
        }
    }

    /**
     * Hides the whole container around the progress bar, not just the bar, before reporting the
     * error.
     */
    public static void hideBarAndShowError(HymnPageViewAdapter adapter, ProgressBar progressBar, String[] returns) {
        ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
        adapter.showErrorMessage(returns);
    }

    /**
     * Posts the error handling onto the UI thread with the adapter, bar and error values.
     */
    public static void showErrorOnUiThread(HymnPageViewAdapter adapter, final ProgressBar progressBar, final String[] returns) {
        ((Activity) adapter.context).runOnUiThread(new f_2(adapter, progressBar, returns, 2));
    }

    /**
     * Switches an existing page back to the text layout, which instantiateItem already filled, and
     * does nothing if the view, its tag, the list or the song is null.
     */
    public final void showText(View view) {
        if (view == null || view.getTag() == null || hymnList == null) {
            return;
        }

        int index = (Integer) view.getTag();
        Song song = hymnList.get(index);

        if (song == null) {
            return;
        }

        View parent = (View) view.getParent().getParent().getParent();
        parent.findViewById(R.id.hymn_page_linearlayout_text).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.hymn_page_linearlayout_image).setVisibility(View.GONE);

        reconfigureButtons(parent, HymnPageViewAdapter.contentType);
    }

    /**
     * The button text must have a page number as its second space-separated word, such as "Página
     * 2". That page is shown, then the label flips to the other page: showing page 2 sets it to 1,
     * and any other page sets it to 2.
     */
    public final void changePage(View view) {
        MaterialButton changeButton = (MaterialButton) view;
        String[] text = String.valueOf(changeButton.getText()).split(" ");
        Integer newPage = Integer.valueOf(text[1]);
        int index = (Integer) view.getTag();
        Song song = hymnList.get(index);

        song.setPage(newPage);
        ViewGroup parent = (ViewGroup) view.getParent().getParent().getParent();

        showImage(parent, song);

        text[1] = newPage == 2 ? "1" : "2";
        changeButton.setText(text[0] + " " + text[1]);
    }

    /**
     * The first returned value is the error reason, and an empty array counts as "". A reason
     * containing "space" in any case keeps the string-resource message; anything else gives a
     * generic failure text. The toast appears only while the activity is running.
     */
    private void showErrorMessage(String[] returns) {
        String errorReason = returns.length > 0 ? returns[0] : "";
        String extraMsg = MainActivity.activity.getString(R.string.error_msg_download_1);

        if (!errorReason.toLowerCase().contains("space")) {
            extraMsg = "La descarga ha fallado.";
        }

        if (Utils.isActivityRunning()) {
            Toast.makeText(context, extraMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public final List<Song> getHymnList() {
        return hymnList;
    }

    /**
     * Hides the button of the current mode and shows the other two: for "image", text and music
     * sheet are shown; null hides text. The preference checks below run afterwards and can only
     * hide buttons. Each flag defaults to shown, and a null context also counts as shown.
     */
    public static void reconfigureButtons(View view, String typeImage) {
        if ("image".equals(typeImage)) {
            view.findViewById(R.id.hymn_page_btn_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hymn_page_btn_image).setVisibility(View.GONE);
            view.findViewById(R.id.hymn_page_btn_music_sheet).setVisibility(View.VISIBLE);
        } else if ("music-sheet".equals(typeImage)) {
            view.findViewById(R.id.hymn_page_btn_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hymn_page_btn_image).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hymn_page_btn_music_sheet).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.hymn_page_btn_text).setVisibility(View.GONE);
            view.findViewById(R.id.hymn_page_btn_image).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hymn_page_btn_music_sheet).setVisibility(View.VISIBLE);
        }

        ImageView downloadView = view.findViewById(R.id.hymn_page_btn_download);
        Context context = Utils.getContext();
        boolean showDownload = context == null || context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_DOWNLOAD", true);

        if (downloadView != null && !showDownload) {
            downloadView.setVisibility(View.GONE);
        }

        ImageView imageView = view.findViewById(R.id.hymn_page_btn_image);
        context = Utils.getContext();
        boolean showImage = context == null || context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_IMAGE", true);

        if (imageView != null && !showImage) {
            imageView.setVisibility(View.GONE);
        }

        ImageView musicSheetView = view.findViewById(R.id.hymn_page_btn_music_sheet);
        context = Utils.getContext();
        boolean showMusicSheet = context == null || context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_MUSIC_SHEET", true);

        if (musicSheetView != null && !showMusicSheet) {
            musicSheetView.setVisibility(View.GONE);
        }

        context = Utils.getContext();
        boolean showOptions = context == null || context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-HYMN_SHOW_OPTIONS", true);
        FloatingActionButton buttonOptions = view.findViewById(R.id.hymn_page_btn_options);

        if (buttonOptions != null && !showOptions) {
            buttonOptions.setVisibility(View.GONE);
        }
    }
}
