/*
 * Dispatches a click to one of two static helpers according to kind. It passes owner cast to that
 * helper's class, payload as a String, and the clicked view. Kind 3 goes to EmailLinkFragment.j;
 * every other kind goes to WelcomeBackIdpPrompt.d, so owner must be of that type.
 */
package app.velmeza.pager;

import app.playlist.SettingsFragment;
import app.playlist2.Song;
import app.playlist2.SongHolder;
import app.util.AppUtils;

import S2.DialogHelper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.firebase.ui.auth.ui.email.EmailLinkFragment;
import com.firebase.ui.auth.ui.idp.WelcomeBackIdpPrompt;

import mx.cynetia.himnario.activity.MainActivity;

public final class ActionClickListener implements View.OnClickListener {

	public final int kind;

	public final Object owner;

	public final Object payload;

	public ActionClickListener(int kind, Object owner, Object payload) {

		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public final void onClick(View v) {

		switch(kind) {

			case 3:

				EmailLinkFragment.j((EmailLinkFragment)owner, (String)payload, v);
				return;

			default:

				WelcomeBackIdpPrompt.d((WelcomeBackIdpPrompt)owner, (String)payload, v);
		}
	}
}
