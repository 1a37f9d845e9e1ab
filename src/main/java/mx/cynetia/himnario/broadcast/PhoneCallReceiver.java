package mx.cynetia.himnario.broadcast;

import app.player.PlaybackController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

import mx.cynetia.himnario.fragment.PlayerFragment;

/**
 * Pauses playback when a call rings or goes off-hook, and toggles it back when the phone returns
 * to idle. State is kept in static fields so it carries across receiver instances.
 */
@SuppressWarnings( "deprecation" )
public class PhoneCallReceiver extends BroadcastReceiver {

	public static int lastState;
	public static boolean wasRinging;
	public static boolean callActive;

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getExtras() == null) {
			return; // there must be an extra object
		}

		String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
		if (stateStr == null) {
			return;
		}

		// Unrecognised state strings stay 0, the same value as CALL_STATE_IDLE, and take the idle
		// branch.
		int state = 0;
		if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			state = TelephonyManager.CALL_STATE_IDLE;
		} else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		} else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			state = TelephonyManager.CALL_STATE_RINGING;
		}

		// makes sure the current state differs from the previous state
		if (lastState != state) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					wasRinging = true;
					Date datetime = new Date();
					handleCallState(true);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Answering a ringing call was already handled on RINGING. Toggling again here
					// would resume playback during the call.
					if (lastState != TelephonyManager.CALL_STATE_RINGING) {
						wasRinging = false;
						datetime = new Date();
						handleCallState(true);
					}
					break;
				default:
					if (lastState == TelephonyManager.CALL_STATE_RINGING) {
						handleCallState(false);
						callActive = false;
					} else if (wasRinging) {
						datetime = new Date();
						handleCallState(false);
						callActive = false;
					} else {
						datetime = new Date();
						handleCallState(false);
						callActive = false;
					}
					break;
			}
			lastState = state;
		}
	}

	/**
	 * Toggles once at call start and once at call end. If nothing was playing at the start,
	 * callActive stays true through the end call, so neither toggle happens. The receiver clears
	 * it only after the end call returns.
	 */
	public static void handleCallState(boolean start) {
		if (PlayerFragment.controller == null) {
			// nothing could be paused at call start, so the end call must not toggle either
			if (start == true) {
				callActive = true;
			}
			return;
		}
		if (start == true) {
			// playback was not running when the call started, leave it untouched
			if (PlaybackController.manualState == false) {
				callActive = true;
			}
		}
		if (callActive) {
			return;
		}
		// pause when the call starts, resume when it ends
		PlayerFragment.controller.togglePlayPause();
	}
}
