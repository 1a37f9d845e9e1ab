/*
 * Runs the download management screen. It lists each storage volume as a radio button with its
 * free space, wires every section button to its listener, and turns a download request into an
 * Action for the host activity. The static helpers take the fragment as a parameter. The download
 * helpers pair a content type with a version and go through showDownloadFragment. The clear
 * helpers delete directories after a positive dialog answer and then rebuild the list with
 * prepareSections. The host must implement OnDownloadAdminInteractionListener, which onAttach
 * checks, and must also be a MainActivity, since the request is cast to it.
 */
package mx.cynetia.himnario.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.d_2;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.d_2;
import kotlin.ExceptionsKt;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.StorageUtils;
import mx.cynetia.himnario.util.StorageUtils.Volume;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.Song;

import listeners.DeleteAdminActionListener;
import listeners.DownloadAdminActionListener;

import callbacks.DownloadBasicClickListener;
import callbacks.DownloadCheckedListener;
import callbacks.DownloadCleanAllListener;
import callbacks.DownloadClearListener;
import callbacks.DownloadDeleteClickListener;
import callbacks.DownloadImageClickListener;
import callbacks.DownloadMusicClickListener;
import callbacks.DownloadMusicSheetClickListener;
import callbacks.ToggleCacheListener;

public class DownloadAdminFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so showDownloadFragment works only while the
     * fragment is attached.
     */
    private OnDownloadAdminInteractionListener interactionListener;

    /**
     * Has no methods and only marks the host. The request itself is sent through MainActivity.
     */
    public interface OnDownloadAdminInteractionListener {}

    /**
     * Like the other download helpers here, this fixes a content type and version and hands them
     * to showDownloadFragment, in this case "pistas" with "2009".
     */
    public static void downloadPistas2009(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("pistas", "2009");
    }

    public static void downloadImages2009(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("image", "2009");
    }

    public static void downloadSheetMusic1962(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("music-sheet", "1962");
    }

    public static void downloadSheetMusic2009(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("music-sheet", "2009");
    }

    public static void downloadImages1962(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("image", "1962");
    }

    /**
     * which is the dialog button pressed, and only BUTTON_POSITIVE deletes anything. This clears
     * the tmp folders in the external cache and external files, plus the himnario folders in
     * external files and the internal cache. It leaves the himnario folder under the selected
     * download path, which clearAllDownloads also removes.
     */
    public static void clearCache(DownloadAdminFragment fragment, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            Utils.deleteDirectory(new File(Utils.getContext().getExternalCacheDir().getAbsolutePath() + "/tmp"));
            Utils.deleteDirectory(new File(Utils.getContext().getExternalFilesDir(null).getAbsolutePath() + "/tmp"));
            Utils.deleteDirectory(new File(Utils.getContext().getExternalFilesDir(null).getAbsolutePath() + "/himnario"));
            Utils.deleteDirectory(new File(Utils.getContext().getCacheDir().getAbsolutePath() + "/himnario"));

            // Rebuilds the volume list so the free-space labels count the deleted files.
            fragment.prepareSections();
        }
    }

    public static void downloadCantado2009(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("cantado", "2009");
    }

    public static void downloadCantado1962(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("cantado", "1962");
    }

    /**
     * Does the same work as clearCache, plus deleting the himnario folder under the selected
     * download path.
     */
    public static void clearAllDownloads(DownloadAdminFragment fragment, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            Utils.deleteDirectory(new File(StorageUtils.getDownloadPath(Utils.getContext()) + "/himnario"));
            Utils.deleteDirectory(new File(Utils.getContext().getExternalCacheDir().getAbsolutePath() + "/tmp"));
            Utils.deleteDirectory(new File(Utils.getContext().getExternalFilesDir(null).getAbsolutePath() + "/tmp"));
            Utils.deleteDirectory(new File(Utils.getContext().getExternalFilesDir(null).getAbsolutePath() + "/himnario"));
            Utils.deleteDirectory(new File(Utils.getContext().getCacheDir().getAbsolutePath() + "/himnario"));

            fragment.prepareSections();
        }
    }

    public static void downloadPistas1962(DownloadAdminFragment fragment) {
        fragment.showDownloadFragment("pistas", "1962");
    }

    /**
     * Called from onStart and after each clear, so it first empties the group and then rebuilds
     * and rewires everything.
     */
    private void prepareSections() {
        RadioGroup sections = getView().findViewById(R.id.download_sections);
        // Removing the old buttons first keeps repeated calls from stacking duplicate entries.
        sections.removeAllViews();

        ArrayList<Volume> volumes = StorageUtils.getVolumePaths(getContext());
        String selected = StorageUtils.getDownloadPath(getContext());

        for(int i=0; i < volumes.size(); i++) {
            RadioButton radioButton = new RadioButton(getContext());

            Volume volume = volumes.get(i);
            // Only the volume whose path equals the saved download path starts checked. If none
            // matches, none is checked, and showDownloadFragment will refuse to start.
            if(selected.equals(volume.getPath())) {
                radioButton.setChecked(true);
            }

            // Free space is printed through Constants.df, which onStart limits to whole numbers,
            // so the figure shows no decimals.
            radioButton.setText(volume.getName()+"\nDisponible: ["+Constants.df.format(volume.getSpaceAvailable())+" MB]");
            // Each button carries its Volume as a tag and gets a distinct id from its index: index
            // 0 gets 4713 and index 2 gets 4715.
            radioButton.setTag(volume);
            radioButton.setId(i+4713);

            radioButton.setTextAppearance(getContext(), R.style.TextButton);
            radioButton.setTextColor(ResourcesCompat.getColor(MainActivity.activity.getResources(), R.color.white_text, null));
            radioButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_download, null));
            radioButton.setPadding(20, 20, 20, 20);

            sections.addView(radioButton);
        }

        View view = getView();

        RadioGroup radioGroup = view.findViewById(R.id.download_sections);
        // The check listener is attached after the buttons are added, which replaces any listener
        // set by an earlier call.
        radioGroup.setOnCheckedChangeListener(new DownloadCheckedListener(this, radioGroup));

        View button = view.findViewById(R.id.download_download_admin);
        button.setOnClickListener(new DownloadAdminActionListener(this, 1));

        button = view.findViewById(R.id.download_delete_admin);
        button.setOnClickListener(new DeleteAdminActionListener(this, 1));

        button = view.findViewById(R.id.download_basic);
        button.setOnClickListener(new DownloadBasicClickListener(this));

        button = view.findViewById(R.id.download_delete);
        button.setOnClickListener(new DownloadDeleteClickListener(this, 0));

        // In basic mode the pistas, music sheet, images and cantado sections are hidden and get no
        // listeners. Otherwise each one is wired.
        if(ExceptionsKt.isBasicMode(Utils.getContext())) {
            view.findViewById(R.id.download_pistas).setVisibility(View.GONE);

            view.findViewById(R.id.download_musicsheet).setVisibility(View.GONE);
            view.findViewById(R.id.download_images).setVisibility(View.GONE);

            button = view.findViewById(R.id.download_cantado);
            button.setVisibility(View.GONE);
        } else {
            button = view.findViewById(R.id.download_pistas);
            button.setOnClickListener(new DownloadMusicClickListener(this, 0));
            button = view.findViewById(R.id.download_musicsheet);
            button.setOnClickListener(new DownloadMusicSheetClickListener(this));
            button = view.findViewById(R.id.download_images);
            button.setOnClickListener(new DownloadImageClickListener(this, 0));

            button = view.findViewById(R.id.download_cantado);
            button.setOnClickListener(new d_2(this, 1));
        }

        button = view.findViewById(R.id.download_clean_all);
        button.setOnClickListener(new DownloadCleanAllListener(this));

        button = view.findViewById(R.id.download_clear);
        button.setOnClickListener(new DownloadClearListener(this, 0));

        if(!MotionEventCompat.isWriteAccessGranted()) {
            // Without write access, keep downloaded music in the cache.
            d_2.setDownloadToCache(true);
        }

        MaterialButtonToggleGroup cacheToggle = getView().findViewById(R.id.download_cache_toggle);
        if(cacheToggle != null) {
            // An unset preference counts as saving to the cache.
            boolean saveToCache = Utils.getContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-DOWNLOAD-MUSIC-CACHE", true);
            // Listeners are cleared before check, so applying the saved state does not fire
            // ToggleCacheListener and repeated calls do not add duplicates.
            cacheToggle.clearOnButtonCheckedListeners();
            cacheToggle.check(saveToCache ? R.id.download_cache_yes : R.id.download_cache_no);
            cacheToggle.addOnButtonCheckedListener(new ToggleCacheListener());
        }
    }

    /**
     * Refuses to start unless the saved download path still matches one of the listed volumes. A
     * path no longer listed shows the error message and sends nothing.
     */
    private void showDownloadFragment(String contentType, String version) {
        String selected = StorageUtils.getDownloadPath(getContext());
        ArrayList<Volume> volumes = StorageUtils.getVolumePaths(getContext());

        boolean selectionOk = false;
        for(Volume volume: volumes) {
            if(volume.getPath().equals(selected)) {
                selectionOk = true;
            }
        }

        if(!selectionOk) {
            MessageUtil.message(getContext(), "Error", "No hay una ubicación de descarga seleccionada.");
            return;
        }

        // Builds the download request. For example, downloadImages1962 gives a Song for version
        // "1962" with type "image", content type "image" and action type 1.
        Action action = new Action();
        Song song = new Song(version, null);

        song.setType(contentType);
        action.setSong(song);
        action.setContentType(contentType);
        action.setActionType(1);

        ((MainActivity) interactionListener).onDownloadAdminFragmentInteraction(action);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException at once when the host does not implement the interface.
        if (context instanceof OnDownloadAdminInteractionListener) {
            interactionListener = (OnDownloadAdminInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDownloadAdminInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("Administrador de descargas");
        }
        return inflater.inflate(R.layout.fragment_download_admin, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A progress marker is shown only while DownloadService is active and DownloadFragment has
        // recorded both a version and a content type.
        if(DownloadService.isActive() && DownloadFragment.currentDownloadVersion != null && DownloadFragment.currentDownloadContentType != null) {
            Resources res = getResources();
            String packageName = getActivity().getPackageName();
            // The layout id is looked up by name, with hyphens removed from the type. For example,
            // version "2009" and "music-sheet" look up download_link_2009_musicsheet. An unknown
            // name gives id 0 and a null view, which the check below skips.
            LinearLayout mLinearLayout = getView().findViewById(res.getIdentifier("download_link_" + DownloadFragment.currentDownloadVersion + "_" + DownloadFragment.currentDownloadContentType.replaceAll("-", ""), "id", packageName));
            if(mLinearLayout != null) {
                // Reveals the child tagged download_active inside that section.
                mLinearLayout.findViewWithTag("download_active").setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before prepareSections because its free-space labels use this format. Constants.df
        // is static, so the setting also holds for any other code that uses it.
        Constants.df.setMaximumFractionDigits(0);
        prepareSections();
    }
}
