/*
 * Handles taps in settings, with the action picked once in the constructor: disconnect after
 * confirmation, start a sync, report by email, switch to the download or subscription screen, buy
 * one of three cached products, open the subscription page, or, for any other value, open the
 * store. Actions 0, 5 and 7 to 12 reach the UI through the static MainActivity.instance.
 */
package app.playlist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.SkuDetails;

import mx.cynetia.himnario.util.MessageUtil;
import app.util.AppUtils;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public final class SettingsClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                // The message says playlists and favourites stop syncing but stay on the device;
                // confirming runs DialogClickListener2 with which 0, which signs out on the
                // positive button.
                MessageUtil.askContinue(MainActivity.instance, "Desconectar",
                        "Tus playlists y favoritos dejar\u00e1n de sincronizarse, pero seguir\u00e1n guardados en tu dispositivo. \u00bfDeseas continuar?",
                        new DialogClickListener2(0));
            }
            // Sync request 3, with the progress indicator shown.
            case 1 -> SignInFragment.scheduleSync(3, true);
            // Actions 2 and 3 make the same call.
            case 2 -> com.facebook.appevents.j.requestPhoneStatePermission();
            case 3 -> com.facebook.appevents.j.requestPhoneStatePermission();
            case 5 -> {
                Intent intent = AppUtils.buildReportEmailIntent(MainActivity.appContext, Constants.reportEdition, Constants.reportHymnNumber);
                // If starting the chooser throws ActivityNotFoundException, a message asks the
                // user to set up an email account.
                try {
                    MainActivity.instance.startActivity(Intent.createChooser(intent, "Selecciona tu cliente de correo"));
                } catch (ActivityNotFoundException ex) {
                    MessageUtil.message(MainActivity.instance, "Error", "No es posible enviar correos desde tu dispositivo, por favor configura tu cuenta de correo.");
                }
            }
            case 7 -> {
                MainActivity activity = MainActivity.instance;
                // The screen is replaced only when isDifferentLayout is true for the target id,
                // and menu item 3 is then checked.
                if (activity.isDifferentLayout(R.id.queryfragment)) {
                    activity.setContentLayout(R.layout.tab_screen);
                    activity.replaceFragment(new DownloadAdminFragment());
                    activity.navigation.getMenu().getItem(3).setChecked(true);
                }
            }
            case 8 -> {
                MainActivity activity = MainActivity.instance;
                if (activity.isDifferentLayout(R.id.subscriptionContainer)) {
                    activity.setContentLayout(R.layout.tab_screen);
                    activity.replaceFragment(new SubscriptionFragment());
                    activity.navigation.getMenu().getItem(3).setChecked(true);
                }
            }
            case 9 -> {
                MainActivity activity = MainActivity.instance;
                // Each purchase action reads its SkuDetails from the activity cache by product
                // key; a missing key passes null to launchPurchase.
                activity.playbackController.launchPurchase((SkuDetails) activity.cache.get("himnarioadventista.semestral"));
            }
            case 10 -> {
                MainActivity activity = MainActivity.instance;
                activity.playbackController.launchPurchase((SkuDetails) activity.cache.get("annual"));
            }
            case 11 -> {
                MainActivity activity = MainActivity.instance;
                activity.playbackController.launchPurchase((SkuDetails) activity.cache.get("himnarioadventista.pro"));
            }
            case 12 -> {
                String url = "https://play.google.com/store/account/subscriptions";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MainActivity.instance.startActivity(intent);
            }
            // Reached by every unlisted action, including 4 and 6.
            default -> AppUtils.openPlayStore();
        }
    }

    public final int action;

    public SettingsClickListener(int action) {
        this.action = action;
    }
}
