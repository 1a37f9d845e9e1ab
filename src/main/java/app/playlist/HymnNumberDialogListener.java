/*
 * Checks the number typed into the hymn number dialog and, when it is a whole number from 1 to
 * maxNumber, opens that hymn page of the stored hymnal version through MainActivity.
 */
package app.playlist;

import android.content.DialogInterface;
import android.widget.EditText;

import mx.cynetia.himnario.activity.MainActivity;

public final class HymnNumberDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final String hymnalVersion;
    public final int maxNumber;

    public HymnNumberDialogListener(EditText input, int maxNumber, String hymnalVersion) {
        this.input = input;
        this.maxNumber = maxNumber;
        this.hymnalVersion = hymnalVersion;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String version = this.hymnalVersion;
        EditText editText = this.input;
        int max = this.maxNumber;
        String text = editText.getText().toString().trim();
        // Empty, non-numeric and out-of-range text is ignored without a message; with maxNumber
        // 500, "0" and "501" do nothing while " 12 " opens hymn 12 after trimming.
        if (!text.isEmpty()) {
            try {
                int num = Integer.parseInt(text);
                if (num >= 1 && num <= max) {
                    MainActivity.instance.selectHymnPage(version, num, null);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
