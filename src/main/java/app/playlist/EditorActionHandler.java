package app.playlist;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * type 0 handles the search field. Any other type forwards to ImeHelper, with target cast to its
 * DonePressedListener.
 * That branch is in src/unbuilt/app/playlist/EditorActionHandler.java.
 */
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
        case 0: {
            SearchFragment fragment = (SearchFragment) this.target;
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                // Repeating the query already shown opens its single result instead of searching
                // again.
                if(!textView.getText().toString().equals(SearchFragment.lastQuery))
                    fragment.search(textView.getText().toString(), true, true);
                else
                    fragment.openSingleResult();
            }
			// Returns true for every action, so non-search IME actions are consumed too.
			return true;
		}
		}
		// Other types: FirebaseUI's ImeHelper branch, in src/unbuilt (see above).
		return false;
	}
}
