/*
 * Shows a searchable list of hymns, filtered by text and by hymn version, and passes a chosen hymn
 * to the hosting MainActivity. onResume wires up the list, the version radio group, the image
 * buttons and the search box, then calls buildAdapter. buildAdapter filters on a background thread
 * and posts the new adapter back to the UI thread. Typing is debounced through a Handler, and the
 * keyboard search action, the search button or a one-result list can open a hymn directly through
 * showHymn. The static lastTextSearch, lastPosition and version hold the last query, the row to
 * scroll to or flash, and the version filter, so they outlive any single fragment instance.
 */
package mx.cynetia.himnario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.adapter.SearchHymnAdapter;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.widget.LineItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.SearchEditorActionListener;

public class SearchFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so the query, row index and version filter are shared by every instance and survive
     * the fragment being recreated in the same process.
     */
    public static String lastTextSearch;
    public static Integer lastPosition;
    public static String version;

    private OnSearchFragmentInteractionListener searchListener;

    private View rootView;
    private final ArrayList<Integer> clickListenerAlreadySetIds = new ArrayList<>();

    Handler textChangeHandler;
    DebouncedSearchRunnable textChangeRunnable;
    RecyclerView listView;
    boolean highlighted;
    /**
     * Counts started searches so that buildAdapter can tell whether a posted result is still the
     * newest one.
     */
    private int searchGeneration;

    /**
     * Row callbacks from SearchHymnAdapter: they flash the remembered row once and open a tapped
     * hymn.
     */
    final SearchHymnAdapter.OnHymnClickListener listener = new SearchHymnAdapter.OnHymnClickListener() {
        @Override
        public void onAttachedToWindow() {
            // highlighted is set true here and in onDetachedToWindow and is never reset, so the
            // flash happens at most once per fragment instance.
            if (null != lastPosition && !highlighted) {
                View itemView = listView.getLayoutManager().findViewByPosition(lastPosition);
                if (itemView != null) {
                    itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                    // After 500 ms, HymnFragment.StopHighlightRunnable is posted for the same row
                    // view with argument 1.
                    new Handler().postDelayed(new HymnFragment.StopHighlightRunnable(itemView, 1), 500L);
                    highlighted = true;
                }
            }
        }

        @Override
        public void onDetachedToWindow() {
            highlighted = true;
        }

        @Override
        public void onItemClick(JSONObject hymn, int position) {
            lastPosition = position;
            // A tapped row is only remembered while the list is filtered, because with no query
            // buildAdapter derives lastPosition from the saved hymn instead.
            if (null == lastTextSearch || lastTextSearch.length() == 0) {
                lastPosition = null;
            }
            showHymn(hymn);
        }
    };

    public SearchFragment() {
    }

    /**
     * Busca desde el teclado al presionar la acción de búsqueda
     */
    public static void onSearchEditorAction(SearchFragment fragment, TextView view, int actionId) {
        // Other editor actions are ignored.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // New text rebuilds with fromTextBox true, so the list is not scrolled to
            // lastPosition. Unchanged text opens the hymn if the current list holds exactly one
            // row.
            if (!view.getText().toString().equals(lastTextSearch)) {
                fragment.buildAdapter(view.getText().toString(), true, true);
            } else {
                fragment.verifySingleResult();
            }
        }
    }

    /**
     * Filtra los cantos en segundo plano y reconstruye la lista
     */
    final void buildAdapter(final String filter, final boolean fromTextBox, final boolean fromEnter) {
        // Cancels a pending debounced search so it cannot run after, and overwrite, this explicit
        // one.
        if (null != textChangeHandler && textChangeRunnable != null) {
            textChangeHandler.removeCallbacks(textChangeRunnable);
        }

        // The progress layout is shown and the list hidden until the UI-thread post below reverses
        // both.
        if (null != rootView && null != rootView.findViewById(R.id.progressbarLayout)) {
            rootView.findViewById(R.id.progressbarLayout).setVisibility(View.VISIBLE);
        }
        if (null != rootView && null != rootView.findViewById(R.id.tab_search_list)) {
            rootView.findViewById(R.id.tab_search_list).setVisibility(View.GONE);
        }

        final Context context = MainActivity.activity;
        int actualPosition = -1;
        if (null != context) {
            actualPosition = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getInt("himnoGuardado", -1);
        }

        // With no query, the remembered row comes from the saved 1-based hymn position. For
        // example, a saved 5 gives index 4, and the 2009 maximum from Constants is added when the
        // saved version is "1962" and no version filter is set.
        if ((null == lastTextSearch || lastTextSearch.length() == 0) && actualPosition > 0) {
            final Context settingsContext = MainActivity.activity;
            String versionSettings = null != settingsContext
                    ? settingsContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("versionGuardada", null)
                    : null;
            lastPosition = actualPosition - 1;
            if ("1962".equals(versionSettings) && (null == version || version.isEmpty())) {
                lastPosition += (Integer) Constants.maximum.get("2009");
            }
        }

        // Filtering and adapter creation run off the UI thread. Only the view updates are posted
        // back through runOnUiThread. If the activity is null by then, the result is dropped and
        // the progress layout stays visible. A result from an older search is dropped once a
        // newer one has started.
        final int generation = ++searchGeneration;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The static version is read when the thread runs, so a radio change made before
                // that point already applies.
                final List<JSONObject> hymns = HymnHelper.getFilteredHymns(MainActivity.activity, version, filter);
                final SearchHymnAdapter adapter = new SearchHymnAdapter(hymns, listener);

                if (null != MainActivity.activity) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: searches 3 and 4 are started; when result 3 arrives,
                            // searchGeneration is already 4, so 3 is discarded.
                            if (generation != searchGeneration) {
                                return;
                            }
                            listView.setAdapter(adapter);

                            if (null != rootView && null != rootView.findViewById(R.id.progressbarLayout)) {
                                rootView.findViewById(R.id.progressbarLayout).setVisibility(View.GONE);
                            }
                            if (null != rootView) {
                                RecyclerView recyclerView = rootView.findViewById(R.id.tab_search_list);
                                if (null != recyclerView) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            }

                            // lastTextSearch changes only when a result is applied, so a discarded
                            // or undelivered search leaves the previous query in place.
                            lastTextSearch = filter;
                            // Only searches not started from the keyboard action scroll to the
                            // remembered row.
                            if (null != lastPosition && !fromTextBox) {
                                listView.getLayoutManager().scrollToPosition(lastPosition);
                            }

                            // A search from Enter or the search button with exactly one match
                            // opens that hymn at once, and its row index is 0.
                            if (fromEnter && hymns.size() == 1) {
                                lastPosition = 0;
                                showHymn(hymns.get(0));
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the marker interface, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnSearchFragmentInteractionListener) {
            searchListener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only clear_search and search_btn are handled; the other ImageButtons wired in onResume
        // do nothing here.
        switch (v.getId()) {
            case R.id.clear_search: {
                AppCompatActivity activity = MainActivity.activity;
                if (null != activity) {
                    EditText editText = activity.findViewById(R.id.search_txt);
                    if (null != editText) {
                        // Clearing the text fires the watcher added in onResume, which rebuilds
                        // the unfiltered list after 1 ms.
                        editText.setText("");
                        editText.requestFocus();
                    }
                    lastPosition = null;
                }
                break;
            }
            case R.id.search_btn: {
                AppCompatActivity activity = MainActivity.activity;
                if (null != activity) {
                    EditText editText = activity.findViewById(R.id.search_txt);
                    if (null != editText) {
                        if (!editText.getText().toString().equals(lastTextSearch)) {
                            // The button passes fromTextBox false, so the rebuilt list may scroll
                            // to lastPosition.
                            buildAdapter(editText.getText().toString(), false, true);
                        } else {
                            verifySingleResult();
                        }
                    }
                }
                break;
            }
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes a search result that arrives later skip the progress and list
        // visibility updates.
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        searchListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        final MainActivity activity = MainActivity.activity;
        if (null != activity) {
            activity.setHeaderContainer(R.layout.header_tabs);
            BottomNavigationView bottomNavigationView = activity.findViewById(R.id.navigation);
            if (null != bottomNavigationView) {
                // Marks the second bottom navigation item as the current one.
                bottomNavigationView.getMenu().getItem(1).setChecked(true);
            }
        }

        if (rootView != null) {
            if (null == lastTextSearch || lastTextSearch.length() == 0) {
                // Without a query, the version filter follows HymnFragment.version, and a changed
                // version drops the remembered row because its index would refer to a different
                // list.
                if (null == version || !version.equals(HymnFragment.version)) {
                    version = HymnFragment.version;
                    lastPosition = null;
                }
            }

            if (null != rootView) {
                this.listView = rootView.findViewById(R.id.tab_search_list);
            }
            if (null != listView) {
                // The decoration is added only once, because the same RecyclerView can be set up
                // again on every resume.
                if (listView.getItemDecorationCount() == 0) {
                    listView.addItemDecoration(new LineItemDecoration(getContext()));
                }
                listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

                // Rebuilds with the last query, not the box text, and fromTextBox false, so the
                // remembered row is scrolled to.
                buildAdapter(lastTextSearch, false, false);
            }

            final View mainView = MainActivity.activity.findViewById(R.id.main_content);
            if (null != mainView) {
                // Every touchable ImageButton under main_content gets this fragment as its click
                // listener.
                for (View view : mainView.getTouchables()) {
                    if (view instanceof ImageButton) {
                        view.setOnClickListener(this);
                        clickListenerAlreadySetIds.add(view.getId());
                    }
                }
            }

            final AppCompatActivity activity_local = MainActivity.activity;
            if (null != activity_local) {
                RadioGroup radioGroupVersion = activity_local.findViewById(R.id.version_group);
                if (null != radioGroupVersion) {
                    // A null version selects "all", "1962" selects 1962, and any other value
                    // selects 2009.
                    radioGroupVersion.check( null == version ? R.id.radio_version_all : (version.equals("1962") ? R.id.radio_version_1962 : R.id.radio_version_2009) );
                    radioGroupVersion.setOnCheckedChangeListener(new CustomCheckedChangeListener());
                }
            }

            final AppCompatActivity activity_local2 = MainActivity.activity;
            if (null != activity_local2) {
                EditText editText2 = activity_local2.findViewById(R.id.search_txt);
                if (null != editText2) {
                    // The text is restored before the watcher below is added, so the watcher added
                    // in this call does not fire for it.
                    if (null != lastTextSearch) {
                        editText2.setText(lastTextSearch);
                        editText2.setSelection(lastTextSearch.length());
                    }

                    editText2.setOnEditorActionListener(new SearchEditorActionListener(this));
                    editText2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Any edit forgets the remembered row.
                            lastPosition = null;

                            if (null == textChangeRunnable) {
                                textChangeRunnable = new DebouncedSearchRunnable(this);
                            }

                            // An empty box searches almost at once (1 ms); otherwise the search
                            // waits 500 ms.
                            long delay = 1L;
                            if (!s.toString().isEmpty()) {
                                delay = 500L;
                            }

                            if (null == textChangeHandler) {
                                textChangeHandler = new Handler();
                            } else {
                                // Removing the pending run debounces typing. For example, typing
                                // "a" then "b" within 500 ms cancels the first post, and only "ab"
                                // is searched.
                                if (null != textChangeHandler && textChangeRunnable != null) {
                                    textChangeHandler.removeCallbacks(textChangeRunnable);
                                }
                            }

                            textChangeHandler.postDelayed(textChangeRunnable, delay);
                        }
                    });
                }
            }
        }
    }

    private void verifySingleResult() {
        // Needs listView to have a layout manager and a SearchHymnAdapter already set; the count
        // comes from the last applied result.
        if (listView.getLayoutManager().getItemCount() == 1) {
            lastPosition = 0;
            showHymn(((SearchHymnAdapter)listView.getAdapter()).getItems().get(0));
        }
    }

    public void showHymn(JSONObject hymn) {
        // A null hymn is ignored.
        if (null == hymn) {
            return;
        }

        try {
            // Hides the soft keyboard of the focused view before leaving the list.
            InputMethodManager imm = (InputMethodManager) MainActivity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            Window window = MainActivity.activity.getWindow();
            if (null != window) {
                View view = window.getCurrentFocus();
                if (null != view) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            // Keys "v" and "n" hold the version and number. If either is missing, a JSONException
            // is thrown and only printed, so nothing opens.
            String version = hymn.getString("v");
            Integer number = hymn.getInt("n");
            // The listener is only non-null between onAttach and onDetach, and it is cast to
            // MainActivity to open the hymn.
            if (null != searchListener) {
                ((MainActivity) searchListener).onHymnSelectedFromSearch(version, number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty marker interface that onAttach requires the host context to implement.
     */
    public interface OnSearchFragmentInteractionListener {
    }

    /**
     * Each known radio id sets the static version and rebuilds the list from the current box text
     * with fromTextBox false; an unknown id changes nothing.
     */
    public class CustomCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final AppCompatActivity activity = MainActivity.activity;
            if (null == activity) {
                return;
            }
            final EditText edtText = activity.findViewById(R.id.search_txt);
            if (null == edtText) {
                return;
            }

            switch (checkedId) {
                case R.id.radio_version_1962:
                    version = "1962";
                    buildAdapter(edtText.getText().toString(), false, false);
                    break;
                case R.id.radio_version_2009:
                    version = "2009";
                    buildAdapter(edtText.getText().toString(), false, false);
                    break;
                case R.id.radio_version_all:
                    version = null;
                    buildAdapter(edtText.getText().toString(), false, false);
                default:
            }
        }
    }
}
