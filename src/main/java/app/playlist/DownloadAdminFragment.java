/*
 * Drives the download administration screen: a radio list of storage locations that decides where
 * downloads go, buttons that start a download per content kind and version, buttons that clear
 * downloads or cache, and a caching toggle. onStart sets the number format to whole numbers and
 * then calls setupViews, which rebuilds the radio list and reattaches every listener;
 * ClearCacheDialogListener calls it again after deleting. startDownload checks the saved path
 * against the current storage list before the host MainActivity swaps in a DownloadsFragment.
 * onAttach requires that host to implement DownloadAdminListener.
 */
package app.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import app.catalog.AppConstants;
import app.catalog.NamedValue;
import mx.cynetia.himnario.util.MessageUtil;
import app.storage.StorageUtils;
import app.util.AppUtils;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.DownloadService;

import screens.DownloadAdminListener;

public class DownloadAdminFragment extends Fragment {
	/**
	 * Set in onAttach and cleared in onDetach; startDownload casts it to MainActivity, so it has
	 * to be non-null whenever a download button can be pressed.
	 */
	public DownloadAdminListener mListener;

	public final void setupViews() {
		RadioGroup group = (RadioGroup) getView().findViewById(R.id.radioGroupLocation);
		// Clearing first keeps repeated setupViews calls, such as the one after a cache clear,
		// from duplicating the buttons.
		group.removeAllViews();
		ArrayList<NamedValue> fileFolderInfoList = StorageUtils.listStorages(getContext());
		String downloadPath = StorageUtils.getDownloadPath(getContext());
		for (int i = 0; i < fileFolderInfoList.size(); i++) {
			RadioButton button = new RadioButton(getContext());
			NamedValue fileFolderInfo = fileFolderInfoList.get(i);
			// A storage's description holds its path, and matching it against the saved download
			// path preselects the current location; if nothing matches, no button is checked.
			if (downloadPath.equals(fileFolderInfo.description)) {
				button.setChecked(true);
			}
			// The value goes through the shared numberFormat, which onStart limits to 0 fraction
			// digits, so 512.6 shows as [513 MB].
			button.setText(fileFolderInfo.name + "\n" + "Disponible: [" + AppConstants.numberFormat.format(fileFolderInfo.value) + " MB]");
			// The tag carries the whole NamedValue, so DownloadLocationListener can read the path
			// back from whichever button gets checked.
			button.setTag(fileFolderInfo);
			// Ids start at 4713 and rise with the list index, giving each generated button its own
			// id for RadioGroup's checked-id callback.
			button.setId(4713 + i);
			button.setTextAppearance(getContext(), R.style.TextRadioButton);
			button.setTextColor(ResourcesCompat.getColor(MainActivity.instance.getResources(),
					R.color.colorSys,
					null));
			button.setBackground(ResourcesCompat.getDrawable(getResources(),
					R.drawable.bgr_radio_blue,
					null));
			button.setPadding(20, 20, 20, 20);
			group.addView(button);
		}

		View view = getView();
		RadioGroup radioGroup = (RadioGroup) (view.findViewById(R.id.radioGroupLocation));
		// Each call binds a fresh listener to the rebuilt group.
		radioGroup.setOnCheckedChangeListener(new DownloadLocationListener(this, radioGroup));

		// The number passed with each button picks its ButtonClickHandler branch: 2 to 9 start
		// downloads, and 0 and 1 open the clear dialogs.
		view.findViewById(R.id.buttonDownloadPistas2009).setOnClickListener(new ButtonClickHandler(this, 3));
		view.findViewById(R.id.buttonDownloadCantado2009).setOnClickListener(new ButtonClickHandler(this, 2));
		view.findViewById(R.id.buttonDownloadPistas1962).setOnClickListener(new ButtonClickHandler(this, 5));
		view.findViewById(R.id.buttonDownloadCantado1962).setOnClickListener(new ButtonClickHandler(this, 4));

		AppUtils.getActiveContext();
		view.findViewById(R.id.buttonDownloadImage2009).setOnClickListener(new ButtonClickHandler(this, 6));
		view.findViewById(R.id.buttonDownloadMusicSheet2009).setOnClickListener(new ButtonClickHandler(this, 7));
		view.findViewById(R.id.buttonDownloadImage1962).setOnClickListener(new ButtonClickHandler(this, 8));
		view.findViewById(R.id.buttonDownloadMusicSheet1962).setOnClickListener(new ButtonClickHandler(this, 9));

		view.findViewById(R.id.buttonClearLocation).setOnClickListener(new ButtonClickHandler(this, 0));
		view.findViewById(R.id.buttonClearCache).setOnClickListener(new ButtonClickHandler(this, 1));

		if (!com.facebook.appevents.j.hasStoragePermission()) {
			com.bumptech.glide.d_2.setDownloadToCache(true);
		}
		
		MaterialButtonToggleGroup a_mbtg_caching = (MaterialButtonToggleGroup) (getView()).findViewById(R.id.caching_choice);
		// The toggle group may be absent from the layout, so the caching choice is wired only when
		// it is found.
		if(a_mbtg_caching != null){
			SharedPreferences preferences = AppUtils.getActiveContext().getSharedPreferences("titanium", Context.MODE_PRIVATE);
			// Caching counts as on when the preference was never saved, so a first run selects the
			// yes button.
			boolean isCachingActived = preferences.getBoolean("PREF-DOWNLOAD-MUSIC-CACHE", true);
			int selectedId = 0;
			if(isCachingActived){
				selectedId = R.id.button_caching_yes;
			}else{
				selectedId = R.id.button_caching_no;
			}
			a_mbtg_caching.check(Integer.valueOf(selectedId).intValue());

			PermissionListener a_permission_listener = new PermissionListener();
			// Clearing before adding keeps a single PermissionListener even though setupViews runs
			// on every start and after each clear.
			a_mbtg_caching.clearOnButtonCheckedListeners();
			a_mbtg_caching.addOnButtonCheckedListener(a_permission_listener);
		}

	}

	/**
	 * Proceeds only when the saved download path equals the description of some listed storage;
	 * otherwise it shows an error and returns. On success, the kind and version reach
	 * DownloadsFragment through static fields set before replaceFragment. When isDifferentLayout
	 * returns false, nothing further happens.
	 */
	public final void startDownload(String bookId, String sectionId) {
		String downloadPath = StorageUtils.getDownloadPath(getContext());
		ArrayList<NamedValue> fileFolderInfoList = StorageUtils.listStorages(getContext());
		boolean isDownloadPathValid = false;

		// A single match is enough; the loop keeps scanning but cannot reset the flag.
		for (NamedValue fileFolderInfo: fileFolderInfoList) {
			if (fileFolderInfo.description.equals(downloadPath)) {
				isDownloadPathValid = true;
			}
		}

		if (!isDownloadPathValid) {
			MessageUtil.message(getContext(), "Error", "No hay una ubicación de descarga seleccionada.");
			return;
		}

		MainActivity activity = (MainActivity) mListener;
		int targetId = R.id.fragmentContainer;
		if (activity.isDifferentLayout(targetId)) {
			activity.setContentLayout(R.layout.activity_now_playing);
			DownloadsFragment downloadsFragment = new DownloadsFragment();
			DownloadsFragment.bookId = bookId;
			DownloadsFragment.sectionId = sectionId;
			activity.replaceFragment(downloadsFragment);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement DownloadAdminListener fails at attach time with a
		// RuntimeException.
		if (context instanceof DownloadAdminListener) {
			mListener = (DownloadAdminListener) context;
		} else {
			throw new RuntimeException(context.toString() +
					" must implement OnDownloadAdminInteractionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) actionBar.setTitle("Administrador de descargas");
		return inflater.inflate(R.layout.fragment_download_admin, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The active-download marker is looked up only while a download runs and both pending
		// values are set.
		if (DownloadService.isDownloading() && DownloadsFragment.pendingSection != null && DownloadsFragment.pendingBook != null) {
			// For a pending section "2009" and book "music-sheet", the hyphen is dropped and the
			// name becomes download_link_2009_musicsheet.
			String buttonViewName = "download_link_" + DownloadsFragment.pendingSection + "_" + DownloadsFragment.pendingBook.replaceAll("-", "");
			// getIdentifier returns 0 for an unknown name, which leaves no matching layout, so the
			// null check below skips the update.
			int linearLayoutId = getResources().getIdentifier(buttonViewName, "id", getActivity().getPackageName());
			LinearLayout linearLayout = (LinearLayout) getView().findViewById(linearLayoutId);
			if (linearLayout != null) {
				View activeView = linearLayout.findViewWithTag("download_active");
				activeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set before setupViews so the free-space labels in the radio list show whole megabytes.
		AppConstants.numberFormat.setMaximumFractionDigits(0);
		setupViews();
	}

}
