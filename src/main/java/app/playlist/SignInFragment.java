/*
 * Signs the user in with FirebaseUI and requests their playlists from the server. onStart either
 * fills the profile views from the signed-in user or, when nobody is signed in, launches the
 * sign-in screen once. Both onStart and onActivityResult get the user data and profile views from
 * buildUserJson. syncPlaylists sends the request only when no user record is stored. scheduleSync
 * collapses rapid requests into one delayed PlaylistSyncTask, and showLastSync shows the stored
 * time of the last sync.
 */
package app.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mx.cynetia.himnario.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.catalog.UserAgentTask;
import compat.BaseActivity;
import app.velmeza.pager.TaskResultCallback;
import app.util.AppUtils;

public class SignInFragment extends Fragment {
	
	/**
	 * Tied to the main looper, so scheduled syncs run on the UI thread whatever thread calls
	 * scheduleSync.
	 */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last scheduled task, kept so that the next scheduleSync can cancel it.
     */
    public static PlaylistSyncTask pendingSync;
	
	/**
	 * Stops each onStart from launching sign-in again while a request is pending or after one
	 * ended without RESULT_OK; only a successful result resets it.
	 */
	private boolean signInRequested;
	
	public SignInFragment() {
	}
	
	@Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar actionbar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (actionbar != null)
			actionbar.setTitle("Himnario Adventista");
		
		return inflater.inflate(R.layout.fragment_signin, container, false);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		showLastSync(getView());
	}
	
	@Override
  public final void onStart() {
		super.onStart();
		
		FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
		
		if (firebaseUser != null) {
			Context activeContext = AppUtils.getActiveContext();
			String userProperties = null;
			if (activeContext != null)
				userProperties = activeContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("PREF-USER", null);
			
			JSONObject userJson = buildUserJson(firebaseUser);
			
			// The JSON is passed to setUser and the playlist request is sent only when no
			// PREF-USER entry is read, including when there is no active context. Otherwise only
			// the profile views are refreshed.
			if (userProperties == null) {
				com.bumptech.glide.d_2.setUser(AppUtils.getActiveContext(), userJson.toString());
				try {
					syncPlaylists(userJson);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		} else if (!signInRequested) {
			List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig[] {
				new AuthUI.IdpConfig.GoogleBuilder().build(), 
				new AuthUI.IdpConfig.EmailBuilder().build()
			});
			
			AuthUI.SignInIntentBuilder builder = AuthUI.getInstance().createSignInIntentBuilder()
					.setLogo(R.drawable.ic_book)
					.setTheme(R.style.AppTheme)
					.setAvailableProviders(providers);
			
			signInRequested = true;
			// Request code 123 must match the check in onActivityResult.
			startActivityForResult(builder.build(), 123);
		}
	}
	
	/**
	 * Debounces syncs: a call cancels any pending task and posts a new one for 1 s later. Two
	 * calls 300 ms apart therefore run only the second one, with its mode and flag.
	 */
	public static void scheduleSync(int mode, boolean loadPlaylists) {
		if (pendingSync != null) {
			mainHandler.removeCallbacks(pendingSync);
		}
		pendingSync = new PlaylistSyncTask(mode, loadPlaylists);
		mainHandler.postDelayed(pendingSync, 1000L);
	}
	
	public final void syncPlaylists(JSONObject userJson) throws JSONException {
		String userId = userJson.getString("userId");
		String userProvider = userJson.getString("userProvider");
		// For example, userId "abc" with provider "google.com" gives
		// "/PlaylistAPI/playlist/abc/google.com".
		String endpoint = "/PlaylistAPI/playlist/" + userId + "/" + userProvider;
	
		new UserAgentTask(1, new TaskResultCallback(1, this, userJson)).executeInBackground(endpoint);
	}
	
	public final JSONObject buildUserJson(FirebaseUser user) {
		FirebaseUser userImpl = user;
		// use the first non-firebase provider, or the last one listed
		Iterator iterator = userImpl.getProviderData().iterator();
		UserInfo userInfo = null;
		while (iterator.hasNext()) {
			userInfo = (UserInfo) iterator.next();
			if (!"firebase".equals(userInfo.getProviderId())) {
				break;
			}
		}
		
		// The JSON always carries playlistId 0.
		Long playlistId = 0L;
		String provider = userInfo.getProviderId();
		String userId = userInfo.getUid();
		String uid = userImpl.getUid();
		String email = userImpl.getEmail();
		String displayName = userImpl.getDisplayName();
		
		JSONObject json = new JSONObject();
		try {
			json.put("playlistId", playlistId);
			json.put("userProvider", provider);
			json.put("userId", userId);
			json.put("userFirebaseId", uid);
			json.put("userEmail", email);
			// An empty or null display name falls back to the email address, here and in the
			// profile text.
			json.put("userName", (displayName != null && !displayName.isEmpty()) ? displayName : email);
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
		}
		
		// Needs the fragment's view to exist; onStart and onActivityResult both run after
		// onCreateView.
		TextView profileContainerText = (TextView) getView().findViewById(R.id.settings_username);
		String displayText = "    " + ((displayName != null && !displayName.isEmpty()) ? displayName : email) + "\n    " + userImpl.getEmail();
		// The icon is chosen from the provider id: "google.com" and "facebook.com" get their own
		// icons, and any other provider gets the generic one.
		int drawableResId = "google.com".equals(provider) ? R.drawable.ic_provider_google : R.drawable.ic_provider_other;
		if ("facebook.com".equals(provider)) drawableResId = R.drawable.ic_provider_facebook;
		profileContainerText.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
		profileContainerText.setText(displayText);
		
		MaterialButton signOutButton = (MaterialButton) getView().findViewById(R.id.app_start);
		signOutButton.setOnClickListener(new SettingsClickListener(0));
		MaterialButton settingsButton = (MaterialButton) getView().findViewById(R.id.buttonSync);
		settingsButton.setOnClickListener(new SettingsClickListener(1));
		
		return json;
	}
	
	@Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123) {
			IdpResponse.fromResultIntent(data);
			if (resultCode == Activity.RESULT_OK) {
				signInRequested = false;
				FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
				// Only refreshes the profile views; the returned JSON is not used here.
				buildUserJson(firebaseUser);
			}
		}
	}
	
	/**
	 * Static, so any caller holding the screen's view can refresh the label. It shows the stored
	 * PREF-LAST_SYNC_PLAYLISTS text as it is, or "Nunca" when nothing is stored or no context is
	 * active.
	 */
	public static void showLastSync(View view) {
		if (view == null)
			return;
		
		TextView label = (TextView) view.findViewById(R.id.profile_initials);
		if (label != null) {
			Context context = AppUtils.getActiveContext();
			String lastSync = null;
			if (context != null)
				lastSync = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("PREF-LAST_SYNC_PLAYLISTS", null);
			if (lastSync != null)
				label.setText(lastSync);
			else
				label.setText("Nunca");
		}
	}
	
}
