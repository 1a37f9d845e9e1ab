/*
 * Turns media-button broadcasts into calls on the shared PlaybackController held in
 * PlayerFragment.controller. It does nothing until that controller exists and the intent carries a
 * KeyEvent. With no play history it only cancels the notification. Play and pause keys toggle only
 * when the static paused/playPending flags show the toggle would reach the requested state, while
 * play-pause toggles every time.
 */
package mx.cynetia.himnario.broadcast;

import app.player.PlaybackController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import mx.cynetia.himnario.fragment.PlayerFragment;

public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (PlayerFragment.controller == null) {
			// no player controller available yet
			return;
		}
		if (intent.getExtras() == null) {
			return; // there must be an extra object
		}
		KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		// nothing queued, dismiss the notification
		if (PlayerFragment.controller.playHistory == null) {
			PlayerFragment.controller.cancelNotification();
			return;
		}
		// Only ACTION_DOWN is acted on, so the ACTION_UP from the same key press does not trigger
		// the action a second time.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
				if (PlaybackController.paused || PlaybackController.playPending) {
					PlayerFragment.controller.togglePlayPause();
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
				if (PlaybackController.paused == false) {
					PlayerFragment.controller.togglePlayPause();
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				PlayerFragment.controller.togglePlayPause();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
				PlayerFragment.controller.playNext();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
				PlayerFragment.controller.playPrevious();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
				PlayerFragment.controller.stopPlayback(null);
			}
		}
	}
}
