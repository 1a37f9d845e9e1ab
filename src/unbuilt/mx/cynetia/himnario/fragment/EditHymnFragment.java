package mx.cynetia.himnario.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.d_2;
import kotlin.random.RandomKt;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.util.ApiUtil;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to provide capability to edit and report hymn text.
 */
public class EditHymnFragment extends Fragment
{
  /**
   * These statics, not fragment arguments, carry the hymn to every instance, so the latest
   * newInstance call decides what any EditHymnFragment shows, including one created through the
   * empty constructor.
   */
  static Integer number;
  static String version;

  public EditHymnFragment()
  {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of this fragment.
   *
   * @param version  Current default or selected hymnal version.
   * @param number  Number of selected hymn.
   * @return  A new instance of fragment {@link EditHymnFragment}.
   */
  public static EditHymnFragment newInstance(String version, Integer number)
  {
    // Set before the instance is built because onCreateView reads only these statics.
    EditHymnFragment.version = version;
    EditHymnFragment.number = number;

    EditHymnFragment fragment = new EditHymnFragment();

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    // Show the hymn number and hymnal name in the action bar.
    ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    String title = "Himno # "
                   + String.valueOf(EditHymnFragment.number)
                   + " - "
                   + Constants.hymnalNames.get(EditHymnFragment.version);

    if (null != actionbar) {
      actionbar.setTitle(title);
    }

    View view = inflater.inflate(R.layout.fragment_edit_hymn, container, false);

    TextView textView = view.findViewById(R.id.hymnTitleTextView);

    textView.setText(HymnHelper.getHymnTitle(getContext(), EditHymnFragment.version, EditHymnFragment.number));
    // The title is drawn 4 sp above the body size, e.g. 22 sp when d_2.getTextSize
    // returns 18.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, d_2.getTextSize(getContext()) + 4);

    // The same variable now holds the editable body; the save handler reads it back through
    // getView() by id rather than through this reference.
    textView = (EditText) view.findViewById(R.id.hymnText);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, d_2.getTextSize(getContext()));

    try
    {
      // Argument order here is version, number, while saveEditedHymn takes number, version.
      JSONObject jsonObject = HymnHelper.getHymnJSON(getContext(),
                                                     EditHymnFragment.version,
                                                     EditHymnFragment.number);

      // With a null result only the title is filled and no button gets a listener.
      if (null != jsonObject) {
        textView.setText(jsonObject.getString("x"));

        // The discard button stays hidden unless the stored hymn carries an "edited" key, so it
        // appears only when there is a local edit to discard.
        if (jsonObject.has("edited")) {
          View deleteButton = view.findViewById(R.id.discardButton);

          deleteButton.setVisibility(View.VISIBLE);
          deleteButton.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              MessageUtil.askContinue(getContext(),
                                      "Descartar cambios",
                                      "Los cambios que hiciste serán descartados y se mostrará el contenido original.\n\n¿Deseas continuar?",
                                      new DialogInterface.OnClickListener()
                                      {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                          // Only the positive button acts; any other answer leaves
                                          // the stored edit in place.
                                          if (DialogInterface.BUTTON_POSITIVE == which) {
                                            // Remove the previously stored hymn text.
                                            HymnHelper.saveEditedHymn(getContext(), number, version, null);
                                            // Show the original hymn (hymn with no changes).
                                            MainActivity.activity.showHymnal(EditHymnFragment.version,
                                                                             EditHymnFragment.number,
                                                                             null);
                                          }
                                        }
                                      });
            }
          });
        }

        // Set the button for returning to the hymn without saving.
        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            MainActivity.activity.showHymnal(EditHymnFragment.version, EditHymnFragment.number, null);
          }
        });
        // Set the button for storing hymn text; creating a new local version and reporting the text.
        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            MessageUtil.askContinue(getContext(),
                                    "Editar Himno",
                                    "Los cambios que hiciste se mostrarán en lugar del contenido original.\n\n¿Deseas continuar?",
                                    new DialogInterface.OnClickListener()
                                    {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                          EditHymnFragment fragment = EditHymnFragment.this;
                                          // The text is escaped once, and that same escaped string
                                          // is both stored and reported, so the saved edit is
                                          // already in escaped form. It is saved before showHymnal
                                          // so the reloaded hymn shows it.
                                          String correctedText = ((EditText) fragment.getView().findViewById(R.id.hymnText))
                                                                                     .getText().toString();

                                          // 1) Change the visible hymn.
                                          String text = Constants.ESCAPE_XML.translate(correctedText);
                                          // Save the new hymn text.
                                          HymnHelper.saveEditedHymn(getContext(), number, version, text);

                                          // 2) Report the escaped hymn text.
                                          EditHymnFragment.this.sendCorrection(text);
                                          // Show the newly edited hymn.
                                          MainActivity.activity.showHymnal(EditHymnFragment.version,
                                                                           EditHymnFragment.number,
                                                                           null);
                                        }
                                      }
                                    });
          }
        });
      }
    }
    catch (JSONException e)
    {
      // getString throws when "x" is absent; the view is still returned, with the body and buttons
      // left without listeners.
      e.printStackTrace();
    }

    return view;
  }

  /**
   * Sends the corrected hymn text to the hymn correction service.
   *
   * @param correctedText Text sent from application.
   */
  private void sendCorrection(String correctedText)
  {
    JSONObject jsonBody = new JSONObject();

    try
    {
      // If any put throws, the request is still sent with the fields added so far.
      jsonBody.put("version", EditHymnFragment.version);
      jsonBody.put("number", EditHymnFragment.number);
      jsonBody.put("text", correctedText);
      // "-" is always sent as the email; this screen collects no address.
      jsonBody.put("email", "-");
      jsonBody.put("deviceInfo", RandomKt.getDeviceInfo());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    ApiUtil apiUtil = new ApiUtil(2, null);

    // The endpoint path and the serialized body go together as the two execute arguments.
    apiUtil.execute(new String[] {"/ha/HymnCorrection", jsonBody.toString()});
  }
}
