package app.playlist;

// Library branch of app.playlist.EditorActionHandler: every type other than 0, FirebaseUI auth's
// ImeHelper done-pressed listener. The app only builds type 0 (SearchFragment), and FirebaseUI
// auth is not served. Moved here from src/main/java/app/playlist/EditorActionHandler.java, with the
// fields and constructor it reads.

import android.view.KeyEvent;
import android.widget.TextView;

import com.firebase.ui.auth.util.ui.ImeHelper;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
	public final int type;
	public final Object target;

	public EditorActionHandler(Object obj, int i) {
		super();
		this.type = i;
		this.target = obj;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (this.type) {

		default:
			return ImeHelper.a((ImeHelper.DonePressedListener) this.target, textView, actionId, event);
		}
	}
}
