// Left out of app.playlist.EditorActionHandler: every type other than 0, FirebaseUI auth's
// ImeHelper done-pressed listener. The program only builds type 0 (SearchFragment); FirebaseUI
// auth is not served. Lines moved unchanged.

// imports:
import com.firebase.ui.auth.util.ui.ImeHelper;

// onEditorAction, switch (this.type), after case 0:

		default:
			return ImeHelper.a((ImeHelper.DonePressedListener) this.target, textView, actionId, event);
