/*
 * Runs the hymn search screen. search shows the progress view, works out a scroll target from the
 * last saved hymn, and starts a SearchTask on a new thread. That task builds the results and posts
 * a SearchResultsUpdater to the UI thread, which installs the adapter, restores the scroll and may
 * open a lone result through openHymn. The query, version filter and scroll target are static, so
 * they outlive fragment recreation and are shared with the task, the updater, SearchTextWatcher
 * and EditorActionHandler. onResume rewires the activity's search field, buttons and version chips
 * every time the screen returns.
 */
package app.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;

import app.catalog.AppConstants;
import app.chips.ChipStateListener;
import app.velmeza.pager.SearchResultAdapter;
import app.tasks.DelayedRunnable;
import app.decoration.SpacingDecoration;
import app.util.compat.TaggedDelegate;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import screens.ScreenListener;

public class SearchFragment extends Fragment implements View.OnClickListener {

	/**
	 * Version filter for every search: null searches both versions, and any other value searches
	 * only that one. onResume adopts Constants.selectedVersion while no query is active.
	 */
	public static String version = null;
	/**
	 * Written by SearchResultsUpdater once results are on screen; comparing the search field with
	 * it decides between running a new search and opening the single result.
	 */
	public static String lastQuery = null;
	/**
	 * List index to scroll to after a search, where null leaves the scroll alone; text edits and
	 * the reset button clear it.
	 */
	public static Integer scrollPosition = null;
	public View rootView;
	public Handler handler;
	/**
	 * Created and posted by SearchTextWatcher; search cancels any pending post so a debounced
	 * search cannot rerun after this one.
	 */
	public DelayedRunnable searchRunnable;
	public boolean loading;
	public ScreenListener mListener;
	public RecyclerView recyclerView;
	public final ArrayList<Integer> idsButtons = new ArrayList<>();
	public final TaggedDelegate clickCallback = new TaggedDelegate(this, 11);
	private SearchTextWatcher textWatcher;
	/**
	 * Identity of the newest task; results from any other task are dropped on the UI thread.
	 */
	public SearchTask latestSearch;

	public final void search(String query, boolean keepScroll, boolean openSingle) {
		if (handler != null && searchRunnable != null) {
			handler.removeCallbacks(searchRunnable);
		}

		// rootView is null between onDestroyView and the next onCreateView, so the loading state
		// is shown only while a view exists.
		if (rootView != null) {
			View loading = rootView.findViewById(R.id.progressLayout);

			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
			}

			View recycler = rootView.findViewById(R.id.recyclerView);

			if (recycler != null) {
				recycler.setVisibility(View.GONE);
			}

			View noResultsTextView = rootView.findViewById(R.id.noResults);

			if (noResultsTextView != null) {
				noResultsTextView.setVisibility(View.GONE);
			}
		}

		Context context = MainActivity.instance;
		// -1 means no saved hymn, and it is also kept when the activity is gone.
		int lastHimnoGuardado = -1;

		if (context != null){
            SharedPreferences preferences = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
            lastHimnoGuardado = preferences.getInt("himnoGuardado", -1);
        }

		// With no query, scroll back to the last saved hymn
		if ((lastQuery == null || lastQuery.length() == 0) && lastHimnoGuardado > 0) {
			// Saved hymn numbers start at 1 and list positions at 0, so hymn 25 scrolls to index
			// 24.
			int actualPosition = lastHimnoGuardado - 1;
			scrollPosition = Integer.valueOf(actualPosition);
			Context activityContext = MainActivity.instance;

			// Only a saved 1962 hymn with no version filter is shifted; if pageCounts gives 2009
			// as 600, hymn 25 lands at index 624.
			if ("1962".equals(activityContext != null ? activityContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("versionGuardada", null) : null)) {
				String currentVersion = version;

				// 1962 hymns are listed after all 2009 hymns
				if (currentVersion == null || currentVersion.isEmpty()) {
					scrollPosition = scrollPosition + AppConstants.pageCounts.get("2009");
				}
			}
		}

		// Each call starts its own thread. Only the latest call's results are shown, even when an
		// older thread ends after it.
		latestSearch = new SearchTask(this, query, keepScroll, openSingle);
		new Thread(latestSearch).start();
	}

	/**
	 * Hides the soft keyboard, asks MainActivity to show the hymn's page and checks the first
	 * bottom-navigation item. The JSON needs "v" and "n"; a missing key is caught and only logged,
	 * so nothing opens. With no listener attached, only the keyboard is hidden.
	 */
	public final void openHymn(JSONObject hymn) {
		if (hymn == null) {
			return;
		}

		try {
			InputMethodManager imm = (InputMethodManager) MainActivity.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			Window window = MainActivity.instance.getWindow();

			if (window != null) {
				View focusedView = window.getCurrentFocus();

				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
			}

			String version = hymn.getString("v");
			Integer pageNumber = hymn.getInt("n");

			if (mListener != null) {
				MainActivity activity = (MainActivity) mListener;
				activity.selectHymnPage(version, pageNumber, null);
				activity.navigation.getMenu().getItem(0).setChecked(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void openSingleResult() {
		// Opens the adapter's first item only when the layout manager's getItemCount() returns 1.
		// scrollPosition is reset to 0 first.
		if (recyclerView.getLayoutManager().getItemCount() == 1) {
			scrollPosition = 0;
			JSONObject result = (JSONObject) ((SearchResultAdapter) recyclerView.getAdapter()).items.get(0);
			openHymn(result);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// A host without ScreenListener fails at attach time.
		if (context instanceof ScreenListener) {
			mListener = (ScreenListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View view) {
		// Every ImageButton in the search scaffold routes here, but only the reset and search ids
		// do anything.
		switch (view.getId()) {
			case R.id.buttonResetSearch:
				MainActivity activity1 = MainActivity.instance;
				if (activity1 != null) {
					EditText searchView = activity1.findViewById(R.id.searchView);
					if (searchView != null) {
						// Setting the text fires SearchTextWatcher, which schedules an empty
						// search 1 ms later.
						searchView.setText("");
						searchView.requestFocus();
					}
					scrollPosition = null;
				}
				break;
	
			case R.id.buttonSearch:
				MainActivity activity2 = MainActivity.instance;
				if (activity2 != null) {
					EditText searchView = activity2.findViewById(R.id.searchView);
					if (searchView != null) {
						// Unchanged text opens the lone result instead of searching again;
						// keepScroll is false here, so a saved scroll target is applied.
						if (!searchView.getText().toString().equals(lastQuery)) {
							search(searchView.getText().toString(), false, true);
						} else {
							openSingleResult();
						}
					}
				}
				break;
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
		return rootView;
    }
	
    @Override
    public void onDestroyView() {
        MainActivity activity = MainActivity.instance;
		if (activity != null) {
			View searchView = activity.findViewById(R.id.searchView);
			if (searchView != null) {
				searchView.clearFocus();
			}
		}

        // Cancels any pending debounced search before the view goes; nulling rootView afterwards
        // makes search and SearchResultsUpdater skip the loading and empty-state views.
        if (handler != null && searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

	@Override
    public void onResume() {
        super.onResume();

		MainActivity activity = MainActivity.instance;
		
		if (activity != null) {
            activity.setContentLayout(R.layout.tab_screen);
			BottomNavigationView nav = activity.findViewById(R.id.navigation);
            if (nav != null) {
                nav.getMenu().getItem(1).setChecked(true);
            }
        }
		
		// Everything below needs the view; without it only the layout and the navigation item are
		// switched.
		if (rootView != null) {
			String lastQuery = SearchFragment.lastQuery;
			boolean isEmpty = lastQuery == null || lastQuery.length() == 0;
			String currentVersion = SearchFragment.version;
			boolean isSameVersion = currentVersion != null && currentVersion.equals(Constants.selectedVersion);

			// A new selected version is adopted only while no query is active, which also drops
			// the old scroll target; an active query keeps its filter.
			if (isEmpty && !isSameVersion) {
				SearchFragment.version = Constants.selectedVersion;
				SearchFragment.scrollPosition = null;
			}
			

			if (rootView != null) {
				recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
				if (recyclerView != null) {
					// onResume runs on every return, so the spacing decoration is added only once.
					if (recyclerView.getItemDecorationCount() == 0) {
						recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
					}
					recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
					// Reruns the last query (null lists everything) with openSingle false, so
					// returning to the screen never jumps straight into a hymn.
					search(lastQuery, false, false);
				}
			}

			View buttonsGroup = MainActivity.instance.findViewById(R.id.scaffoldSearch);
			if (buttonsGroup != null) {
				for (View touch : buttonsGroup.getTouchables()) {
					if (touch instanceof ImageButton) {
						touch.setOnClickListener(this);
						idsButtons.add(touch.getId());
					}
				}
			}
	
			MainActivity base = MainActivity.instance;
			if (base != null) {
				ChipGroup chipGroup = base.findViewById(R.id.chipsFilters);
				if (chipGroup != null) {
					// The checked chip mirrors the filter: null checks chipAll, "1962" checks
					// chip1962, and any other value checks chip2009.
					boolean has1962 = version == null ? false : version.equals("1962");

					int defaultChip = version == null ? R.id.chipAll
									: has1962 ? R.id.chip1962
												: R.id.chip2009;

					chipGroup.check(defaultChip);
					chipGroup.setOnCheckedStateChangeListener(new ChipStateListener(this, 20));
				}
			}
	
			MainActivity searchBase = MainActivity.instance;
			if (searchBase != null) {
				EditText searchView = searchBase.findViewById(R.id.searchView);
				if (searchView != null) {
					// The old watcher comes off before setText, so restoring the query schedules
					// no extra search and only one watcher stays attached.
					if (textWatcher != null) {
						searchView.removeTextChangedListener(textWatcher);
					}
					if (lastQuery != null) {
						searchView.setText(lastQuery);
						// Places the cursor at the end of the restored text.
						searchView.setSelection(lastQuery.length());
					}

					searchView.setOnEditorActionListener(new EditorActionHandler(this, 0));
					textWatcher = new SearchTextWatcher(this);
					searchView.addTextChangedListener(textWatcher);
				}
			}
 	  }
    }
}
