/*
 * Lists the hymns of one section and book, lets the user select rows, and downloads or deletes
 * them with per-row progress. downloadSelected builds a queue of hymn numbers in selection.
 * startDownload, downloadItem and startDownloadTask then work through it one position at a time,
 * waiting for the RecyclerView to lay out rows before binding a progress bar, and each step gets a
 * NextAction holding its position. Static pending fields record which book and section the queue
 * belongs to, so another instance showing that section finds the running row. While a download
 * runs, the footer shows the progress button in place of the other two.
 */
package app.playlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.catalog.AppConstants;
import app.common.ItemDelegate;
import mx.cynetia.himnario.util.MessageUtil;
import app.velmeza.pager.SongViewHolder;
import app.velmeza.pager.SongsAdapter;
import app.player.DownloadTask;
import app.player.HymnCache;
import app.playlist2.ResourceRequest;
import app.util.compat.TaggedDelegate;
import app.decoration.SpacingDecoration;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.DownloadService;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadsFragment extends Fragment {
  /**
   * These are the section and book being browsed. They are static and read by the static helpers,
   * so every instance shares the last values set.
   */
  public static String sectionId;
  /**
   * These are the section and book of the running download queue. downloadItem sets both to null
   * once the queue is exhausted.
   */
  public static String pendingSection;
  public static String pendingBook;
  public static String bookId;
  /**
   * This is the row of the hymn being downloaded, set to its hymn number minus one; hymn 12 gives
   * 11.
   */
  public static int pendingIndex;
  public RecyclerView list;
  /**
   * Holds the hymn numbers queued for download, ordered by row position and indexed by queue
   * position.
   */
  public ArrayList selection = new ArrayList();
  public TaggedDelegate actionCallback;
  public ActionMode actionMode;
  public SongsAdapter adapter;
  /**
   * Set when a queue starts at position 0, and cleared when a download begins or the fragment
   * resumes. While it is set, steps wait for the list to finish pending updates.
   */
  public boolean awaitingLayout;
  /**
   * Counts the 100 ms retries made while a progress bar is missing; startDownloadTask stops
   * waiting after 10, about one second.
   */
  public int retryCount;
  public boolean showOnlyDownloaded;
  public final Handler handler = new Handler();
  /**
   * When run, restores the footer buttons. prepareProgress posts it with a delay, and
   * startDownload cancels it while queue items remain.
   */
  public final StartupTask progressTask = new StartupTask(0);
  public final FilterClickListener listener_all = new FilterClickListener(this, 0);
  public final FilterClickListener listener_toggle = new FilterClickListener(this, 1);
  public final DownloadClickListener listener_download = new DownloadClickListener(0);
  public final ItemDelegate itemListener = new ItemDelegate(this, 9);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_download, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Hides the bulk download and delete entries while the download service is active.
    boolean active = DownloadService.isDownloading();

    menu.findItem(R.id.popup_delete_all).setVisible(!active);
    menu.findItem(R.id.popup_download_all).setVisible(!active);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    AppCompatActivity obj = (AppCompatActivity) getActivity();
    ActionBar actionBar = obj.getSupportActionBar();

    final String str_edition = AppConstants.editionNames.get(sectionId);
    final String str_version = (String) AppConstants.pluralTypeNames.get(bookId);
    final String str_title = "Descargas - " + str_edition + " - " + str_version;

    if(actionBar != null)
      actionBar.setTitle(str_title);

    final View v = inflater.inflate(R.layout.fragment_list, container, false);

    list = (RecyclerView)
        v.findViewById(R.id.list);

    list.addItemDecoration(new SpacingDecoration(getContext()));
    list.setLayoutManager(new LinearLayoutManager(getActivity()));

    reloadItems();
    actionCallback = new TaggedDelegate(this, 9);

    return v;
  }

  public void confirmDownloadAll() {
    // The size text is keyed by sectionId and bookId concatenated; section "A" with book "B" reads
    // key "AB".
    String str_size = (String) AppConstants.fileSizes.get(sectionId + bookId);

    MessageUtil.askDownload(getContext(), "La descarga requiere " + str_size + " de espacio." +
        "\n¿Estás seguro de comenzar la descarga?", new ConfirmClickListener(this, 1));
  }

  public void reloadItems() {
    Context context = getContext();
    String section = sectionId;

    HashMap pageCache = HymnCache.pageCache;
    ArrayList items = new ArrayList();
    JSONObject loaded = HymnCache.loadHymnIndex(context, section);

    if(section != null) {
      // Reads keys "<section>_<i>" for i from 1 to the section's page count, so a section "x" with
      // 3 pages reads x_1, x_2 and x_3. A missing key is logged and skipped, and a null index
      // leaves the list empty.
      for(int i = 1; i <= AppConstants.pageCounts.get(section); i++) {

        if(loaded != null) {
          try {
            items.add(loaded.getJSONObject(section + "_" + i));
          }
          catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }

    // The filter keeps only items whose hymn number "n" has a local file; an item whose check
    // throws is dropped.
    if(showOnlyDownloaded) {
      ArrayList result = new ArrayList();
      Iterator i = items.iterator();

      while(i.hasNext()) {
        JSONObject item = (JSONObject) i.next();

        try {
          ResourceRequest req = new ResourceRequest(bookId, sectionId, item.getInt("n"), false, true);

          if (req.findLocalFile(true).found) {
            result.add(item);
          }
        }
        catch(Exception ex) {
          ex.printStackTrace();
        }
      }

      items = result;
    }

    // Every reload builds a new adapter, so row positions stored before it no longer refer to the
    // shown list.
    adapter = new SongsAdapter(this, bookId, sectionId, items, itemListener);
    list.setAdapter(adapter);
  }

  @Override
  public void onPause() {
    super.onPause();

    if(actionMode != null) {
      actionMode.finish();
    }
  }

  @Override public void onStart() {
    super.onStart();

    final View btn_toggle = getView().findViewById(R.id.footer_btn_4);
    final View btn_all = getView().findViewById(R.id.footer_btn_2);
    final View btn_progress = getView().findViewById(R.id.footer_btn_3);

    btn_all.setOnClickListener(listener_all);
    btn_progress.setOnClickListener(listener_download);
    btn_toggle.setOnClickListener(listener_toggle);

    // While a download runs, only the progress button is shown. If the queue belongs to this
    // section, the list also scrolls to the hymn in progress.
    if(DownloadService.isDownloading()) {
      btn_all.setVisibility(View.GONE);
      btn_toggle.setVisibility(View.GONE);

      btn_progress.setVisibility(View.VISIBLE);

      // center current item
      if(isCurrentSection()) {
        centerItem(list, pendingIndex);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    awaitingLayout = false;
    retryCount = 0;
  }

  public void toggleSelection(int index) {
    // Action mode starts lazily on the first toggle. adapter.selection must be a
    // SparseBooleanArray keyed by row position.
    if(actionMode == null)
      actionMode = MainActivity.instance.startSupportActionMode(actionCallback);

    SparseBooleanArray selection = (SparseBooleanArray) adapter.selection;

    if(selection.get(index, false)) {
      selection.delete(index);
    }
    else {
      selection.put(index, true);
    }

    adapter.notifyItemChanged(index);

    int tmp = ((SparseBooleanArray) adapter.selection).size();

    // When the last row is deselected, action mode ends; otherwise its title shows the count, so 3
    // selected rows give "3".
    if(tmp == 0) {
      actionMode.finish();
    }
    else {
      actionMode.setTitle(String.valueOf(tmp));
      actionMode.invalidate();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    if(item.getItemId() == R.id.popup_mark_all) {
      if(!DownloadService.isDownloading()) {
        // Each row is toggled rather than set, so rows already selected become unselected. With
        // row 1 of three selected, the result is {0, 1}, then {0}, then {0, 2}.
        for (int i = 0; i < adapter.items.size(); i++) {
          toggleSelection(i);
        }
      }
    }
    else if(item.getItemId() == R.id.popup_download_all) {
      confirmDownloadAll();
    }
    else if(item.getItemId() == R.id.popup_delete_all) {
      MessageUtil.askDelete(getContext(), "Borrar", "Todas las descargas en esta sección serán eliminadas." +
          "\n¿Estás seguro?", new ConfirmClickListener(this, 0));
    }

    return false;
  }

  /**
   * With clean set, the footer reset is moved to 250 ms from now, so repeated calls keep pushing
   * it back. A null bar skips the row changes.
   */
  public static void prepareProgress(DownloadsFragment obj, ProgressBar loading, boolean clean) {
    if(clean) {
      obj.handler.removeCallbacks(obj.progressTask);
      obj.handler.postDelayed(obj.progressTask, 250);
    }

    if(loading == null) return;

    ((ViewGroup) loading.getParent()).setVisibility(View.GONE);
    loading.setProgressDrawable(ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.progressbar, null));
  }

  public static ProgressBar findProgressBar(RecyclerView list) {
    ProgressBar iter = null;

    // Only the queue's own section can hold the matching row; otherwise this returns null. It
    // tries the view holder first, then any view tagged "progressbar:<index>", such as
    // "progressbar:11".
    if (isCurrentSection()) {
      SongViewHolder holder = (SongViewHolder) list.findViewHolderForAdapterPosition(pendingIndex);

      if (holder != null) {
        iter = holder.progressBar;
      }
      else {
        iter = (ProgressBar) list.findViewWithTag("progressbar:" + pendingIndex);
      }
    }

    return iter;
  }

  public static void centerItem(RecyclerView list, int index) {
    View child = list.getChildAt(0);
    // Uses the first child's height as the row height. A 1000 px list with 120 px rows gives an
    // offset of 500 - 60 = 440, so the row's top lands 440 px down; with no child the alignment is
    // 0.
    int alignment = child != null ? (child.getHeight() / 2) : 0;
    int offset = (list.getHeight() / 2) - alignment;

    LinearLayoutManager mgr = (LinearLayoutManager) list.getLayoutManager();

    if(mgr != null) {
      mgr.scrollToPositionWithOffset(index, offset);
    }
  }

  public static boolean isCurrentSection() {
    // True when no queue runs, or when the queue's book and section equal the ones being browsed.
    return (pendingBook == null && pendingSection == null) ||
        (bookId.equals(pendingBook) && sectionId.equals(pendingSection));
  }

  public void startDownload(int item, String book, String section) {

    if(item == 0) {
      awaitingLayout = true;
    }

    retryCount = 0;

    // While positions remain, any pending footer reset is cancelled so the download buttons don't
    // reappear between items.
    if(selection.size() > item) {
      handler.removeCallbacks(progressTask);
    }

    MainActivity activity = MainActivity.instance;
    androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
    Fragment obj = manager.findFragmentById(R.id.browse_frame);

    // If the fragment in the browse frame shows the queue's section, the step uses that fragment's
    // list, because this instance's list may no longer be on screen.
    if(obj instanceof DownloadsFragment && isCurrentSection()) {
      DownloadsFragment frag = (DownloadsFragment) obj;
      downloadItem(frag.list, book, section, item);
    }
    else {
      downloadItem(list, book, section, item);
    }
  }

  public void downloadItem(RecyclerView list, String book, String section, int position) {
    // While the layout wait is on and the adapter has pending updates, the step is retried every
    // 100 ms with the same arguments.
    if(awaitingLayout && list.hasPendingAdapterUpdates()) {
      handler.postDelayed(new TaskRunnable(this, list, book, section, position), 100);
      return;
    }

    // continue processing
    if(selection.size() > position) {

      // Position indexes the queue, not the list. The hymn number at that position drives both the
      // file check and pendingIndex.
      Integer formId = (Integer) selection.get(position);
      pendingIndex = formId - 1;

      final NextAction action = new NextAction(this, book, section, position);

      // continue download
      if(!new ResourceRequest(book, section, formId, false, true).findLocalFile(true).found) {

        // center item if this section is visible
        if(isCurrentSection()) {
          centerItem(list, pendingIndex);
        }

        startDownloadTask(list, book, section, formId, action);

      }
      else {
        // A file that is already present is not downloaded again. The row's downloaded icon is
        // shown only if the row's song number tag equals this hymn, and then the NextAction the
        // download would have received is called directly.
        ProgressBar obj = findProgressBar(list);

        if(obj != null) {
          View root = (ViewGroup) obj.getParent().getParent();
          final TextView num = (TextView) root.findViewById(R.id.song_number);
          Integer test = (Integer) num.getTag();

          if (test != null && test.equals(formId)) {
            root.findViewById(R.id.icon_downloaded).setVisibility(View.VISIBLE);
          }
        }

        action.next();
      }
    }
    else {
      // Once position passes the end of the queue, the pending pair is cleared, so
      // isCurrentSection becomes true for every section.
      pendingSection = null;
      pendingBook = null;
    }
  }

  public void startDownloadTask(RecyclerView list, String book, String section, Integer formId, NextAction action) {
    ProgressBar progress = findProgressBar(list);

    // try again while the list is not laid out yet
    if(progress == null && awaitingLayout) {
      // After 10 retries, about one second, the download starts without a progress bar.
      if (retryCount < 10) {
        retryCount += 1;
        handler.postDelayed(new RetryDownload(this, list, book, section, formId, action), 100);
        return;
      }
    }

    if(progress != null) {
      RelativeLayout root = (RelativeLayout) progress.getParent();
      root.setVisibility(View.VISIBLE);
    }

    MainActivity activity = MainActivity.instance;
    View btn_progress = activity.findViewById(R.id.footer_btn_3);
    final View btn_all = activity.findViewById(R.id.footer_btn_2);
    final View btn_show = activity.findViewById(R.id.footer_btn_4);

    if(btn_show != null) {
      btn_show.setVisibility(View.GONE);
    }

    if(btn_all != null) {
      btn_all.setVisibility(View.GONE);
    }

    if(btn_progress != null) {
      btn_progress.setVisibility(View.VISIBLE);
    }

    awaitingLayout = false;

    // progress may be null here; both callbacks and the task receive whatever was found.
    FinishCallback action_required = new FinishCallback(this, formId, progress, true, action);
    ResultCallback progress_changed = new ResultCallback(this, progress, true, 0);
    DownloadTask download = new DownloadTask(MainActivity.appContext, book, section, formId, null, progress, false, true);

    download.finishListener = action_required;
    download.progressListener = progress_changed;

    // The pending pair is set before the download starts, so findProgressBar and isCurrentSection
    // already see this queue while it runs.
    pendingSection = section;
    pendingBook = book;

    download.startDownload();
  }

  public static void downloadSelected(DownloadsFragment obj) {
    // Positions are read in ascending key order, so the queue follows list order. If rows 4 and 1
    // are selected, the queue is [hymn of row 1, hymn of row 4].
    obj.selection = new ArrayList();
    SparseBooleanArray selection = (SparseBooleanArray) obj.adapter.selection;

    for(int i = 0; i < selection.size(); i++) {

      int items = selection.keyAt(i);

      // Keys are row positions, stored as their items' hymn numbers ("n"): under the downloaded
      // filter, row 0 may be hymn 2.
      obj.selection.add(((JSONObject) obj.adapter.items.get(items)).optInt("n"));
    }

    // Action mode ends only after the hymn numbers are copied, because they are read from the
    // adapter's selection.
    if(obj.actionMode != null) {
      obj.actionMode.finish();
    }

    obj.startDownload(0, bookId, sectionId);
  }

  public static void deleteSelected(DownloadsFragment obj) {
    SparseBooleanArray selection = (SparseBooleanArray) obj.adapter.selection;

    for(int i = 0; i < selection.size(); i++) {

      int number = selection.keyAt(i);

      /// remove the cached version
      HymnCache.deleteCachedFile(bookId, sectionId, ((JSONObject) obj.adapter.items.get(number)).optInt("n"));

      // Rows are found by the tag "row:<position>", such as "row:3"; a position with no bound view
      // is skipped.
      View row = obj.list.findViewWithTag("row:" + number);
      if(row != null) {
        View button = row.findViewById(R.id.icon_downloaded);
        button.setVisibility(View.GONE);
      }
    }

    if(obj.actionMode != null) {
      obj.actionMode.finish();
    }
  }
}
