/*
 * Shows the hymns of a default playlist as swipeable ViewPager pages, with a bottom sheet of
 * per-hymn options. The static fields version, number and position hold the hymn on screen and are
 * shared with the click handlers and onResume. onCreate resolves number from the "titanium"
 * preferences when it is unset; onCreateView then posts the pager setup to the UI thread, and each
 * page change updates the static fields and saves the last hymn seen. Option rows carry the hymn's
 * pager position as their tag, so onClick can find the matching page with findViewWithTag.
 */
package mx.cynetia.himnario.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.bumptech.glide.d_2;
import kotlin.random.RandomKt;

import listener.BottomSheetDismissListener;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.adapter.HymnPageViewAdapter;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;

/**
 * Fragment that presents the hymns as swipeable pages.
 */
public class HymnFragment extends Fragment
        implements View.OnClickListener
{
  // Reference to the host activity's given listener.
  HymnFragment.OnHymnPageViewInteractionListener hymnActionListener;
  // List of songs accessible for navigating through the application.
  public static Playlist contentList;
  // Adapter to control views from hymns layout.
  HymnPageViewAdapter hymnPageAdapter;
  // Pager holding the hymn pages.
  ViewPager hymnsPager;
  // The BottomSheetBehavior associated with the bottom menu.
  BottomSheetBehavior<View> mBehavior;
  // Dialog object.
  private BottomSheetDialog mBottomSheetDialog;
  // Hymn position
  public static Integer position;
  // Hymn number
  public static Integer number;
  // Hymnal version
  public static String version;
  // Bottom menu.
  View bottomMenu;

  public HymnFragment()
  {
    // Required empty public constructor
  }

  /**
   * Reuses the "dialog" tag: any fragment already under it is removed before a new
   * PlaylistFragment is shown, so only one playlist dialog is open at a time. The clicked view's
   * tag must be an Integer index into contentList.
   */
  private void showPlaylistDialog(View view, String type)
  {
    // If the dialog already exists we should remove it.
    Fragment previous = getFragmentManager().findFragmentByTag("dialog");

    // getFragmentManager() is called once per transaction here, so the removal and the new dialog
    // run as two separate transactions.
    if (previous != null) {
      FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();

      fragTransaction.remove(previous);
      // The removal is committed synchronously, so the old dialog is gone before the new
      // transaction adds a fragment under the same tag.
      fragTransaction.commitNowAllowingStateLoss();
    }

    // Create a new dialog.
    FragmentTransaction ft = getFragmentManager().beginTransaction();

    // Because the transaction is on the back stack, the back button pops it and closes the dialog.
    ft.addToBackStack(null);

    // Get the song at the tagged position.
    Song song = contentList.getSongs().get((Integer) view.getTag());

    // The type ("cantado" for sung or "pistas" for tracks) is stored on the song handed to the
    // dialog, which tells it which audio kind to add.
    song.setType(type);

    // Instance the custom dialog.
    // Pass the song to the dialog. The song will be added to a playlist.
    PlaylistFragment dialog = PlaylistFragment.newInstance("dialog");

    dialog.setCurrentSong(song);
    dialog.setCancelable(true);
    // Show the dialog for custom playlist management.
    dialog.show(ft);
  }

  /**
   * Shows the bottom sheet with the options for the hymn at the given position.
   */
  private void showHymnOptions(Integer songPosition)
  {
    // The inline bottom menu is collapsed before the modal sheet opens. mBehavior is assigned at
    // the end of the posted setup in onCreateView, after the option listener that leads here is
    // registered.
    if (BottomSheetBehavior.STATE_EXPANDED == this.mBehavior.getState()) {
      this.mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    View sheetView = getLayoutInflater().inflate(2131427434, null);
    // The title takes the number of the song at that playlist index; for index 0 it shows the
    // first song's number.
    String title = "Himno # " + contentList.getSongs().get(songPosition).getNumber();

    ((TextView) sheetView.findViewById(2131231290)).setText(title);

    this.mBottomSheetDialog = new BottomSheetDialog(getActivity());
    this.mBottomSheetDialog.setContentView(sheetView);
    this.mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    this.mBottomSheetDialog.show();
    this.mBottomSheetDialog.setOnDismissListener(new BottomSheetDismissListener(this));

    // Every option row keeps the hymn position and is handled by onClick.
    for (View child : sheetView.getTouchables()) {
      // Only LinearLayout touchables are treated as option rows. Each one gets the hymn position
      // as its tag, which later locates the pager page, and routes its click to onClick.
      if (child instanceof LinearLayout) {
        child.setTag(songPosition);
        child.setOnClickListener(this);
      }
    }
  }

  /**
   * Keeps track of the last hymn and version seen.
   */
  private void saveLastHymn(String hymnVersion, Integer hymnNumber)
  {
    // Stores the hymn number under "himnoGuardado" and the version under "versionGuardada".
    // onCreate reads "himnoGuardado" back on the next start. apply() writes asynchronously.
    Context context = getContext();
    // hymnNumber is unboxed before the context check, so a null number throws even when there is
    // no context.
    int numberValue = hymnNumber;

    if (null != context) {
      SharedPreferences.Editor editor = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();

      editor.putInt("himnoGuardado", numberValue);
      editor.apply();
    }

    Context versionContext = getContext();

    if (null != versionContext) {
      SharedPreferences.Editor editor = versionContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();

      editor.putString("versionGuardada", hymnVersion);
      editor.apply();
    }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    // The host must implement OnHymnPageViewInteractionListener or attaching fails. The editText
    // case later casts this listener to MainActivity.
    if (context instanceof OnHymnPageViewInteractionListener) {
      this.hymnActionListener = (OnHymnPageViewInteractionListener) context;
    }

    if (null == this.hymnActionListener) {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener, OnHymnPageViewInteractionListener");
    }
  }

  @Override
  public void onClick(View view)
  {
    // Get the hymn view identifier.
    int id = view.getId();

    // An open options sheet is dismissed first, whichever option was chosen.
    if (null != mBottomSheetDialog) {
      // Close bottom menu.
      mBottomSheetDialog.dismiss();
    }

    switch (id)
    {
      case R.id.shareOption: {
        // Share, error report and edit act on the static version and number, which onPageSelected
        // keeps in step with the visible page.
        Intent intentShare = Utils.getIntentShareHymn(getContext(), HymnFragment.version, HymnFragment.number);

        try
        {
          MainActivity.activity.startActivity(Intent.createChooser(intentShare, "Compartir"));
        }
        catch (ActivityNotFoundException ex)
        {
          MessageUtil.message(MainActivity.activity, "Error", "No fue posible compartir el himno.");
        }

        // The share event is logged even when no share target was found.
        Utils.logEvent(null, "share_hymn_pressed");

        break;
      }
      case R.id.showText: {
        // A null contentType means text mode. onPageSelected reads this static value to decide how
        // newly selected pages are drawn, and the choice is then passed to d_2.setHymnType.
        HymnPageViewAdapter.contentType = null;
        this.hymnPageAdapter.showText(this.hymnsPager.findViewWithTag(view.getTag()));

        d_2.setHymnType(this.getContext(), HymnPageViewAdapter.contentType);

        break;
      }
      case R.id.showImage: {
        // The "image" and "music-sheet" modes both go through showImageFromView, so the
        // contentType set just before is what distinguishes them.
        HymnPageViewAdapter.contentType = "image";
        this.hymnPageAdapter.showImageFromView(this.hymnsPager.findViewWithTag(view.getTag()));

        d_2.setHymnType(this.getContext(), HymnPageViewAdapter.contentType);

        break;
      }
      case R.id.showMusicSheet: {
        HymnPageViewAdapter.contentType = "music-sheet";
        this.hymnPageAdapter.showImageFromView(this.hymnsPager.findViewWithTag(view.getTag()));

        d_2.setHymnType(this.getContext(), HymnPageViewAdapter.contentType);

        break;
      }
      case R.id.playSing: {
        // The option row itself is passed in; its tag carries the hymn position.
        this.hymnPageAdapter.play(view, "cantado");
        break;
      }
      case R.id.playTrack: {
        this.hymnPageAdapter.play(view, "pistas");
        break;
      }
      case R.id.addToPlaylistSing: {
        this.showPlaylistDialog(view, "cantado");
        break;
      }
      case R.id.addToPlaylistTrack: {
        this.showPlaylistDialog(view, "pistas");
        break;
      }
      case R.id.download: {
        // The page is found by the position tag, then its imageHymnMusic view is given to the
        // adapter.
        View container = this.hymnsPager.findViewWithTag(view.getTag());
        View imageView = container.findViewById(R.id.imageHymnMusic);

        this.hymnPageAdapter.download(imageView);
        break;
      }
      // Create an error report e-mail, in order to report and correct text.
      case R.id.errorReport: {
        // Perform action on click
        Intent email = Utils.getIntentErrorReport(getContext(), version, number);

        try
        {
          MainActivity.activity.startActivity(Intent.createChooser(email, "Selecciona tu cliente de correo"));
        }
        catch (android.content.ActivityNotFoundException ex)
        {
          MessageUtil.message(MainActivity.activity,
                              "Error",
                              "No es posible enviar correos desde tu dispositivo, por favor configura tu cuenta de correo.");
        }

        break;
      }
      case R.id.editText: {
        Action action = new Action();

        // An action of type 30, carrying a Song for the current version and number, is passed to
        // the host to open the hymn in edit mode.
        action.setActionType(30);
        action.setSong(new Song(HymnFragment.version, HymnFragment.number));
        // Show hymn in edit mode.
        ((MainActivity) HymnFragment.this.hymnActionListener).onActionFromHymn(action);

        break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // A number already set by a caller is kept. Otherwise the saved one is read, with -1 meaning
    // there is no context or no saved value.
    if (null == HymnFragment.number) {
      Context context = HymnFragment.this.getActivity();

      HymnFragment.number = (null == context) ? -1
                                : context.getSharedPreferences("titanium", Context.MODE_PRIVATE)
                                         .getInt("himnoGuardado", -1);
    }

    // The fallback covers a first run: no "himnoGuardado" key gives -1, which becomes hymn 1.
    if (HymnFragment.number == -1) {
      HymnFragment.number = 1;
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment; the content is loaded afterwards.
    final View contentView = inflater.inflate(R.layout.fragment_hymn, container, false);

    // Load content from a separate thread, posting the work back to the UI thread.
    new Thread(new Runnable() {
      @Override
      public void run()
      {
        // The new thread only posts this block back to the UI thread, so all the loading below
        // runs on the main thread. MainActivity.activity must not be null.
        MainActivity.activity.runOnUiThread(new Runnable()
        {
          public void run()
          {
            HymnFragment.this.hymnsPager = contentView.findViewById(R.id.hymnPager);

            // Load playlist for the selected hymnal version.
            HymnFragment.contentList = Utils.getDefaultPlayList(HymnFragment.version);

            // Open the selected song.
            Integer idx = HymnFragment.contentList.getSongPosition(HymnFragment.version, HymnFragment.number);

            // getSongPosition returns null when the version and number are not in the playlist;
            // for example, an unknown number then opens index 0 and number is reset to 1.
            if (null == idx) {
              // Select first available song.
              idx = 0;
              HymnFragment.number = 1;
            }

            Song selectedSong = HymnFragment.contentList.getSongs().get(idx);
            String hymnType = null;

            if (null != MainActivity.activity) {
              SharedPreferences mPrefs = MainActivity.activity.getSharedPreferences("titanium", Context.MODE_PRIVATE);

              // The saved "hymnType" preference, or null when it is missing, is the adapter's
              // starting content type.
              hymnType = mPrefs.getString("hymnType", null);
            }

            HymnFragment.this.hymnPageAdapter = new HymnPageViewAdapter(HymnFragment.this.getContext(),
                                                                        HymnFragment.contentList.getSongs(),
                                                                        HymnFragment.this.hymnActionListener,
                                                                        hymnType,
                                                                        d_2.getTextSize(HymnFragment.this.getContext()));
            HymnFragment.this.hymnsPager.setAdapter(HymnFragment.this.hymnPageAdapter);
            // Avoid large memory consumption and smooth execution.
            HymnFragment.this.hymnsPager.setOffscreenPageLimit(RandomKt.getTotalMemory() < 2048 ? 1 : 2);
            // Jump to selected position.
            HymnFragment.this.hymnsPager.setCurrentItem(idx);
            // onResume uses position to find the tip image tagged "image:" plus this index.
            HymnFragment.position = idx;

            if (null != HymnFragment.this.getActivity() && null != selectedSong) {
              ActionBar actionbar = ((AppCompatActivity) HymnFragment.this.getActivity()).getSupportActionBar();

              if (null != actionbar) {
                String title = "Himno # "
                               + selectedSong.getNumber()
                               + " - "
                               + Constants.hymnalNames.get(selectedSong.getVersion());

                actionbar.setTitle(title);
              }
            }

            // The hymn opened first is saved here, because the page change listener is added only
            // after setCurrentItem and so does not fire for the initial page.
            HymnFragment.this.saveLastHymn(HymnFragment.version, HymnFragment.number);

            // Each swipe repeats the title update and save done above for the new page, then moves
            // the static fields to it.
            HymnFragment.this.hymnsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
              public void onPageSelected(int position)
              {
                // Get the selected song from the selected position.
                Song selectedSong = HymnFragment.this.hymnPageAdapter.getHymnList().get(position);

                if (null != HymnFragment.this.getActivity() && null != selectedSong) {
                  ActionBar actionbar = ((AppCompatActivity) HymnFragment.this.getActivity()).getSupportActionBar();

                  if (null != actionbar) {
                    String title = "Himno # "
                                   + selectedSong.getNumber()
                                   + " - "
                                   + Constants.hymnalNames.get(selectedSong.getVersion());

                    actionbar.setTitle(title);
                  }
                }

                // Keep track of the last version/hymn seen.
                HymnFragment.this.saveLastHymn(selectedSong.getVersion(), selectedSong.getNumber());

                // Updating the static fields is what makes the options act on the hymn now on
                // screen.
                HymnFragment.version = selectedSong.getVersion();
                HymnFragment.number = selectedSong.getNumber();
                HymnFragment.position = position;

                // The new page is redrawn in the current mode: text when contentType is null,
                // otherwise image or music sheet.
                if (null == HymnPageViewAdapter.contentType) {
                  HymnFragment.this.hymnPageAdapter.showText(HymnFragment.this.hymnsPager.findViewWithTag(position));
                }
                else {
                  HymnFragment.this.hymnPageAdapter.showImageFromView(HymnFragment.this.hymnsPager.findViewWithTag(position));
                }
              }
            });

            // The preload view stays visible until the adapter and current page are in place, and
            // then it is swapped for the pager.
            contentView.findViewById(R.id.preload).setVisibility(View.GONE);

            ViewPager vp = contentView.findViewById(R.id.hymnPager);

            vp.setVisibility(View.VISIBLE);
            HymnFragment.this.hymnPageAdapter.setOptionListener(
              new HymnPageViewAdapter.HearHymnOptionsListener() {
                @Override
                public void onOptionSelected(View view, int actionType)
                {
                  // The tapped view's tag is the hymn position that becomes the options sheet's
                  // tag.
                  HymnFragment.this.showHymnOptions((Integer) view.getTag());
                }

                @Override
                public void onBackPressed()
                {
                }

                @Override
                public void onHymnClicked(View view)
                {
                  // mBehavior is null-checked because it is assigned after this listener is
                  // registered.
                  if ((null != mBehavior)
                      && (BottomSheetBehavior.STATE_EXPANDED == HymnFragment.this.mBehavior.getState())) {
                    HymnFragment.this.mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                  }
                }
              });

            HymnFragment.this.bottomMenu = contentView.findViewById(R.id.bottom_menu);
            // The bottom menu's behavior is set up last; showHymnOptions and onHymnClicked use it
            // to collapse the menu.
            HymnFragment.this.mBehavior = BottomSheetBehavior.from(HymnFragment.this.bottomMenu);
          }
        });
      }
    }).start();

    return contentView;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // The listener is cleared on detach, pairing with its assignment in onAttach.
    hymnActionListener = null;
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnHymnPageViewInteractionListener
  {
  }

  @Override
  public void onResume()
  {
    super.onResume();

    MainActivity mainActivity = (MainActivity) getActivity();

    if (null != mainActivity) {
      // Change the main header icons for the hymn view.
      mainActivity.setHeaderContainer(R.layout.fragment_header_hymn);

      BottomNavigationView menu = mainActivity.findViewById(R.id.menuBottom);

      if (null != menu) {
        menu.getMenu().getItem(0).setChecked(true);
      }

      View navigateTip = mainActivity.findViewById(R.id.slide);

      if (null != navigateTip) {
        // The lookup repeats findViewById(R.id.slide) on the slide view, then searches it for the
        // tag built from position; for position 3 the tag is "image:3".
        ImageView imageView = (ImageView) navigateTip.findViewById(R.id.slide).findViewWithTag("image:" + position);

        if (null != imageView) {
          HymnHelper.checkNegativeView(this.getContext(), imageView);
        }
      }
    }
  }

  /**
   * Clearing the reference means a later onClick skips dismissing a sheet that is already gone.
   */
  public static void clearBottomSheetDialog(HymnFragment instance)
  {
    instance.mBottomSheetDialog = null;
  }
}
