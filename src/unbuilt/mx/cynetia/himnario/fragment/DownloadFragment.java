package mx.cynetia.himnario.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.adapter.DownloadAdapter;
import mx.cynetia.himnario.helper.DownloadHelper;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.listener.GenericListener;
import mx.cynetia.himnario.listener.GenericParameterListener;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.FileSearch;
import mx.cynetia.himnario.widget.LineItemDecoration;

import org.json.JSONObject;

public class DownloadFragment extends Fragment {

    /**
     * version and contentType are static, so all instances share the section set by the latest
     * newInstance call.
     */
    static String version;
    static String contentType;
    /**
     * Section of the running download, or null when none runs; validFragment compares it with
     * version and contentType.
     */
    public static String currentDownloadVersion;
    public static String currentDownloadContentType;
    /**
     * Adapter position (hymn number minus one) of the hymn being downloaded; getProgressBar and
     * onStart use it to find and center its row.
     */
    public static int currentDownloadPosition;

    RecyclerView listView;
    ActionMode actionMode;
    /**
     * One-based hymn numbers, stored as Integer, that the download chain walks by index.
     */
    ArrayList toDownload = new ArrayList();
    DownloadAdapter adapter;
    /**
     * Rows currently in the adapter; with the downloaded-only filter, positions no longer equal
     * hymn number minus one, so onMoreClick reads the number from here.
     */
    private ArrayList<JSONObject> shownHymns = new ArrayList<>();
    public boolean showDownloadedOnly;
    /**
     * Count of 100 ms retries while waiting for the first download's row to be laid out; capped at
     * 10.
     */
    private int centerAttempts;
    /**
     * True from index 0 until the first real download starts; only during that span does the chain
     * wait for pending adapter updates and missing rows.
     */
    private boolean firstCall;

    private ActionModeCallback actionModeCallback;

    private final View.OnClickListener downloadAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            downloadAll();
        }
    };

    private final View.OnClickListener filterDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ending the mode first drops any selection, since loadData replaces the adapter.
            if (actionMode != null) {
                actionMode.finish();
            }

            // Toggles the filter, rebuilds the adapter and sets the button label to offer the
            // opposite view.
            if (showDownloadedOnly) {
                AppCompatButton filterButton = MainActivity.activity.findViewById(R.id.filterButton);
                showDownloadedOnly = false;
                loadData();
                if (filterButton != null) {
                    filterButton.setText("Ver descargados");
                }
            } else {
                AppCompatButton filterButton = MainActivity.activity.findViewById(R.id.filterButton);
                showDownloadedOnly = true;
                loadData();
                if (filterButton != null) {
                    filterButton.setText("Ver todos");
                }
            }
        }
    };

    private final View.OnClickListener cancelDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DownloadService.cancelAll();
        }
    };

    private final DownloadAdapter.OnDownloadClickListener listener = new DownloadAdapter.OnDownloadClickListener() {
        @Override
        public void onItemClick(final int position) {
            // Taps are ignored while the download service runs, so no selection can be started on
            // top of a download.
            if (!DownloadService.isActive()) {
                enableActionMode(position);
            }
        }

        @Override
        public void onMoreClick(final View view, final int position) {

            // Here the hymn number is taken as the adapter position plus one, or read from the
            // shown list when the filter is on.
            final int number = showDownloadedOnly ? shownHymns.get(position).optInt("n", position + 1) : position + 1;
            // Whether the file is already present decides which popup items are shown.
            final boolean downloaded = new FileSearch(contentType, version, number, false, true).execute(true).isFound();

            PopupMenu popup = new PopupMenu(getContext(), view);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Any open selection mode is closed before acting on a single row.
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    if (item.getItemId() == R.id.action_download) {
                        // A one-element queue reuses the same chain used for batches.
                        toDownload = new ArrayList();
                        toDownload.add(number);
                        downloadByPosition(0, contentType, version);
                    } else if (item.getItemId() == R.id.action_delete) {
                        // Deletes the file and hides this row's check mark, found through the
                        // clicked view's parent.
                        HymnHelper.deleteHymn(contentType, version, number);
                        ((ViewGroup) view.getParent()).findViewById(R.id.downloadCheck).setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            popup.inflate(R.menu.hymns_popup_menu);

            // Downloaded hymns offer only delete; missing ones offer only download, and not even
            // that while a download runs.
            if (downloaded) {
                popup.getMenu().findItem(R.id.action_download).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.action_delete).setVisible(false);
                if (DownloadService.isActive())
                    popup.getMenu().findItem(R.id.action_download).setVisible(false);
            }

            popup.show();
        }
    };

    final void downloadAll() {

        // The space text is looked up by version followed by contentType.
        final String requiredSpace = Constants.requiredSpace.get(version + contentType);
        MessageUtil.askDownload(
                getContext(),
                "La descarga requiere " + requiredSpace + " de espacio.\n" +
                        "¿Estás seguro de comenzar la descarga?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            // The filter is switched off first so adapter.getItemCount() covers
                            // the whole section; with 3 rows the queue becomes [1, 2, 3].
                            if (showDownloadedOnly) {
                                AppCompatButton filterButton = MainActivity.activity.findViewById(R.id.filterButton);
                                showDownloadedOnly = false;
                                loadData();
                                if (filterButton != null) {
                                    filterButton.setText("Ver descargados");
                                }
                            }

                            if (actionMode != null) {
                                actionMode.finish();
                            }

                            toDownload = new ArrayList();
                            for (int i = 0; i < adapter.getItemCount(); i++) {
                                toDownload.add(i + 1);
                            }
                            downloadByPosition(0, contentType, version);
                        }
                    }
                }
        );
    }

    final void downloadByPosition(int index, final String contentType, final String version) {

        // Index 0 marks a new batch, re-enabling the waits in downloadAsync and
        // startDownloadAsync.
        if (index == 0) {
            firstCall = true;
        }
        centerAttempts = 0;
        // While items remain, this cancels the showDownloadAllButton posted 250 ms after the
        // previous hymn, so the buttons only come back after the last hymn or a failure.
        if (toDownload.size() > index) {
            handler.removeCallbacks(showDownloadAllButton);
        }
        // If the fragment now on screen is a DownloadFragment and validFragment holds, its list is
        // driven instead of this instance's possibly detached one.
        Fragment fragment = MainActivity.activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        RecyclerView lv = fragment instanceof DownloadFragment && validFragment() ? ((DownloadFragment) fragment).listView : listView;

        downloadAsync(lv, contentType, version, index);
    }

    final void downloadAsync(final RecyclerView lv, final String contentType, final String version, final int index) {

        // Wait until the list has applied its pending adapter changes
        if (firstCall && lv.hasPendingAdapterUpdates()) {
            // Polls every 100 ms with the same arguments until the adapter settles, so row lookups
            // by position match the data.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadAsync(lv, contentType, version, index);
                }
            }, 100);
        } else if (toDownload.size() > index) {

            final Integer number = (Integer) toDownload.get(index);
            // The static position lets getProgressBar and a newly started instance find this
            // hymn's row.
            currentDownloadPosition = number - 1;
            // Posting the next index with a 1 ms delay returns control to the looper between hymns
            // instead of recursing.
            GenericListener onComplete = new GenericListener() {
                @Override
                public void execute() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadByPosition(index + 1, contentType, version);
                        }
                    }, 1);
                }
            };

            boolean downloaded = new FileSearch(contentType, version, number, false, true).execute(true).isFound();

            if (!downloaded) {

                // The list is centered only when it shows the downloading section, so the row is
                // laid out before its progress bar is looked up.
                if (validFragment()) {
                    scrollToCenter(lv, currentDownloadPosition);
                }

                startDownloadAsync(lv, contentType, version, number, onComplete);
            } else {

                // Already downloaded: only a check mark is shown, and only if the found row's
                // hymnNumber tag matches, because recycled rows can hold another hymn.
                View progressBar = getProgressBar(lv);
                if (progressBar != null) {

                    ViewGroup row = (ViewGroup) progressBar.getParent().getParent();
                    Integer n = (Integer) ((TextView) row.findViewById(R.id.hymnNumber)).getTag();
                    if (n != null && n.equals(number))
                        row.findViewById(R.id.downloadCheck).setVisibility(View.VISIBLE);
                }
                // Skipping moves straight on to the next index.
                onComplete.execute();
            }
        } else {
            // Queue used up: clearing the section marks that no download runs, which makes
            // validFragment true again.
            currentDownloadVersion = null;
            currentDownloadContentType = null;
        }
    }

    final void startDownloadAsync(final RecyclerView lv, final String currentDownloadContentType,
                                  final String currentDownloadVersion, final Integer number, final GenericListener listener) {

        // The parameters shadow the static fields of the same names; the statics are assigned just
        // before helper.start().
        final ProgressBar progressBar = getProgressBar(lv);

        // After ten retries (about one second), or for any hymn after the first, the download goes
        // ahead without a progress bar.
        if (progressBar == null) {
            // The row may not be laid out yet; retry a limited number of times
            if (firstCall && centerAttempts < 10) {
                centerAttempts++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadAsync(lv, currentDownloadContentType, currentDownloadVersion, number, listener);
                    }
                }, 100);
                return;
            }
        } else {
            ((RelativeLayout) progressBar.getParent()).setVisibility(View.VISIBLE);
        }

        // Buttons are looked up in the activity, because this instance's view may not be the one
        // on screen.
        View downloadButton = MainActivity.activity.findViewById(R.id.downloadAllButton);
        View cancelButton = MainActivity.activity.findViewById(R.id.cancelDownloadButton);
        View filterButton = MainActivity.activity.findViewById(R.id.filterButton);

        if (filterButton != null) {
            filterButton.setVisibility(View.GONE);
        }

        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        // From here on the chain no longer waits for layout on later hymns.
        firstCall = false;

        final int n = number;

        GenericListener onComplete = new GenericListener() {
            @Override
            public void execute() {

                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Success is judged by the file being found, not by the callback alone;
                        // the section is read from the statics.
                        final boolean downloaded = new FileSearch(DownloadFragment.currentDownloadContentType, DownloadFragment.currentDownloadVersion, n, false, true).execute(true).isFound();

                        if (downloaded) {

                            if (progressBar != null) {

                                progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progressbar_drawable_finished, null));

                                ViewGroup row = (ViewGroup) progressBar.getParent().getParent();
                                Integer number = (Integer) ((TextView) row.findViewById(R.id.hymnNumber)).getTag();
                                if (number != null && number == n) {
                                    // The check mark is shown now, and a HideDownloadCheck for the
                                    // row is posted 5 seconds later.
                                    new Handler().postDelayed(new PlaylistFragment.HideDownloadCheck(row, 1), 5 * 1000);
                                    row.findViewById(R.id.downloadCheck).setVisibility(View.VISIBLE);
                                }
                            }

                            handler.removeCallbacks(showDownloadAllButton);
                            // Restores the buttons in 250 ms; the next downloadByPosition cancels
                            // this when more hymns remain.
                            handler.postDelayed(showDownloadAllButton, 250);

                            // Continues the chain; without this call the batch stops here.
                            if (listener != null) listener.execute();
                        } else {
                            // File missing after completion: the batch ends without calling
                            // listener, and the progress row is reset.
                            handler.removeCallbacks(showDownloadAllButton);
                            handler.postDelayed(showDownloadAllButton, 250);
                            if (progressBar != null) {
                                ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
                                progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progressbar_drawable, null));
                            }

                            // Clearing the section marks that no download runs.
                            DownloadFragment.currentDownloadContentType = null;
                            DownloadFragment.currentDownloadVersion = null;
                        }
                    }
                });
            }
        };

        GenericParameterListener<String> onError = new GenericParameterListener<String>() {
            @Override
            public void execute(final String... error) {

                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(showDownloadAllButton);
                        handler.postDelayed(showDownloadAllButton, 250);

                        if (progressBar != null) {
                            ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
                            progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progressbar_drawable, null));
                        }

                        DownloadFragment.currentDownloadContentType = null;
                        DownloadFragment.currentDownloadVersion = null;

                        String text = MainActivity.activity.getString(R.string.download_error);
                        // A message containing "space" in any letter case keeps the download_error
                        // resource text; any other or missing message gives the generic failure
                        // text.
                        String value = error.length > 0 ? error[0] : "";
                        text = value.toLowerCase().contains("space") ? text : "La descarga ha fallado.";
                        // The toast is shown only while the activity is running.
                        if (Utils.isActivityRunning())
                            Toast.makeText(MainActivity.activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        DownloadHelper helper = new DownloadHelper(MainActivity.applicationContext, currentDownloadContentType, currentDownloadVersion, number, null, progressBar, false, true);
        helper.setOnComplete(onComplete);
        helper.setOnError(onError);

        // Published before start so getProgressBar and validFragment see the running section.
        DownloadFragment.currentDownloadVersion = currentDownloadVersion;
        DownloadFragment.currentDownloadContentType = currentDownloadContentType;

        helper.start();
    }

    final void enableActionMode(int position) {
        if (actionMode == null) {
            // Started once and reused; later taps only toggle positions.
            actionMode = MainActivity.activity.startSupportActionMode(actionModeCallback);
        }
        adapter.toggleSelection(position);

        int count = adapter.getSelectedItemCount();

        // Deselecting the last row ends the mode, which clears selections through
        // onDestroyActionMode.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            // invalidate makes the framework call onPrepareActionMode again.
            actionMode.invalidate();
        }
    }

    private static ProgressBar getProgressBar(RecyclerView lv) {

        ProgressBar progressBar = null;

        if (validFragment()) {
            // The view holder at the position is preferred, with a lookup by the row's progress
            // bar tag as fallback; the result is null when the list shows a different section.
            DownloadAdapter.DownloadViewHolder vhNew = (DownloadAdapter.DownloadViewHolder) lv.findViewHolderForAdapterPosition(currentDownloadPosition);
            progressBar = vhNew != null ?
                    vhNew.progressBar :
                    (ProgressBar) lv.findViewWithTag("progressbar:" + currentDownloadPosition);
        }

        return progressBar;
    }

    private static boolean validFragment() {
        // && binds tighter than ||: true when no download runs, or when the running one matches
        // this section.
        return currentDownloadVersion == null && currentDownloadContentType == null ||
                (contentType.equals(currentDownloadContentType) && version.equals(currentDownloadVersion));
    }

    private static void scrollToCenter(RecyclerView lv, int viewPosition) {

        int childHeight = 0;
        View child = lv.getChildAt(0);
        if (child != null) childHeight = child.getHeight() / 2;

        // The offset puts the row's top half a row above the list's middle; a 1000 px list with
        // 100 px rows gives 500 - 50 = 450 px.
        int center = lv.getHeight() / 2 - childHeight;

        LinearLayoutManager layoutManager = (LinearLayoutManager) lv.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(viewPosition, center);
        }
    }

    /**
     * Same result handling as the chain's completion in startDownloadAsync, but it neither
     * restores buttons nor calls a next step.
     */
    public GenericListener createOnCompleteListener(final int n, final ProgressBar progressBar) {
        return new GenericListener() {
            @Override
            public void execute() {

                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Reads the section from the current-download statics, so they must still
                        // be set when this runs.
                        final boolean downloaded = new FileSearch(currentDownloadContentType, currentDownloadVersion, n, false, true).execute(true).isFound();

                        if (downloaded) {

                            if (progressBar != null) {

                                progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progressbar_drawable_finished, null));

                                ViewGroup row = (ViewGroup) progressBar.getParent().getParent();
                                Integer number = (Integer) ((TextView) row.findViewById(R.id.hymnNumber)).getTag();
                                if (number != null && number == n) {
                                    new Handler().postDelayed(new PlaylistFragment.HideDownloadCheck(row, 1), 5 * 1000);
                                    row.findViewById(R.id.downloadCheck).setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (progressBar != null) {
                                ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
                                progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progressbar_drawable, null));
                            }

                            currentDownloadContentType = null;
                            currentDownloadVersion = null;
                        }
                    }
                });
            }
        };
    }

    /**
     * Same progress reset and toast as the chain's error handler, but it leaves the
     * current-download statics and the buttons as they are.
     */
    public GenericParameterListener createOnErrorListener(final ProgressBar progressBar) {
        return new GenericParameterListener<String>() {
            @Override
            public void execute(final String... error) {

                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
                            progressBar.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.activity.getResources(), R.drawable.progressbar_drawable, null));
                        }

                        String text = MainActivity.activity.getString(R.string.download_error);
                        String value = error.length > 0 ? error[0] : "";
                        text = value.toLowerCase().contains("space") ? text : "La descarga ha fallado.";
                        if (Utils.isActivityRunning())
                            Toast.makeText(MainActivity.activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The section goes into statics rather than fragment arguments, so it is shared by all
     * instances and not stored in a Bundle.
     */
    public static DownloadFragment newInstance(String ct, String v) {

        DownloadFragment fragment = new DownloadFragment();

        contentType = ct;
        version = v;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();

        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        // The title combines the display names mapped from contentType and version.
        String title = "Descargas - " + Constants.contentTypeMap.get(contentType) + " - " + Constants.hymnalNames.get(version);

        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.download_fragment, container, false);

        listView = v.findViewById(R.id.list_download);
        listView.addItemDecoration(new LineItemDecoration(getContext()));
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // loadData needs listView set, so it runs after the list is configured.
        loadData();

        actionModeCallback = new ActionModeCallback(this);

        return v;
    }

    public final void loadData() {

        ArrayList<JSONObject> hymns;
        // Titles are JSON objects whose "n" field is the hymn number.
        ArrayList<JSONObject> hymnTitles = HymnHelper.getHymnTitles(getContext(), version);

        if (showDownloadedOnly) {
            hymns = new ArrayList<>();
            for (JSONObject title : hymnTitles) {
                try {
                    // The filter keeps only titles whose file is found; a title without a readable
                    // "n" throws and is skipped.
                    if (new FileSearch(contentType, version, title.getInt("n"), false, true)
                            .execute(true)
                            .isFound()) {
                        hymns.add(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            hymns = hymnTitles;
        }
        shownHymns = hymns;
        // Each call builds a new adapter, so selections held by the old one are dropped.
        adapter = new DownloadAdapter(this, DownloadFragment.contentType, DownloadFragment.version, hymns, listener);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are attached here because getView() is available once onCreateView has
        // returned.
        View filterButton = getView().findViewById(R.id.filterButton);
        View downloadButton = getView().findViewById(R.id.downloadAllButton);
        View cancelButton = getView().findViewById(R.id.cancelDownloadButton);

        downloadButton.setOnClickListener(downloadAllListener);

        cancelButton.setOnClickListener(cancelDownloadListener);

        filterButton.setOnClickListener(filterDownloadListener);

        // While downloading, the cancel button replaces download-all and filter, and the list is
        // centered on the running hymn if it belongs to this section.
        if (DownloadService.isActive()) {
            downloadButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);

            if (validFragment()) {
                scrollToCenter(listView, currentDownloadPosition);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the waits so a resumed fragment does not carry retry state from before the pause.
        firstCall = false;
        centerAttempts = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_playlist) {
            if (DownloadService.isActive()) {
                return false;
            }

            // Toggles every position: unselected rows become selected, and a row already selected
            // becomes unselected.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                enableActionMode(i);
            }

        } else if (item.getItemId() == R.id.action_download_all) {
            downloadAll();
        } else if (item.getItemId() == R.id.action_download_delete) {

            MessageUtil.askDelete(getContext(), "Borrar", "Todas las descargas en esta sección serán eliminadas.\n¿Estás seguro?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Deletes hymns 1..total; row tags use position i while hymn numbers are
                        // i+1, and only attached rows lose their check mark.
                        int total = HymnHelper.getHymnTitles(getContext(), version).size();
                        for (int i = 0; i < total; i++) {
                            HymnHelper.deleteHymn(contentType, version, i + 1);
                            View view = listView.findViewWithTag("row:" + i);
                            if (view != null) view.findViewById(R.id.downloadCheck).setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        // Returns false for every item.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Download-all and delete-all are hidden while the service runs.
        boolean visible = !DownloadService.isActive();

        menu.findItem(R.id.action_download_delete).setVisible(visible);
        menu.findItem(R.id.action_download_all).setVisible(visible);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; chain steps and retries are
     * posted here, so showDownloadAllButton can be removed from it.
     */
    public final Handler handler = new Handler();

    /**
     * Switches back to the idle button set only when all three buttons are found in the activity.
     */
    public final Runnable showDownloadAllButton = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.activity != null) {
                View cancelButton = MainActivity.activity.findViewById(R.id.cancelDownloadButton);
                View downloadButton = MainActivity.activity.findViewById(R.id.downloadAllButton);
                View filterButton = MainActivity.activity.findViewById(R.id.filterButton);
                if (cancelButton != null && downloadButton != null && filterButton != null) {
                    cancelButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    filterButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Finishing also clears selections through onDestroyActionMode, so none survive the pause.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

}
