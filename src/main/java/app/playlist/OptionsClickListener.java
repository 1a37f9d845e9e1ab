/*
 * Runs a settings entry, depending on the action code, by building one of three dialogs or by
 * starting sign-in. Codes 0 to 2 each create a plain Dialog with no title and a transparent
 * background, fill its layout, show it and then apply its window size. Codes 0 and 2 also attach a
 * DismissListener, so the settings fragment refreshes once the dialog closes. Code 1 shows the
 * package version beside two boxes wired to SettingsClickListener. Any other code opens the
 * library for a signed-in Firebase user or else launches the FirebaseUI sign-in flow.
 */
package app.playlist;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.firebase.ui.auth.AuthUI;
import com.google.android.material.slider.Slider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.catalog.AppConstants;
import app.player.HymnCache;
import app.velmeza.pager.ActionClickListener;
import app.velmeza.pager.ActionClickListener2;
import app.util.AppUtils;
import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.widget.HorizontalNumberPicker;

import org.json.JSONObject;

public final class OptionsClickListener implements View.OnClickListener {

    public final int action;
    public final SettingsFragment fragment;

    public OptionsClickListener(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        final SettingsFragment settingsFragment2 = this.fragment;
        switch (action) {
            case 0: {
                final Dialog bottomSheetDialog5 = new Dialog(settingsFragment2.getActivity());
                // Feature 1 is Window.FEATURE_NO_TITLE, so there is no title bar, and
                // ColorDrawable(0) below is fully transparent, so only the layout's own shapes
                // show.
                bottomSheetDialog5.requestWindowFeature(1);
                bottomSheetDialog5.setContentView(R.layout.dialog_text_size_picker);
                bottomSheetDialog5.setCancelable(true);
                bottomSheetDialog5.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp5 = new WindowManager.LayoutParams();
                // Attributes are copied from the dialog window, so only the width and height
                // change when they are set back after show().
                lp5.copyFrom(bottomSheetDialog5.getWindow().getAttributes());
                lp5.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp5.height = WindowManager.LayoutParams.WRAP_CONTENT;
                int version = com.bumptech.glide.d_2.getUiMode(AppUtils.getActiveContext());
                ArrayList<View> pickers2 = new ArrayList<>();
                pickers2.add(bottomSheetDialog5.findViewById(R.id.pick1));
                pickers2.add(bottomSheetDialog5.findViewById(R.id.pick2));
                pickers2.add(bottomSheetDialog5.findViewById(R.id.pick3));
                pickers2.add(bottomSheetDialog5.findViewById(R.id.pick4));
                pickers2.add(bottomSheetDialog5.findViewById(R.id.pick5));
                pickers2.add(bottomSheetDialog5.findViewById(R.id.pick6));
                // The number from getUiMode is compared with each picker's tag; the picker whose
                // tag parses to the same number gets the rounded white background and the others
                // get none, marking the current choice.
                for (View picker : pickers2) {
                    // Each tag must be a numeric string; a missing or non-numeric tag throws here,
                    // before the dialog is shown.
                    if (Integer.valueOf(picker.getTag().toString()) == version) {
                        Resources resources = settingsFragment2.getResources();
                        picker.setBackground(ResourcesCompat.getDrawable(resources,
                                R.drawable.round_corner_white, null));
                    } else picker.setBackground(null);
                    // Every picker, highlighted or not, gets an ActionClickListener with code 2,
                    // the fragment and this dialog.
                    picker.setOnClickListener(new ActionClickListener(2, settingsFragment2, bottomSheetDialog5));
                }
                bottomSheetDialog5.show();
                bottomSheetDialog5.getWindow().setAttributes(lp5);
                // Because the dialog is cancelable, this refresh runs whichever way the dialog
                // closes.
                bottomSheetDialog5.setOnDismissListener(new DismissListener(settingsFragment2, 0));
                break;
            }
            case 1: {
                final Dialog bottomSheetDialog4 = new Dialog(settingsFragment2.getActivity());
                bottomSheetDialog4.requestWindowFeature(1);
                bottomSheetDialog4.setContentView(R.layout.dialog_select_language);
                bottomSheetDialog4.setCancelable(true);
                bottomSheetDialog4.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp4 = new WindowManager.LayoutParams();
                lp4.copyFrom(bottomSheetDialog4.getWindow().getAttributes());
                lp4.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp4.height = WindowManager.LayoutParams.WRAP_CONTENT;
                bottomSheetDialog4.findViewById(R.id.more_apps_box).setOnClickListener(new SettingsClickListener(4));
                bottomSheetDialog4.findViewById(R.id.moreapps2_box).setOnClickListener(new SettingsClickListener(5));
                // The OK button only dismisses, and no dismiss listener is set on this dialog, so
                // the fragment is not refreshed.
                bottomSheetDialog4.findViewById(R.id.ok_button).setOnClickListener(new DismissClickListener(bottomSheetDialog4, 0));
                String version;
                try {
                    PackageManager manager = MainActivity.instance.getPackageManager();
                    // Reads the installed versionName and versionCode, so a name of 2.1 and a code
                    // of 21 give "Version 2.1 (21)"; if the package lookup fails, the fixed
                    // "Version 2.0" is shown.
                    PackageInfo info = manager.getPackageInfo(
                            MainActivity.instance.getPackageName(), 0);
                    version = "Version " + info.versionName + " (" + info.versionCode + ")";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    version = "Version 2.0";
                }
                ((TextView) bottomSheetDialog4.findViewById(R.id.version_text)).setText(version);
                bottomSheetDialog4.show();
                bottomSheetDialog4.getWindow().setAttributes(lp4);
                break;
            }
            case 2: {
                final Dialog bottomSheetDialog3 = new Dialog(settingsFragment2.getActivity());
                bottomSheetDialog3.requestWindowFeature(1);
                bottomSheetDialog3.setContentView(R.layout.dialog_info_default_text_size);
                bottomSheetDialog3.setCancelable(true);
                bottomSheetDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp3 = new WindowManager.LayoutParams();
                lp3.copyFrom(bottomSheetDialog3.getWindow().getAttributes());
                // Full width minus a horizontal margin given as a 0.04 fraction of the container
                // width, so the preview spans nearly the whole screen.
                lp3.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp3.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp3.horizontalMargin = .04f;
                TextView control3 = (TextView) bottomSheetDialog3.findViewById(R.id.control);
                try {
                    // If "2009" has no page count, unboxing null throws; like any load or parse
                    // failure, this is swallowed by the catch and the layout's own preview text
                    // stays.
                    int pageCount = AppConstants.pageCounts.get("2009");
                    // nextInt(pageCount) gives 0 to pageCount-1, so pages run from 1 to pageCount;
                    // a count of 3 gives 1, 2 or 3.
                    int pageNumber = new Random().nextInt(pageCount) + 1;
                    JSONObject pageObject = HymnCache.loadPage(settingsFragment2.getContext(),
                            "2009", pageNumber);
                    if (pageObject != null && pageObject.has("x")) {
                        String text2 = pageObject.getString("x");
                        // The text keeps only the block before the first blank line, is capped at
                        // 150 characters plus an ellipsis, and has its lines joined with spaces; a
                        // 200-character first block becomes its first 150 characters followed by
                        // '…'.
                        if (text2.contains("\n\n")) {
                            text2 = text2.substring(0,
                                    text2.indexOf("\n\n"));
                        }
                        if (text2.length() > 150) {
                            text2 = text2.substring(0, 150) + '\u2026';
                        }
                        text2 = text2.replace("\n", " ").trim();
                        control3.setText(text2);
                    }
                } catch (Exception ignore) {
                }
                // The current lyrics size seeds the picker, the slider and the preview, so all
                // three start with the same value.
                final int lyricsTextSize2 = com.bumptech.glide.d_2.getTextSize(AppUtils.getActiveContext());
                HorizontalNumberPicker picker2 =
                        (HorizontalNumberPicker) bottomSheetDialog3.findViewById(R.id.number_picker);
                picker2.setMin(14);
                picker2.setMax(50);
                picker2.setValue(lyricsTextSize2);
                Slider slider2 = bottomSheetDialog3.findViewById(R.id.seekbar);
                slider2.setValue(lyricsTextSize2);
                control3.setTextSize(lyricsTextSize2);
                // Each control's listener is handed the other control and the preview:
                // ActionClickListener2 gets the slider, and TextSizeListener gets the picker.
                picker2.setOnClickListener(new ActionClickListener2(picker2, slider2, control3, 1));
                slider2.addOnChangeListener(new TextSizeListener(picker2, control3));
                bottomSheetDialog3.show();
                bottomSheetDialog3.getWindow().setAttributes(lp3);
                bottomSheetDialog3.setOnDismissListener(new DismissListener(settingsFragment2, 1));
                break;
            }
            default:
                // A signed-in user goes straight to the library; otherwise the FirebaseUI sign-in
                // screen is started with Google and email providers.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    MainActivity.instance.showLibrary();
                } else {
                    // Choose authentication providers
                    List<AuthUI.IdpConfig> providers = Arrays.asList(
                            new AuthUI.IdpConfig.GoogleBuilder().build(),
                            new AuthUI.IdpConfig.EmailBuilder().build());

                    // Create and launch sign-in intent
                    Intent signInIntent = AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setLogo(R.drawable.firebase_auth_120dp)
                            .setTheme(R.style.AppTheme)
                            .setAvailableProviders(providers)
                            .build();
                    // The fragment's result handling must match request code 123 to receive the
                    // sign-in outcome.
                    settingsFragment2.startActivityForResult(signInIntent, 123);
                }
                break;
        }
    }
}
