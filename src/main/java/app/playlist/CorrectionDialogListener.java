/*
 * Handles the answer to a hymn edit dialog. With mode 0, a positive answer stores the edited text
 * locally, sends it to the server as a correction in the background, and reloads the hymn page.
 * With any other mode it stores null as the text for that hymn instead. The hymn is identified by
 * HymnDetailFragment's static number and version, not by the fragment held here.
 */
package app.playlist;

import android.content.DialogInterface;
import android.widget.EditText;

import app.catalog.AppConstants;
import app.catalog.UserAgentTask;
import app.emoji.EmojiInitCallback;
import app.player.HymnCache;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CorrectionDialogListener implements DialogInterface.OnClickListener {

  public final HymnDetailFragment editor;
  public final int mode;

  public CorrectionDialogListener(HymnDetailFragment ref, int type) {
    this.mode = type;
    this.editor = ref;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if(mode == 0) {
      HymnDetailFragment enclosed = editor;

      if (which == DialogInterface.BUTTON_POSITIVE) {
        EditText editbox = (EditText) enclosed.getView().findViewById(R.id.content);
        String data = editbox.getText().toString();

        // The text goes through AppConstants.range.translate before it is saved or sent, so the
        // local copy and the server payload match.
        data = AppConstants.range.translate(data);

        HymnCache.saveEditedHymn(enclosed.getContext(), HymnDetailFragment.hymnNumber,
            HymnDetailFragment.version, data);

        JSONObject json = new JSONObject();

        try {
          json.put("version", HymnDetailFragment.version);
          json.put("number", HymnDetailFragment.hymnNumber);
          json.put("text",  data);
          json.put("email", "-");
          json.put("deviceInfo", EmojiInitCallback.getDeviceInfo());
        }
        catch (JSONException e) {
          // A failed put is only logged; the request below is still sent with whatever fields were
          // added so far.
          e.printStackTrace();
        }

        // propagate to the server
        UserAgentTask task = new UserAgentTask(2, null);
        task.executeInBackground("/ha/HymnCorrection", json.toString());

        // update view instantly
        MainActivity.instance.selectHymnPage(HymnDetailFragment.version, HymnDetailFragment.hymnNumber, null);
      }
    }
    else {
      HymnDetailFragment enclosed = editor;

      if (which == DialogInterface.BUTTON_POSITIVE) {
        HymnCache.saveEditedHymn(enclosed.getContext(), HymnDetailFragment.hymnNumber,
            HymnDetailFragment.version, null);

        // update view instantly
        MainActivity.instance.selectHymnPage(HymnDetailFragment.version, HymnDetailFragment.hymnNumber, null);
      }
    }
  }
}
