/*
 * Handles clicks on the hymnal tab screen, switched on kind: 0 reopens the last saved hymn, and 1
 * and 2 scroll the pager to page 0 or 1. Any other kind opens a dialog asking for a hymn number in
 * the hymnal of the current page. The dialog's accept button hands the typed text to
 * HymnNumberDialogListener, which checks it against that hymnal's page count.
 */
package app.playlist;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.catalog.AppConstants;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

public final class TabClickListener implements View.OnClickListener {
    public final HymnalTabsFragment fragment;

    public TabClickListener(HymnalTabsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                Context ctx = fragment.getContext();
                if (ctx != null) {
                    // With no saved values the hymn opened is number 1 of version "2009"; a saved
                    // number of 0 or less also falls back to 1.
                    int lastNum = ctx.getSharedPreferences("titanium", Context.MODE_PRIVATE).getInt("himnoGuardado", -1);
                    String savedVersion = ctx.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("versionGuardada", null);
                    String targetVersion = savedVersion != null ? savedVersion : "2009";
                    int target = lastNum > 0 ? lastNum : 1;
                    MainActivity.instance.selectHymnPage(targetVersion, target, null);
                }
                break;
            }
            case 1: {
                // Smooth scroll; the pager's callback then saves the tab and moves the indicator.
                fragment.pager.setCurrentItem(0, true);
                break;
            }
            case 2: {
                fragment.pager.setCurrentItem(1, true);
                break;
            }
            default: {
                Context ctx2 = fragment.getContext();
                if (ctx2 != null) {
                    int currentItem = fragment.pager.getCurrentItem();
                    // Page 0 is the "2009" hymnal and any other page "1962"; maxPages is that
                    // version's entry in AppConstants.pageCounts.
                    String version = (currentItem == 0) ? "2009" : "1962";
                    int maxPages = AppConstants.pageCounts.get(version);
                    final EditText input = new EditText(ctx2);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setHint(R.string.hymn_number_hint);
                    FrameLayout container = new FrameLayout(ctx2);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 24 dp converted to pixels: at density 2.0 the field gets 48 px side margins
                    // and a 24 px top margin.
                    int margin = (int) (24 * ctx2.getResources().getDisplayMetrics().density);
                    params.setMargins(margin, margin / 2, margin, 0);
                    input.setLayoutParams(params);
                    container.addView(input);
                    String versionName = fragment.getString(currentItem == 0 ? R.string.hymnal_name_2009 : R.string.hymnal_name_1962);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx2, R.style.ThemeOverlay_Himnario_Dialog);
                    String title = fragment.getString(R.string.hymn_number_title) + " - " + versionName;
                    AlertDialog.Builder dialogParams = builder;
                    dialogParams.setTitle(title);
                    // The message shows the accepted range, such as "(1-500)" when maxPages is
                    // 500.
                    dialogParams.setMessage(fragment.getString(R.string.hymn_number_message) + " (1-" + maxPages + ")");
                    dialogParams.setView(container);
                    HymnNumberDialogListener listener = new HymnNumberDialogListener(input, maxPages, version);
                    CharSequence positiveText = dialogParams.getContext().getText(R.string.dialog_accept);
                    dialogParams.setPositiveButton(positiveText, listener);
                    CharSequence negativeText = dialogParams.getContext().getText(R.string.dialog_cancel);
                    // A null listener means Cancel only closes the dialog.
                    dialogParams.setNegativeButton(negativeText, null);
                    builder.show();
                    // Focus is requested after show so the number field is active when the dialog
                    // appears.
                    input.requestFocus();
                }
                break;
            }
        }
    }
}
