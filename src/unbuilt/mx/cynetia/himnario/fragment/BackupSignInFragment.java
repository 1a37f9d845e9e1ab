/*
 * Drives the backup account screen and the upload of playlist data to the remote API. onStart
 * either shows the signed-in Firebase user or launches the FirebaseUI sign-in once, and that
 * result comes back through onActivityResult. On the first sign-in it also stores the user JSON
 * and asks the server for data to merge. saveDataToRemote debounces save requests by scheduling a
 * SaveDataRunnable on a static main-thread Handler. uploadPlaylists posts the stored user together
 * with Utils.getData(), and onPlaylistsUploaded records the sync time. Shared state lives in the
 * "titanium" preferences (PREF-USER, PREF-LAST_SYNC_PLAYLISTS) and in the static pending runnable.
 */
package mx.cynetia.himnario.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.internal.zzaf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.d_2;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.util.ApiUtil;
import mx.cynetia.himnario.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.PlaylistMergeCallback;
import callbacks.SaveDataRunnable;
import callbacks.SignOutClickListener;
import callbacks.SyncClickListener;

public class BackupSignInFragment extends Fragment {

    public final static int SYNC_NONE = 0x0000;
    
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread. It is static, so
     * the debounce spans fragment instances.
     */
    private final static Handler saveDataHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the runnable saveDataToRemote last scheduled, so the next call can cancel it.
     * uploadPlaylists sets it back to null.
     */
    private static SaveDataRunnable pendingSaveRunnable;

    /**
     * Keeps onStart from launching sign-in again while the sign-in screen is up. Only a successful
     * result clears it.
     */
    private boolean signInLaunched;

    /**
     * Needs a user JSON stored under PREF-USER, and with no stored user or no context nothing is
     * sent. errorHandling decides whether the sync button is swapped for the progress bar here. It
     * is passed on as showProgress, so the same flag swaps them back in onPlaylistsUploaded.
     */
    public static void uploadPlaylists(final int syncType, final boolean errorHandling) {
        String user = null;
        Context context = Utils.getContext();
        if(context != null) {
            user = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("PREF-USER", null);
        }

        if(user != null) {
            try {
                JSONObject userObject = new JSONObject(user);
                // The playlist data travels as a string inside the user JSON, not as a nested
                // object.
                userObject.put("data",  Utils.getData().toString());

                if(errorHandling) {
                    final View view = MainActivity.activity.findViewById(R.id.settings);
                    if(view != null) {
                        final ProgressBar pb = view.findViewById(R.id.progress_bar);
                        final MaterialButton button = view.findViewById(R.id.sync_button);
                        if(pb != null && button != null) {
                            button.setVisibility(View.GONE);
                            pb.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // syncType goes both to ApiUtil and, through the lambda, to onPlaylistsUploaded,
                // where only type 2 reads a playlist id from the reply.
                new ApiUtil(syncType, response -> onPlaylistsUploaded(syncType, userObject, errorHandling, response)).execute("/PlaylistAPI/playlist", userObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared on every path, including when no user is stored or the JSON fails to parse.
        BackupSignInFragment.pendingSaveRunnable = null;
    }

    public static void onPlaylistsUploaded(int syncType, JSONObject userObject, boolean showProgress, String[] result) {
        // Only sync type 2, and only while the activity is running, takes a playlist id from the
        // reply. Every other case goes straight to recording the sync time.
        if(2 == syncType && Utils.isActivityRunning()) {
            if (result.length > 0 && result[0] != null) {
                // Flag 0 is Base64.DEFAULT. The decoded bytes must spell a decimal number such as
                // "42" for Long.valueOf to yield 42.
                byte[] decoded = Base64.decode(result[0], 0);
                Long playlistId = Long.valueOf(new String(decoded));

                try {
                    userObject.put("playlistId", playlistId);
                    // The user JSON, now carrying the server's playlistId, is passed to
                    // d_2.setUser.
                    d_2.setUser(Utils.getContext(), userObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Context context = Utils.getContext();
        if(context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();
            // Stamped after every reply, whatever the sync type or result. SimpleDateFormat here
            // uses the default locale for the day and month names.
            editor.putString("PREF-LAST_SYNC_PLAYLISTS", new SimpleDateFormat("E, dd MMMM yyyy HH:mm:ss").format(new Date()));
            editor.apply();
        }

        // findViewById gives null when the settings view is not on screen, and updateLastSync then
        // does nothing.
        updateLastSync(MainActivity.activity.findViewById(R.id.settings));

        // Stop sync action UI feedback
        if(showProgress) {
            View view = MainActivity.activity.findViewById(R.id.settings);
            if (view != null) {
                ProgressBar pb = view.findViewById(R.id.progress_bar);
                MaterialButton button = view.findViewById(R.id.sync_button);
                if (pb != null && button != null) {
                    button.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks the first provider entry whose id is not "firebase". If every entry is "firebase", the
     * loop ends on the last one, and the method expects at least one entry. It builds the user
     * JSON, fills the account label and wires the sign-out and sync buttons, so getView() must
     * already exist.
     */
    private JSONObject showAccount(FirebaseUser user) {
        // Use the first provider other than Firebase itself
        UserInfo userInfo = null;
        for(UserInfo info: user.getProviderData()) {
            userInfo = info;

            if ("firebase".equals(info.getProviderId())) {
                continue;
            }

            break;
        }

        // playlistId starts at 0, and onPlaylistsUploaded replaces it with the server's id after a
        // type 2 sync.
        long id = 0;
        String provider = userInfo.getProviderId();
        String userId = userInfo.getUid();
        String firebaseId = ((zzaf) user).getUid(); // Firebase UID
        String email = user.getEmail();
        String name = user.getDisplayName();

        // Users without a display name are shown and stored by their email.
        if (name == null || name.isEmpty()) {
            name = email;
        }

        JSONObject userObject = new JSONObject();
        try {
            userObject.put("playlistId", id); // Remote playlists ID
            userObject.put("userProvider", provider);
            userObject.put("userId", userId); // User identity on provider
            userObject.put("userFirebaseId", firebaseId); // Firebase UID
            userObject.put("userEmail", email);
            userObject.put("userName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView tv = getView().findViewById(R.id.settings_account);
        // The label has two lines, each indented four spaces.
        String str = "    "+name+"\n    "+user.getEmail();
        // The icon follows the chosen provider: Google, Facebook, or a generic person for any
        // other provider.
        int resource = R.drawable.ic_person_white;
        if(GoogleAuthProvider.PROVIDER_ID.equals(userInfo.getProviderId())) {
            resource = R.drawable.ic_google;
        } else if(FacebookAuthProvider.PROVIDER_ID.equals(userInfo.getProviderId())) {
            resource = R.drawable.ic_facebook;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
        tv.setText(str);

        MaterialButton button = getView().findViewById(R.id.sign_out);
        button.setOnClickListener(new SignOutClickListener());

        button = getView().findViewById(R.id.sync_button);
        // Sync type 0 is used for manual syncs started from this button.
        button.setOnClickListener(new SyncClickListener(0));

        return userObject;
    }

    /**
     * Asks the server for data stored under this provider identity, with no body and sync type 1.
     * The reply goes to PlaylistMergeCallback along with this fragment and the user JSON. Throws
     * JSONException if userId or userProvider is missing.
     */
    private void checkDataToMerge(JSONObject userObject) throws JSONException {
        new ApiUtil(1, new PlaylistMergeCallback(this, userObject)).execute("/PlaylistAPI/playlist/"+userObject.getString("userId")+"/"+userObject.getString("userProvider"));
    }

    /**
     * Shows the stored sync time, or "Nunca" when none has been saved or no context is available.
     * A null view, or a layout without last_sync, is skipped.
     */
    private static void updateLastSync(View view) {
        if(view == null) {
            return;
        }

        String lastSync = null;
        TextView tv = view.findViewById(R.id.last_sync);
        if(tv != null) {
            Context context = Utils.getContext();
            if(context != null) {
                lastSync = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("PREF-LAST_SYNC_PLAYLISTS", null);
            }

            if (lastSync != null) {
                tv.setText(lastSync);
            } else {
                tv.setText("Nunca");
            }
        }
    }

    /**
     * Debounces saves: each call cancels the still-pending runnable and schedules a new one 1000
     * ms out. Calls at 0 ms and 400 ms therefore give a single run at 1400 ms, using the second
     * call's syncType and showProgress.
     */
    public static void saveDataToRemote(final int syncType, final boolean showProgress) {
        SaveDataRunnable runnable = BackupSignInFragment.pendingSaveRunnable;
        Handler handler = BackupSignInFragment.saveDataHandler;

        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        runnable = new SaveDataRunnable(syncType, showProgress);
        BackupSignInFragment.pendingSaveRunnable = runnable;

        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 matches the request code onStart uses for the sign-in intent.
        if (requestCode == 123) { // RC_SIGN_IN
            // The parsed response is not kept, so only resultCode decides what happens.
            IdpResponse.fromResultIntent(data);

            // On cancel or failure signInLaunched stays true, so onStart does not reopen sign-in
            // for this fragment instance.
            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                signInLaunched = false;
                showAccount(FirebaseAuth.getInstance().getCurrentUser());
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AppCompatActivity for this cast.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("Himnario Adventista");
        }
        return inflater.inflate(R.layout.fragment_backup_sign_in, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label each time the screen returns, since a sync may have finished in the
        // meantime.
        updateLastSync(getView());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the account view is rebuilt each time. The server merge check
        // runs only while no PREF-USER is stored.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
            String remoteUser = null;
            Context context = Utils.getContext();
            if(context != null) {
                remoteUser = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("PREF-USER", null);
            }

            JSONObject userObject = showAccount(user);

            // With no user JSON stored yet, store the fresh one and ask the server whether remote
            // data should be merged.
            if(remoteUser == null) {
                d_2.setUser(Utils.getContext(), userObject.toString());

                try {
                    checkDataToMerge(userObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (!signInLaunched) {
            // Set before launching, so a restart while sign-in is open does not start a second
            // sign-in screen.
            signInLaunched = true;
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );

            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setLogo(R.drawable.ic_logo_main)
                            .setTheme(R.style.himnarioAdventistaDark)
                            .setAvailableProviders(providers)
                            .build(),
                    123);
        }
    }
}
