/*
 * Shows playback controls in one of three layouts tracked by the static playerMode (0 full, 1
 * mini, 2 hidden) and forwards button clicks to the static PlaybackController that the broadcast
 * receivers also use. Each onResume creates the controller if needed, points it back at this
 * fragment, installs the ExoPlayerService callbacks and slider listeners, then restores the layout
 * from playerMode and refreshes the buttons and titles. Repeat and shuffle settings are read and
 * written through d_2, and the repeat button's tag mirrors the stored mode so clicks can cycle
 * from it. The public show and update methods skip their view work when the fragment has no view.
 */
package mx.cynetia.himnario.fragment;

import app.tasks.ActionRunnable;

import app.shuffle.ShuffleQueue;

import app.velmeza.pager.TaskResultHandler;

import app.playlist.SeekBarListener;
import app.playlist.PlayerCallback;
import screens.FragmentListener;
import app.playlist.PlaylistFragment;

import app.player.HymnCache;
import app.player.PlayerSeekListener;
import app.player.PlayerAction2;
import app.player.PlayerHolder;
import app.player.PlaybackController;

import app.catalog.AppConstants;

import app.playlist2.Song;
import app.playlist2.SongHolder;

import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.ExoPlayerService;

import org.json.JSONObject;

public class PlayerFragment extends Fragment implements View.OnClickListener {

	// 0 = full player, 1 = mini player, 2 = hidden
	public static int playerMode = 2;
	/**
	 * Set in onAttach from the host and cleared in onDetach; onClick casts it to MainActivity to
	 * run actions on the UI thread.
	 */
	public FragmentListener listener;
	/**
	 * Static and shared across fragment instances; NotificationBroadcast and PhoneCallReceiver
	 * read it and treat null as no player yet, and onResume creates it only once.
	 */
	public static PlaybackController controller;
	/**
	 * Kept so the next onResume can remove this touch listener from the large slider before adding
	 * a new one, leaving exactly one attached.
	 */
	private PlayerHolder velocityHolder;
	/**
	 * Kept for the same reason as velocityHolder: it is removed and replaced on every resume
	 * instead of being stacked.
	 */
	private PlayerSeekListener seekListener;

	/**
	 * Ends the loading state from showLoading by hiding both spinners and showing both play/pause
	 * buttons with the pause icon.
	 */
	public final void showPauseButtons() {
		if (getView() == null) {
			return;
		}
		View ppp = (ProgressBar) getView().findViewById(R.id.spinner_small);
		if (ppp != null) {
			ppp.setVisibility(View.GONE);
		}
		View pp = (ProgressBar) getView().findViewById(R.id.spinner_large);
		if (pp != null) {
			pp.setVisibility(View.GONE);
		}
		MaterialButton pb = (MaterialButton) getView().findViewById(R.id.btnPlayPause);
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
			pb.setIconResource(R.drawable.ic_round_pause_24);
		}
		MaterialButton pbm = (MaterialButton) getView().findViewById(R.id.btnPlayPauseMini);
		if (pbm != null) {
			pbm.setVisibility(View.VISIBLE);
			pbm.setIconResource(R.drawable.ic_round_pause_24);
		}
	}

	/**
	 * Counterpart of showPauseButtons with the play icon; it also clears the spinners that
	 * showLoading made visible.
	 */
	public final void showPlayButtons() {
		if (getView() == null) {
			return;
		}
		View ppp = (ProgressBar) getView().findViewById(R.id.spinner_small);
		if (ppp != null) {
			ppp.setVisibility(View.GONE);
		}
		View pp = (ProgressBar) getView().findViewById(R.id.spinner_large);
		if (pp != null) {
			pp.setVisibility(View.GONE);
		}
		MaterialButton pb = (MaterialButton) getView().findViewById(R.id.btnPlayPause);
		if (pb != null) {
			pb.setIconResource(R.drawable.ic_round_play_arrow_24);
			pb.setVisibility(View.VISIBLE);
		}
		MaterialButton pbm = (MaterialButton) getView().findViewById(R.id.btnPlayPauseMini);
		if (pbm != null) {
			pbm.setIconResource(R.drawable.ic_round_play_arrow_24);
			pbm.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets playerMode to 2 even without a view, so the next onResume keeps the player hidden
	 * unless the service is playing; the banner is hidden too.
	 */
	public final void hidePlayer() {
		if (getView() != null) {
			View playerFull = getView().findViewById(R.id.player_full_container);
			if (playerFull != null) {
				playerFull.setVisibility(View.GONE);
			}
			View playerMini = getView().findViewById(R.id.player_mini_container);
			if (playerMini != null) {
				playerMini.setVisibility(View.GONE);
			}
		}
		playerMode = 2;
		if (MainActivity.instance != null) {
			MainActivity.instance.setBannerVisible(false);
		}
	}

	/**
	 * Shows the full layout, hides the mini one and sets playerMode to 0. In portrait, a stored
	 * PREF-PLAYER-MODE of false switches straight to the mini player, so the full layout stays
	 * only in landscape or when the preference is true or unset (it defaults to true).
	 */
	public final void showFullPlayer() {
		if (getView() == null) {
			return;
		}
		View playerFull = getView().findViewById(R.id.player_full_container);
		playerFull.setVisibility(View.VISIBLE);
		// Binding must follow setVisibility(VISIBLE), because getTouchables skips children that
		// are not visible.
		bindClickListeners(playerFull);
		View playerMini = getView().findViewById(R.id.player_mini_container);
		if (playerMini != null) {
			playerMini.setVisibility(View.GONE);
		}
		playerMode = 0;
		if (MainActivity.instance != null) {
			MainActivity.instance.setBannerVisible(true);
		}
		// In landscape the preference is not checked, so the full player stays on screen.
		if (getResources() != null && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// if not in landscape, respect user preference
			if (MainActivity.appContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-PLAYER-MODE", true) == false) {
				// if player preference set to mini, show mini
				showMiniPlayer();
			}
		}
	}

	/**
	 * Sets playerMode to 1 without checking orientation or the preference; onResume handles
	 * landscape by switching back to the full player.
	 */
	public final void showMiniPlayer() {
		if (getView() == null) {
			return;
		}
		View playerFull = getView().findViewById(R.id.player_full_container);
		playerFull.setVisibility(View.GONE);
		View playerMini = getView().findViewById(R.id.player_mini_container);
		if (playerMini != null) {
			playerMini.setVisibility(View.VISIBLE);
			bindClickListeners(playerMini);
		}
		playerMode = 1;
		if (MainActivity.instance != null) {
			MainActivity.instance.setBannerVisible(true);
		}
	}

	/**
	 * Syncs the repeat and shuffle buttons with the stored settings. Repeat "ON" and "ONE" get the
	 * accent tint and their own icon; any other value, null included, is drawn as off. The tag
	 * written on the button is what onClick cycles from, so this method must run before the first
	 * repeat click for the tag to match the stored mode.
	 */
	public final void updateControls() {
		if (getView() == null) {
			return;
		}
		// =========================================================================================
		// REPEAT
		String repeatAll = d_2.getRepeatMode(getContext());
		MaterialButton btnRepeat = (MaterialButton) getView().findViewById(R.id.btnRepeat);
		if (btnRepeat != null) {
			if ("ON".equals(repeatAll)) {
				// set repeat on
				btnRepeat.setIconResource(R.drawable.ic_round_repeat_24);
				int accentColor = AppUtils.getThemeAttributeData(R.attr.colorAccent);
				ColorStateList csl = ColorStateList.valueOf(accentColor);
				btnRepeat.setIconTint(csl);
				btnRepeat.setTag("ON");
			} else if ("ONE".equals(repeatAll)) {
				// set repeat one
				btnRepeat.setIconResource(R.drawable.ic_round_repeat_one_24);
				int accentColor = AppUtils.getThemeAttributeData(R.attr.colorAccent);
				ColorStateList csl = ColorStateList.valueOf(accentColor);
				btnRepeat.setIconTint(csl);
				btnRepeat.setTag("ONE");
			} else {
				// repeat off
				btnRepeat.setIconResource(R.drawable.ic_round_repeat_disabled_24);
				btnRepeat.setIconTintResource(R.color.TRANSPARENT_WHITE);
				btnRepeat.setTag("OFF");
			}
		}
		// =========================================================================================
		// SHUFFLE
		Boolean shuffle = d_2.getShuffle(getActivity());
		MaterialButton btnShuffle = (MaterialButton) getView().findViewById(R.id.btnShuffle);
		if (btnShuffle != null) {
			if (shuffle) {
				// start shuffling
				int accentColor = AppUtils.getThemeAttributeData(R.attr.colorAccent);
				ColorStateList csl = ColorStateList.valueOf(accentColor);
				btnShuffle.setIconTint(csl);
				btnShuffle.setIconResource(R.drawable.ic_round_shuffle_24);
			} else {
				btnShuffle.setIconTintResource(R.color.TRANSPARENT_WHITE);
				btnShuffle.setIconResource(R.drawable.ic_round_shuffle_disabled_24);
			}
		}
		Activity activity = getActivity();
		// =========================================================================================
		// PLAYLIST
		MaterialButton btnPlaylist = (MaterialButton) getView().findViewById(R.id.btnPlaylist);
		if (btnPlaylist != null) {
			btnPlaylist.setVisibility(View.VISIBLE);
		}
		activity = getActivity();
		// =========================================================================================
		// PLAYER OPTIONS
		MaterialButton btnPlayerOptions = (MaterialButton) getView().findViewById(R.id.btnPlayerOptions);
		if (btnPlayerOptions != null) {
			btnPlayerOptions.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends clicks from every touchable ImageButton, MaterialButton or FloatingActionButton under
	 * parent to onClick; the title labels and mode button are also wired directly in onCreateView.
	 */
	public final void bindClickListeners(View parent) {
		if (parent == null) {
			return;
		}
		for (View v : parent.getTouchables()) {
			if (v instanceof ImageButton || v instanceof MaterialButton || v instanceof FloatingActionButton) {
				v.setOnClickListener(this);
			}
		}
	}

	/**
	 * Throws at once if the host lacks FragmentListener, since onClick later casts listener to
	 * MainActivity.
	 */
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentListener) {
			listener = (FragmentListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Dispatches by view id; most cases use the static controller directly, which onResume creates
	 * before buttons are bound.
	 */
	@Override
	public final void onClick(View v) {
		MaterialButton btnRepeat;
		switch (v.getId()) {
			case R.id.btnStopPlayer:
			case R.id.btnStopPlayerMini:
				// After stopping, the playlist, index and static current song are cleared, so
				// updateTitles returns early and the playlist dialog receives no song.
				controller.stopPlayback(new PlayerCallback(this, 0));
				controller.playlist = null;
				controller.currentIndex = null;
				PlaybackController.currentSong = null;
				break;
			case R.id.btnPrevious:
				controller.playPrevious();
				break;
			case R.id.btnNext:
			case R.id.btnNextMini:
				controller.playNext();
				break;
			case R.id.btnPlayPause:
			case R.id.btnPlayPauseMini:
				controller.togglePlayPause();
				break;
			case R.id.btnRepeat:
				// The tag cycles null or "OFF" to "ON", "ON" to "ONE", and "ONE" to "OFF"; each
				// step stores the new mode and shows a toast.
				btnRepeat = (MaterialButton) getView().findViewById(R.id.btnRepeat);
				Object repeatBtnTag = btnRepeat.getTag();
				if (repeatBtnTag == null || "OFF".equals(repeatBtnTag)) {
					// Activate repeat all
					setRepeatOn(btnRepeat);
					Toast.makeText(getContext(), "Repetir - Activado", Toast.LENGTH_SHORT).show();
				} else if ("ON".equals(repeatBtnTag)) {
					// Turn repeat all off; set repeat one
					btnRepeat.setIconResource(R.drawable.ic_round_repeat_one_24);
					int accentColor = AppUtils.getThemeAttributeData(R.attr.colorAccent);
					ColorStateList csl = ColorStateList.valueOf(accentColor);
					btnRepeat.setIconTint(csl);
					btnRepeat.setTag("ONE");
					d_2.setRepeatMode(getActivity(), "ONE");
					Toast.makeText(getContext(), "Repetir misma canci\u00f3n - Activado", Toast.LENGTH_SHORT).show();
				} else if ("ONE".equals(repeatBtnTag)) {
					// Turn repeat one off
					btnRepeat.setIconResource(R.drawable.ic_round_repeat_disabled_24);
					btnRepeat.setIconTintResource(R.color.TRANSPARENT_WHITE);
					btnRepeat.setTag("OFF");
					d_2.setRepeatMode(getActivity(), "OFF");
					Toast.makeText(getContext(), "Repetir - Desactivado", Toast.LENGTH_SHORT).show();
				}
				controller.refreshOtherFragments();
				break;
			case R.id.btnShuffle:
				MaterialButton btnShuffle = (MaterialButton) getView().findViewById(R.id.btnShuffle);
				Boolean shuffleSet = d_2.getShuffle(getActivity());
				// Flips the stored shuffle flag and restyles the button to match, as
				// updateControls would.
				if (shuffleSet) {
					// turn shuffle off
					btnShuffle.setIconTintResource(R.color.TRANSPARENT_WHITE);
					btnShuffle.setIconResource(R.drawable.ic_round_shuffle_disabled_24);
					d_2.setShuffle(getActivity(), false);
					Toast.makeText(getContext(), "Aleatorio - Desactivado", Toast.LENGTH_SHORT).show();
				} else {
					// turn shuffle on
					int accentColor = AppUtils.getThemeAttributeData(R.attr.colorAccent);
					ColorStateList csl = ColorStateList.valueOf(accentColor);
					btnShuffle.setIconTint(csl);
					btnShuffle.setIconResource(R.drawable.ic_round_shuffle_24);
					d_2.setShuffle(getActivity(), true);
					// reset queue
					if (controller != null) {
						if (controller.playlist != null && controller.playlist.songs != null) {
							if (controller.currentIndex != null) {
								// Turning shuffle on rebuilds playHistory as a ShuffleQueue sized
								// to the playlist and seeded with the current index, only when the
								// playlist, its songs and currentIndex are all set; otherwise the
								// old history is kept.
								controller.playHistory = new ShuffleQueue(controller.playlist.songs.size(), controller.currentIndex);
							}
						}
					}
					Toast.makeText(getContext(), "Aleatorio - Activado", Toast.LENGTH_SHORT).show();
				}
				if (controller != null) {
					controller.refreshOtherFragments();
				}
				break;
			case R.id.btnPlaylist:
				FragmentManager fragmentManager = getFragmentManager();
				// Any existing "dialog" fragment is removed immediately, so the show() below with
				// the same tag does not leave two playlist dialogs.
				Fragment pd = fragmentManager.findFragmentByTag("dialog");
				if (pd != null) {
					FragmentTransaction removal = fragmentManager.beginTransaction();
					removal.remove(pd);
					removal.disallowAddToBackStack();
					removal.commitNowAllowingStateLoss();
				}
				fragmentManager = getFragmentManager();
				FragmentTransaction ft1 = fragmentManager.beginTransaction();
				ft1.addToBackStack(null);

				// The dialog is given the current song, which is null after Stop.
				Song currentSong = PlaybackController.currentSong;
				PlaylistFragment editPlaylistDialogFragment = PlaylistFragment.newInstance("dialog");
				editPlaylistDialogFragment.selectedHymn = currentSong;
				editPlaylistDialogFragment.setCancelable(true);
				editPlaylistDialogFragment.show(ft1, "dialog");
				break;
			// This button stores PREF-PLAYER-MODE true, the value showFullPlayer reads as "keep
			// full", then shows the full player.
			case R.id.btnSetPlayerModeMini:
				SharedPreferences playerPrefs = MainActivity.appContext.getSharedPreferences("titanium", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = playerPrefs.edit();
				editor.putBoolean("PREF-PLAYER-MODE", true);
				editor.apply();
				showFullPlayer();
				break;
			// Storing false makes later showFullPlayer calls in portrait fall through to the mini
			// player.
			case R.id.btnSetPlayerModeFull:
				SharedPreferences playerPrefs2 = MainActivity.appContext.getSharedPreferences("titanium", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = playerPrefs2.edit();
				editor2.putBoolean("PREF-PLAYER-MODE", false);
				editor2.apply();
				showMiniPlayer();
				break;
			// Passes the clicked view with position 20 to an ActionRunnable of kind 10 on the UI
			// thread; the title labels below use the same runnable with position 1 and the current
			// song.
			case R.id.btnPlayerOptions:
				SongHolder songHolder = new SongHolder();
				songHolder.position = 20;
				songHolder.view = v;
				Activity actx = (MainActivity) listener;
				actx.runOnUiThread(new ActionRunnable(10, actx, songHolder));
				break;
			case R.id.lbl_song_metadata_large:
			case R.id.lbl_song_metadata_small:
				// clicking song title opens song
				v = getView().findViewById(v.getId());
				songHolder = new SongHolder();
				songHolder.song = PlaybackController.currentSong;
				songHolder.position = 1;
				songHolder.view = v;
				actx = (MainActivity) listener;
				actx.runOnUiThread(new ActionRunnable(10, actx, songHolder));
				break;
			default:
				break;
		}
	}

	/**
	 * Wires only what bindClickListeners may not cover: both title labels, the mode button and a
	 * SeekBarListener on the large slider. Button listeners are bound later, in onResume and
	 * whenever a layout is shown.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_player, container, false);
		View lalbmlyrs = v.findViewById(R.id.lbl_song_metadata_large);
		if (lalbmlyrs != null) {
			lalbmlyrs.setOnClickListener(this);
		}
		// switch to the full player
		View txtPlrMd = v.findViewById(R.id.btnSetPlayerModeMini);
		if (txtPlrMd != null) {
			txtPlrMd.setOnClickListener(this);
		}
		Slider sb1 = (Slider) v.findViewById(R.id.seekbar_large);
		if (sb1 != null) {
			SeekBarListener sliderListener = new SeekBarListener();
			sb1.addOnChangeListener(sliderListener);
		}
		View lalbmlyrssml = v.findViewById(R.id.lbl_song_metadata_small);
		if (lalbmlyrssml != null) {
			lalbmlyrssml.setOnClickListener(this);
		}
		return v;
	}

	/**
	 * Drops the host reference on detach; the options and title cases in onClick need it set again
	 * by onAttach.
	 */
	@Override
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Runs on every resume and reinstalls all shared wiring, because the controller and the
	 * service's static callbacks outlive this fragment instance.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		bindClickListeners(getView());
		if (controller == null) {
			controller = new PlaybackController();
		}
		// Repointed each time so the controller's calls reach the current fragment, not one that
		// was destroyed.
		controller.playerFragment = PlayerFragment.this;
		// player service callbacks
		ExoPlayerService.preparedAction = new PlayerAction2(controller, 0);
		ExoPlayerService.playbackAction = new PlayerAction2(controller, 1);
		ExoPlayerService.updateAction = new PlayerAction2(controller, 2);
		ExoPlayerService.extraAction = new PlayerAction2(controller, 3);
		ExoPlayerService.completionCallback = new PlayerAction2(controller, 4);
		Slider psk = (Slider) getActivity().findViewById(R.id.seekbar_large);
		// The previous listeners are removed before new ones are added; without this each resume
		// would stack another pair on the slider.
		if (velocityHolder != null) {
			psk.removeOnSliderTouchListener(velocityHolder);
		}
		if (seekListener != null) {
			psk.removeOnChangeListener(seekListener);
		}
		velocityHolder = new PlayerHolder(controller);
		psk.addOnSliderTouchListener(velocityHolder);
		seekListener = new PlayerSeekListener(controller);
		psk.addOnChangeListener(seekListener);
		ExoPlayerService.resultHandler = new TaskResultHandler(controller, 2);
		updateControls();
		// if the service is playing a song, use the currently set player mode
		if (ExoPlayerService.isPlaying()) {
			// Counts layouts that exist but are not visible; a count of 2 means both are hidden.
			int elementsVisible = 0;
			if (getView() != null) {
				View playerFull = getView().findViewById(R.id.player_full_container);
				View playerMini = getView().findViewById(R.id.player_mini_container);
				if (playerFull != null && playerFull.getVisibility() != View.VISIBLE) {
					elementsVisible++;
				}
				if (playerMini != null && playerMini.getVisibility() != View.VISIBLE) {
					elementsVisible++;
				}
			}
			// hidden while playing, or both layouts hidden
			if (playerMode == 2 || elementsVisible > 1) {
				// this is an error, reset mode
				playerMode = 0;
			}
		}
		// Mode 1 in landscape falls back to showFullPlayer, which also sets playerMode back to 0.
		switch (playerMode) {
            case 0:
                controller.playerFragment.showFullPlayer();
                break;
            case 1:
                controller.playerFragment.showMiniPlayer();
                if (controller.playerFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // never show the mini player in landscape mode
                    controller.playerFragment.showFullPlayer();
                }
                break;
            case 2:
                controller.playerFragment.hidePlayer();
                break;
            default:
                break;
        }
		// When manualState is set the pause icons are shown; otherwise the icons are left as they
		// were.
		if (PlaybackController.manualState) {
			controller.playerFragment.showPauseButtons();
		}
		// song slash version title
		updateTitles();
	}

	/**
	 * Draws the same "ON" state as updateControls and also stores "ON"; used by the repeat click
	 * from "OFF" or an untagged button.
	 */
	public final void setRepeatOn(MaterialButton button) {
		button.setIconResource(R.drawable.ic_round_repeat_24);
		int accentColor = AppUtils.getThemeAttributeData(R.attr.colorAccent);
		ColorStateList csl = ColorStateList.valueOf(accentColor);
		button.setIconTint(csl);
		button.setTag("ON");
		d_2.setRepeatMode(getActivity(), "ON");
	}

	/**
	 * Shows both spinners and hides both play/pause buttons until showPauseButtons or
	 * showPlayButtons brings them back.
	 */
	public final void showLoading() {
		if (getView() == null) {
			return;
		}
		View small = (ProgressBar) getView().findViewById(R.id.spinner_small);
		if (small != null) {
			small.setVisibility(View.VISIBLE);
		}
		View large = (ProgressBar) getView().findViewById(R.id.spinner_large);
		if (large != null) {
			large.setVisibility(View.VISIBLE);
		}
		MaterialButton left = null, rght = null;
		left = (MaterialButton) getView().findViewById(R.id.btnPlayPause);
		if (left != null) {
			left.setVisibility(View.GONE);
		}
		rght = (MaterialButton) getView().findViewById(R.id.btnPlayPauseMini);
		if (rght != null) {
			rght.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes position and duration in milliseconds. A zero or negative duration uses 1 as the
	 * slider maximum, and the value is clamped to that maximum so the Slider never gets a value
	 * above valueTo; for example, position 5000 with duration 0 sets both to 1.
	 */
	public final void updateProgress(long oslShowsProgress, long oslProgressCount) {
		if (getView() == null) {
			return;
		}
		Slider seekBar0 = (Slider) getView().findViewById(R.id.seekbar_large);
		if (seekBar0 != null) {
			seekBar0.setValueTo(oslProgressCount > 0 ? oslProgressCount : 1.0F);
			seekBar0.setValue(Math.min(oslShowsProgress, (oslProgressCount > 0 ? oslProgressCount : 1L)));
		}
		// The cast applies before the division; for 60000 ms elapsed and 180000 ms duration, this
		// formats 60 seconds and the remaining text formats "-" plus 120 seconds.
		String capsElapsedText = AppUtils.formatDuration((int) oslShowsProgress / 1000);
		String capsRemainText = "-" + AppUtils.formatDuration((int) (oslProgressCount - oslShowsProgress) / 1000);
		TextView elapsed = (TextView) getView().findViewById(R.id.txtPlayerElapsed);
		TextView remain = (TextView) getView().findViewById(R.id.txtPlayerRemain);
		if (elapsed != null) {
			elapsed.setText(capsElapsedText);
		}
		if (remain != null) {
			remain.setText(capsRemainText);
		}
		LinearProgressIndicator bar = (LinearProgressIndicator) getView().findViewById(R.id.player_progress);
		// The linear indicator is updated only while shown, and it takes the same milliseconds as
		// ints.
		if (bar != null && bar.isShown()) {
			bar.setMax((int) oslProgressCount);
			bar.setProgress((int) oslShowsProgress);
		}
	}

	/**
	 * Updates the song title, song number and hymnal edition labels of both
	 * player layouts.
	 */
	public final void updateTitles() {
		if (getView() == null) {
			return;
		}
		if (controller.currentSong == null) {
			return;
		}

		// db id
		String dbid = controller.currentSong.version;
		// song number
		int songnumb = controller.currentSong.number;
		// load title of the page
		JSONObject pageObject = HymnCache.loadPage(getActivity(), dbid, songnumb);
		// If loading the page or reading key "t" throws, the exception is ignored and the title
		// stays empty, while the number and edition are still shown.
		String songtitle = "";
		try {
			songtitle = pageObject.getString("t");
		} catch (Exception ignored) {}

		// song number
		String songnumbstr = String.valueOf(controller.currentSong.number);
		// version id
		String songversstr = "Himnario " + AppConstants.editionNames.get(controller.currentSong.version);

		// The same three strings go into both layouts, so switching between full and mini needs no
		// further update.
		TextView songttl = (TextView) getView().findViewById(R.id.txtSongTitlePlayerLarge);
		if (songttl != null) {
			songttl.setText(songtitle);
		}
		TextView songvrs = (TextView) getView().findViewById(R.id.txtSongVersionPlayerLarge);
		if (songvrs != null) {
			songvrs.setText(songversstr);
		}
		TextView songnmb = (TextView) getView().findViewById(R.id.txtSongNumberLarge);
		if (songnmb != null) {
			songnmb.setText(songnumbstr);
		}

		TextView songttlsmall = (TextView) getView().findViewById(R.id.txtSongTitlePlayerSmall);
		if (songttlsmall != null) {
			songttlsmall.setText(songtitle);
		}
		TextView songvrssmall = (TextView) getView().findViewById(R.id.txtSongVersionPlayerSmall);
		if (songvrssmall != null) {
			songvrssmall.setText(songversstr);
		}
		TextView songnmbsmall = (TextView) getView().findViewById(R.id.txtSongNumberSmall);
		if (songnmbsmall != null) {
			songnmbsmall.setText(songnumbstr);
		}
	}
}
