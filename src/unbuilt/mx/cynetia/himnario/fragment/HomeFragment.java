package mx.cynetia.himnario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

/**
 * Home Fragment whose buttons open the selected hymnal (version).
 */
public class HomeFragment extends Fragment implements View.OnClickListener
{
  private OnHomeFragmentInteractionListener homeListener;

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The host must implement the listener interface or attaching throws; onClick also casts the
    // listener to MainActivity, so the host must be one.
    if (context instanceof OnHomeFragmentInteractionListener) {
      this.homeListener = (OnHomeFragmentInteractionListener) context;
    }
    else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  public void onClick(View view)
  {
    // Any button other than btnH1962 opens the 2009 hymnal; no hymn number is passed in either
    // case.
    if (R.id.btnH1962 == view.getId()) {
      ((MainActivity) homeListener).showHymnal("1962", null, null);
    }
    else {
      ((MainActivity) homeListener).showHymnal("2009", null, null);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Customize the application headerContainer.
    ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();

    if (null != actionbar) {
      actionbar.setTitle("Himnario Adventista");
    }

    // Inflate layout for this fragment
    View view = inflater.inflate(R.layout.fragment_home, container, false);

    // Every touchable Button in the layout gets this listener, so each one opens a hymnal through
    // onClick.
    for (View child : view.getTouchables()) {
      if (child instanceof Button) {
        child.setOnClickListener(this);
      }
    }

    return view;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();

    homeListener = null;
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnHomeFragmentInteractionListener
  {
  }

  @Override
  public void onResume()
  {
    super.onResume();

    MainActivity mainActivity = (MainActivity) getActivity();

    if (null != mainActivity) {
      // Change the main header icons for the Main (or Home) view.
      mainActivity.setHeaderContainer(R.layout.fragment_header_hymn);

      BottomNavigationView menu = mainActivity.findViewById(R.id.menuBottom);

      if (null != menu) {
        // Item 0 of the bottom menu is marked as current each time this screen resumes.
        menu.getMenu().getItem(0).setChecked(true);
      }
    }
  }
}
