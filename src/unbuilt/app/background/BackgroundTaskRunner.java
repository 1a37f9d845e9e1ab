/*
 * Runs one of many unrelated jobs from a single Runnable: the int taskType selects a branch of
 * run(), and target holds the object that branch casts and acts on. The two must match, or the
 * cast fails with ClassCastException. The general constructor accepts any pairing without checks,
 * while the typed constructors fix the type and throw NullPointerException for a null target. The
 * jobs include animator reversal, drag auto-scroll, download and playlist progress checks, a
 * Room-style invalidation refresh, measurement upload setup and backgrounding, media period
 * release, ad callback notices and list auto-scroll. Branches 1 and 26 repost this same runner on
 * the next animation frame until their motion stops.
 */
package app.background;

import measurement.BackgroundEvent;
import measurement.ConfigRecord;
import measurement.DeviceUtils;
import measurement.EventLogger;
import measurement.EventManager;
import measurement.EventTask;
import measurement.Flag;
import measurement.Flags;
import measurement.MeasurementConfig;
import measurement.MeasurementHost;
import measurement.PendingRegistration;
import measurement.PersistedPrefs;
import measurement.ScheduledCheck;
import measurement.ServiceCall;
import measurement.ServiceClient;
import measurement.ServiceLink;
import measurement.ServiceRuntime;
import measurement.ServiceTask;
import measurement.SessionTracker;
import measurement.UploadCache;
import measurement.UploadController;
import measurement.UploadDatabase;
import measurement.UploadMonitor;
import measurement.UploadQueue;
import measurement.UploadScheduler;
import measurement.UploadStateStore;
import measurement.UploadTrigger;
import measurement.WorkerThread;

import ads.AdEventListener;
import ads.AdLoaderStub;
import ads.AdManagerStub;
import ads.InitStub;

import adlog.Log2;
import adoverlay.OverlayController;
import adoverlay.OverlayPanel;
import adtask.ThreadBoundTask;
import autoscroll.ListAutoScroller;
import autoscroll.ScrollRamp;
import callbacks.CallbackHolder;
import clock.WallClock;
import collection.MapIterator;
import components.ActivityTimer;
import components.MediaPeriodHolder;
import components.SampleBuffer;
import extraction.ExtractorHolder;
import extractor.StreamExtractor;
import fragments.DownloadAttempt;
import fragments.DownloadCheck;
import app.playlist.DownloadsFragment;
import app.playlist.HideViewsRunnable;
import fragments.PlaylistAttempt;
import fragments.PlaylistCheck;
import app.playlist.PlaylistFragment2;
import media.LongPreference;
import media.PlayerImpl;
import options.InitOptions;
import pager.PagerList;
import app.player.PlaybackController;
import player.PlayerStateHolder;
import app.playlist2.ResourceRequest;
import res.ResourceCache;
import res.ResourceValues;
import roomdb.AppDatabase;
import roomdb.ChangeTracker;
import roomdb.ObserverEntry;
import session.SessionHandle;
import sqlitedb.DatabaseWrapper;
import sqlquery.QueryStatement;
import tasks.DeferredAction;
import viewsupport.ViewSupport;

import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.zzbod;
import com.google.android.gms.internal.ads.zzbyv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.service.ExoPlayerService;

/**
 * Runnable that performs one of several tasks on {@link #target},
 * selected by {@link #taskType}.
 */
public final class BackgroundTaskRunner implements Runnable {

  /**
   * Selects the branch of run(). Values with no case of their own, 29 included, fall to the
   * default branch, which treats target as a ThreadBoundTask.
   */
  public final int taskType;
  /**
   * Object the selected branch casts and works on; its runtime class must be the one that branch
   * expects.
   */
  public final Object target;

  /**
   * Stores any pairing as given; a mismatched target only fails later, when run() casts it.
   */
  public BackgroundTaskRunner(Object target, int taskType) {
    this.taskType = taskType;
    this.target = target;
  }

  /**
   * Case 27 finishes the host activity only if closePending is set at the moment this runs, so
   * clearing the flag before then cancels the finish.
   */
  private final void finishHostIfDone() {
    OverlayController host = (OverlayController) target;
    if (host.closePending) {
      host.activity.finish();
    }
  }

  private final void refreshOverlay() {
    ((OverlayPanel) target).refresh();
  }

  /**
   * Collects the first column of every log row marked invalidated = 1 into a set of table ids. The
   * cursor is closed in finally even if reading throws. The listener is called only when at least
   * one id was found. Case 8 calls this while holding the close lock, and inside a transaction
   * when WAL is enabled.
   */
  public HashSet collectInvalidatedIds() {
    HashSet hashSet = new HashSet();
    Cursor cursor = ((ChangeTracker) target).database.query(new QueryStatement("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 3));
    try {
      while (cursor.moveToNext()) {
        int tableId = cursor.getInt(0);
        hashSet.add(tableId);
      }
    } finally {
      cursor.close();
    }
    if (!hashSet.isEmpty()) {
      ((ChangeTracker) target).listener.onTablesInvalidated();
    }
    return hashSet;
  }

  @Override
  public final void run() {
    switch (this.taskType) {
      // Case 0: in phase 1 the running animation is cancelled first, phase 2 continues directly,
      // and any other phase returns untouched. Both accepted phases become 3, and the animator
      // restarts from its current value down to 0 over 500 ms.
      case 0:
        AnimatorHolder animatorHolder = (AnimatorHolder) this.target;
        int phase = animatorHolder.phase;
        ValueAnimator valueAnimator = animatorHolder.animator;
        if (phase != 1) {
          if (phase != 2) {
            return;
          }
        } else {
          valueAnimator.cancel();
        }
        animatorHolder.phase = 3;
        float[] floatValues = new float[2];
        // The current value is read before setFloatValues so the new run starts where the old one
        // stopped. For example, at 0.7 it animates 0.7 to 0 over 500 ms.
        floatValues[0] = (Float)valueAnimator.getAnimatedValue();
        floatValues[1] = 0.0F;
        valueAnimator.setFloatValues(floatValues);
        valueAnimator.setDuration(500);
        valueAnimator.start();
        return;
      // Case 1: edge auto-scroll while an anchor item is held. Each frame measures how far the
      // item's projected position passes the padded edge in its direction of motion, eases that
      // amount through the scroller using elapsed time, scrolls, and reposts. When neither axis
      // overshoots, startTime resets and the loop ends.
      case 1:
        ScrollHolder scrollHolder = (ScrollHolder) this.target;
        if (scrollHolder.anchor != null) {
          long currentTimeMillis = System.currentTimeMillis();
          long startTime = scrollHolder.startTime;
          // Long.MIN_VALUE marks that no scroll is under way, so the first frame of a new scroll
          // sees 0 elapsed ms.
          long elapsed = startTime == Long.MIN_VALUE ? 0L : currentTimeMillis - startTime;
          ItemLayout layoutManager = scrollHolder.recyclerView.getLayoutManager();
          // The Rect is created once, lazily, and reused on every later frame.
          if (scrollHolder.bounds == null) {
            scrollHolder.bounds = new Rect();
          }
          View view = scrollHolder.anchor.itemView;
          Rect rect = scrollHolder.bounds;
          RecyclerView recyclerView = layoutManager.recyclerView;
          // With no RecyclerView attached, the bounds are zeroed.
          if (recyclerView == null) {
            rect.set(0, 0, 0, 0);
          } else {
            rect.set(recyclerView.P(view));
          }
          int scrollLeft = 0;
          int scrollTop;
          if (layoutManager.canScrollHorizontally()) {
            // The projected left edge is position plus velocity. Moving left keeps a negative
            // result as the scroll amount. Moving right uses the overshoot past the right padded
            // edge, clamped at 0, and no motion gives 0. Example: positionX 10, velocityX -20,
            // bounds.left 0 and paddingLeft 0 give -10, a 10-pixel scroll left.
            int i = (int)(scrollHolder.positionX + scrollHolder.velocityX);
            scrollLeft = i - scrollHolder.bounds.left - scrollHolder.recyclerView.getPaddingLeft();
            if (!(scrollHolder.velocityX < 0.0f && scrollLeft < 0)) {
              if (scrollHolder.velocityX > 0.0f) {
                scrollLeft = i + scrollHolder.anchor.itemView.getWidth() + scrollHolder.bounds.right - (scrollHolder.recyclerView.getWidth() - scrollHolder.recyclerView.getPaddingRight());
                if (scrollLeft <= 0) {
                  scrollLeft = 0;
                }
              } else {
                scrollLeft = 0;
              }
            }
          }
          // The vertical axis follows the same rule with top and bottom padding and the item
          // height. Unlike the horizontal axis, it sets 0 explicitly when it cannot scroll.
          if (layoutManager.canScrollVertically()) {
            int j = (int)(scrollHolder.positionY + scrollHolder.velocityY);
            scrollTop = j - scrollHolder.bounds.top - scrollHolder.recyclerView.getPaddingTop();
            if (!(scrollHolder.velocityY < 0.0f && scrollTop < 0)) {
              if (scrollHolder.velocityY > 0.0f) {
                scrollTop = j + scrollHolder.anchor.itemView.getHeight() + scrollHolder.bounds.bottom - (scrollHolder.recyclerView.getHeight() - scrollHolder.recyclerView.getPaddingBottom()) ;
                if (scrollTop <= 0) {
                  scrollTop = 0;
                }
              } else {
                scrollTop = 0;
              }
            }
          } else {
            scrollTop = 0;
          }
          // Only non-zero overshoots go through interpolateScroll, which also receives the item
          // size and the elapsed milliseconds since this scroll began.
          if (scrollLeft != 0) {
            scrollLeft = scrollHolder.scroller.interpolateScroll(scrollHolder.recyclerView, scrollHolder.anchor.itemView.getWidth(), scrollLeft, elapsed);
          }
          if (scrollTop != 0) {
            scrollTop = scrollHolder.scroller.interpolateScroll(scrollHolder.recyclerView, scrollHolder.anchor.itemView.getHeight(), scrollTop, elapsed);
          }
          if (scrollLeft == 0 && scrollTop == 0) {
            scrollHolder.startTime = Long.MIN_VALUE;
          } else {
            // startTime is stamped only on the first scrolling frame, so elapsed keeps growing
            // across reposts until the scroll stops.
            if (scrollHolder.startTime == Long.MIN_VALUE) {
              scrollHolder.startTime = currentTimeMillis ;
            }
            scrollHolder.recyclerView.scrollBy(scrollLeft, scrollTop);
            if (scrollHolder.anchor != null) {
              scrollHolder.onAnchorMoved(scrollHolder.anchor);
            }
            // A queued scrollRunnable is removed before this runner posts itself for the next
            // animation frame.
            scrollHolder.recyclerView.removeCallbacks(scrollHolder.scrollRunnable);
            View view1 = scrollHolder.recyclerView;
            WeakHashMap viewMap = ViewSupport.viewMap;
            view1.postOnAnimation(this);
          }
        }
        return;
      case 2:
        ((StaggeredGridLayoutManager) this.target).J0();
        return;
      // Case 3 retries the fragment's download with the attempt number raised by one, keeping the
      // same name and source.
      case 3:
        DownloadAttempt downloadAttempt = (DownloadAttempt) this.target;
        downloadAttempt.fragment.retryDownload(1 + downloadAttempt.attempt, downloadAttempt.name, downloadAttempt.source);
        return;
      // Case 4 checks the download named by DownloadsFragment's static pendingName and
      // pendingSource, which are read when this runs rather than when it was queued, and branches
      // on the request's success flag.
      case 4:
        DownloadCheck downloadCheck = (DownloadCheck) this.target;
        ProgressBar pb = downloadCheck.progressBar;
        boolean refresh = downloadCheck.refresh;
        Integer position = ((DownloadCheck) this.target).position;
        DownloadsFragment downloadsFragment = downloadCheck.fragment;
        boolean bl = new ResourceRequest(DownloadsFragment.pendingName, DownloadsFragment.pendingSource, position, false, true).execute(true).success;
        // On success, the bar gets a new progress drawable. If the row still matches, one view is
        // shown and a HideViewsRunnable is posted 5000 ms later. Progress is then updated with a
        // null bar, and any attached attempt completes.
        if (bl) {
          if (pb != null) {
            ThreadLocal typedValueCache = ResourceValues.typedValueCache;
            pb.setProgressDrawable(ResourceCache.getDrawable(MainActivity.instance.getResources(), 2131165336, null));
            ViewGroup parent = (ViewGroup)pb.getParent().getParent();
            Integer tag = (Integer)((TextView)parent.findViewById(2131231595)).getTag();
            // The tag comparison leaves the views alone when the row now carries a different
            // position than this check.
            if (tag != null && tag.intValue() == ((DownloadCheck) this.target).position) {
              new Handler().postDelayed(new HideViewsRunnable(parent, 0), 5000L);
              parent.findViewById(2131231077).setVisibility(0);
            }
          }
          DownloadsFragment.updateProgress(downloadsFragment, null, refresh);
          DownloadAttempt attempt = downloadCheck.attempt;
          if (attempt != null) {
            attempt.complete();
          }
        } else {
          // On failure, the bar is passed to updateProgress and both static pending fields are
          // cleared, so a later check finds no pending download.
          DownloadsFragment.updateProgress(downloadsFragment, pb, refresh);
          DownloadsFragment.pendingName = null;
          DownloadsFragment.pendingSource = null;
        }
        return;
      // Case 5 repeats the case 4 flow for a playlist item. The request uses the item's name,
      // source and id, the row tag is compared with item.toString(), and a failure resets the
      // static activeDownloadId to 0.
      case 5:
        PlaylistCheck playlistCheck = (PlaylistCheck) this.target;
        ProgressBar pb6 = playlistCheck.progressBar;
        boolean refresh6 = playlistCheck.refresh;
        PlaylistFragment2 playlistFragment = playlistCheck.fragment;
        boolean bl6 = new ResourceRequest(((PlaylistCheck) this.target).item.name, ((PlaylistCheck) this.target).item.source, ((PlaylistCheck) this.target).item.id, false, true).execute(true).success;
        if (bl6) {
          if (pb6 != null) {
            ThreadLocal typedValueCache = ResourceValues.typedValueCache;
            pb6.setProgressDrawable(ResourceCache.getDrawable(MainActivity.instance.getResources(), 2131165336, null));
            ViewGroup parent = (ViewGroup)pb6.getParent().getParent();
            String tag = (String)((TextView)parent.findViewById(2131231595)).getTag();
            if (tag != null && tag.equals(((PlaylistCheck) this.target).item.toString())) {
              new Handler().postDelayed(new HideViewsRunnable(parent, 2), 5000L);
              parent.findViewById(2131231077).setVisibility(0);
            }
          }
          PlaylistFragment2.updateProgress(playlistFragment, null, refresh6);
          PlaylistAttempt playlistAttempt = playlistCheck.attempt;
          if (playlistAttempt != null) {
            playlistAttempt.complete();
          }
        } else {
          PlaylistFragment2.updateProgress(playlistFragment, pb6, refresh6);
          PlaylistFragment2.activeDownloadId = 0L;
        }
        return;
      // Case 6 retries the playlist download for the same item with the next attempt number.
      case 6:
        PlaylistAttempt retryAttempt = (PlaylistAttempt) this.target;
        PlaylistFragment2.retryDownload(retryAttempt.fragment, retryAttempt.item, retryAttempt.attempt + 1);
        return;
      // Case 8 refreshes invalidated tables under the database's read close lock. It returns early
      // if the tracker is closed, if no refresh is pending, or if a transaction is open; the
      // finally block still unlocks on those returns. compareAndSet clears the pending flag, so
      // runs that overlap do the refresh only once.
      case 8:
        Lock closeLock = ((ChangeTracker) this.target).database.closeLock.readLock();
        Set invalidatedIds = null;
        try {
          closeLock.lock();
          if (!((ChangeTracker) this.target).isOpen()) {
            return;
          }
          if (!((ChangeTracker) this.target).pendingRefresh.compareAndSet(true, false)) {
            return;
          }
          if (((SQLiteDatabase)((ChangeTracker) this.target).database.openHelper.getDatabase().delegate).inTransaction()) {
            return;
          }
          AppDatabase appDatabase = ((ChangeTracker) this.target).database;
          // With WAL enabled, the read is wrapped in a transaction that is marked successful and
          // ended in finally.
          if (appDatabase.walEnabled) {
            DatabaseWrapper db = appDatabase.openHelper.getDatabase();
            db.begin();
            try {
              invalidatedIds = collectInvalidatedIds();
              db.markSuccessful();
            } finally {
              db.end();
            }
          } else {
            invalidatedIds = collectInvalidatedIds();
          }
        } catch (IllegalStateException | SQLiteException e) {
          Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
        } finally {
          closeLock.unlock();
        }
        // Observers are visited under the observers lock, after the close lock has been released.
        if (invalidatedIds != null && !invalidatedIds.isEmpty()) {
          synchronized (((ChangeTracker) this.target).observers) {
            MapIterator iterator = (MapIterator) ((ChangeTracker) this.target).observers.iterator();
            if (iterator.hasNext()) {
              ((ObserverEntry) ((Map.Entry) iterator.next()).getValue()).getClass();
              throw null;
            }
          }
        }
        return;
      // Case 10 has the trigger's UploadController process its pending work.
      case 10:
        ((UploadTrigger) this.target).controller.processPending();
        return;
      // Case 11 reports a disconnect to the service client, naming the AppMeasurementService
      // component in the host's context.
      case 11:
        ((ServiceLink) this.target).client.onDisconnected(new ComponentName(((MeasurementHost)((ServiceLink) this.target).client.host).context, "com.google.android.gms.measurement.AppMeasurementService"));
        return;
      // Case 12 moves from the callback to the host's worker thread, after requireStarted checks
      // it, by posting a ServiceTask for the link's client.
      case 12:
        ServiceLink serviceLink = (ServiceLink)((CallbackHolder) this.target).owner;
        ServiceClient linkClient = serviceLink.client;
        WorkerThread worker = ((MeasurementHost) linkClient.host).worker;
        MeasurementHost.requireStarted(worker);
        worker.post(new ServiceTask(linkClient, 0));
        return;
      // Case 13 handles the app moving to the background. It logs the event, persists and sets the
      // backgrounded flag, stops the activity timer unless the config is deferred, sends a config
      // record through the service client, and may schedule a batch upload.
      case 13:
        BackgroundEvent bgEvent = (BackgroundEvent) this.target;
        SessionTracker tracker = (SessionTracker) bgEvent.owner.tracker;
        tracker.checkOnWorkerThread();
        MeasurementHost host = (MeasurementHost) tracker.host;

        EventLogger logger = host.logger;
        MeasurementHost.requireStarted(logger);
        logger.infoLog.log("Application going to the background");

        PersistedPrefs prefs = host.prefs;
        MeasurementHost.requireInitialized(prefs);
        // The backgrounded state is written to persisted prefs and also set on the tracker's
        // in-memory field.
        prefs.backgrounded.set(true);
        tracker.checkOnWorkerThread();
        tracker.inBackground = true;
        MeasurementConfig config = host.config;
        // When the config is not deferred, the elapsed time is recorded on the timer and its
        // scheduled check is cancelled.
        if (!config.isDeferred()) {
          long elapsed = bgEvent.elapsedMillis;
          ActivityTimer timer = tracker.timer;
          timer.record(elapsed, false, false);
          ScheduledCheck check = (ScheduledCheck) timer.check;
          check.cancel();
        }
        EventLogger backgroundLogger = host.logger;
        MeasurementHost.requireStarted(backgroundLogger);
        backgroundLogger.verboseLog.logValue("Application backgrounded at: timestamp_millis", bgEvent.timestampMillis);
        EventManager eventManager = host.eventManager;
        MeasurementHost.requireActive(eventManager);
        eventManager.checkOnWorkerThread();
        eventManager.checkInitialized();
        MeasurementHost eventHost = (MeasurementHost) eventManager.host;
        ServiceClient client = eventHost.getServiceClient();
        client.checkOnWorkerThread();
        client.checkInitialized();
        // Older remote services (below version 242600) are skipped.
        boolean supported = true;
        if (client.usesRemoteService()) {
          DeviceUtils remoteUtils = ((MeasurementHost) client.host).deviceUtils;
          MeasurementHost.requireInitialized(remoteUtils);
          supported = remoteUtils.getServiceVersion() >= 242600;
        }
        if (supported) {
          ServiceClient client2 = eventHost.getServiceClient();
          client2.checkOnWorkerThread();
          client2.checkInitialized();
          // The record is built with createConfigRecord(true) and handed, wrapped in a
          // ServiceCall, to runWhenConnected.
          ConfigRecord configRecord = client2.createConfigRecord(true);
          client2.runWhenConnected(new ServiceCall(client2, configRecord, 2));
        }

        // With SGTM_UPLOAD enabled, an upload-target package gets a fixed minimum latency of 1000
        // ms; any other package uses the UPLOAD_LATENCY flag read for its package name.
        if (config.isEnabled(null, Flags.SGTM_UPLOAD)) {
          DeviceUtils deviceUtils = host.deviceUtils;
          MeasurementHost.requireInitialized(deviceUtils);
          Context context = host.context;
          long latency;
          if (deviceUtils.isUploadTarget(context.getPackageName(), config.sgtmConfig)) {
            latency = 1000L;
          } else {
            latency = config.getLong(context.getPackageName(), Flags.UPLOAD_LATENCY);
          }

          MeasurementHost.requireStarted(backgroundLogger);
          backgroundLogger.debugLog.logValue("[sgtm] Scheduling batch upload with minimum latency in millis", Long.valueOf(latency));
          MeasurementHost.requireComponent(host.batchScheduler);
          host.batchScheduler.scheduleUpload(latency);
        }
        return;
      // Case 14 builds the controller's components on its worker thread in this order: monitor,
      // database, config runtime, state store, cache, queue, scheduler and trigger, each
      // initialized before it is stored. It then marks the controller initialized, prunes stale
      // trigger URIs, records the install time once and processes pending work.
      case 14:
        UploadController controller = (UploadController) this.target;
        controller.getWorker().checkOnWorkerThread();

        controller.monitor = new UploadMonitor(controller);
        UploadDatabase uploadDb = new UploadDatabase(controller);
        uploadDb.initialize();
        controller.database = uploadDb;
        MeasurementConfig uploadConfig = controller.getConfig();
        ServiceRuntime runtime = controller.runtime;
        // checkNotNull throws if the runtime is missing, before the config receives it.
        Preconditions.checkNotNull(runtime);
        uploadConfig.runtime = runtime;
        UploadStateStore stateStore = new UploadStateStore(controller);
        stateStore.initialize();
        controller.stateStore = stateStore;
        UploadCache cache = new UploadCache(controller);
        cache.initialize();
        controller.cache = cache;
        UploadQueue queue = new UploadQueue(controller, 1);
        queue.initialize();
        controller.queue = queue;
        UploadScheduler scheduler = new UploadScheduler(controller);
        scheduler.initialize();
        controller.scheduler = scheduler;
        controller.trigger = new UploadTrigger(controller);
        Integer num2 = controller.initializedCount;
        Integer num3 = controller.componentCount;
        // A count mismatch is only logged as an error; initialization carries on and the
        // initialized flag is still set.
        if (num2 != num3) {
          EventLogger countLogger = controller.getLogger();
          countLogger.errorLog.logValues(num2, "Not all upload components initialized", num3);
        }
        controller.initialized.set(true);
        EventLogger controllerLogger = controller.getLogger();
        EventLogger readyLogger = controllerLogger;
        readyLogger.debugLog.log("UploadController is now fully initialized");
        controller.getWorker().checkOnWorkerThread();
        UploadDatabase preparedDb = controller.database;
        UploadController.checkComponent(preparedDb);
        preparedDb.prepare();
        UploadDatabase storeDb = controller.database;
        UploadController.checkComponent(storeDb);
        storeDb.checkOnWorkerThread();
        storeDb.checkInitialized();
        if (storeDb.isDatabaseAvailable()) {
          Flag maxAgeFlag = Flags.TRIGGER_URI_MAX_AGE;
          // A max age of 0 turns pruning off entirely.
          if (((Long) maxAgeFlag.get(null)).longValue() != 0L) {
            SQLiteDatabase sqLiteDatabase = storeDb.getDatabase();

            MeasurementHost dbHost = (MeasurementHost) storeDb.host;
            dbHost.clock.getClass();
            // Deletes rows whose timestamp differs from now by more than the max age in either
            // direction, because of abs. With a max age of 86400000 ms, a URI stamped two days
            // earlier or two days later is removed.
            int deleted = sqLiteDatabase.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAgeFlag.get(null))});
            if (deleted > 0) {
              EventLogger deleteLogger = dbHost.logger;
              MeasurementHost.requireStarted(deleteLogger);
              deleteLogger.debugLog.logValue("Deleted stale trigger uris. rowsDeleted", Integer.valueOf(deleted));
            }
          }
        }
        LongPreference installTimePref = controller.stateStore.installTime;
        // A stored 0 means no install time yet, so only the first run writes it and later runs
        // keep that value.
        if (installTimePref.get() == 0L) {
          LongPreference installTimePref2 = controller.stateStore.installTime;
          WallClock wallClock = (WallClock) controller.getClock();
          wallClock.getClass();
          installTimePref2.set(System.currentTimeMillis());
        }
        // Pending work is processed only after every component above has been created.
        controller.processPending();
        return;
      // Case 15 schedules a batch upload using the UPLOAD_DELAY flag value.
      case 15:
        MeasurementHost measurementHost = (MeasurementHost) ((com.facebook.internal.c_2) this.target).b;
        MeasurementHost.requireComponent(measurementHost.batchScheduler);
        measurementHost.batchScheduler.scheduleUpload((Long) Flags.UPLOAD_DELAY.get(null));
        return;
      // Case 16 proceeds only when getTriggerEligibility returns 1; any other value logs a warning
      // and stops. Otherwise any pending registration is cancelled, and an EventTask runs on a new
      // thread rather than on the worker.
      case 16:
        MeasurementHost triggerHost = (MeasurementHost) this.target;
        DeviceUtils triggerUtils = triggerHost.deviceUtils;
        MeasurementHost.requireInitialized(triggerUtils);
        triggerUtils.checkOnWorkerThread();
        if (triggerUtils.getTriggerEligibility() != 1) {
          EventLogger triggerLogger = triggerHost.logger;
          MeasurementHost.requireStarted(triggerLogger);
          triggerLogger.warningLog.log("registerTrigger called but app not eligible");
          return;
        } else {
          EventManager registrar = triggerHost.eventManager;
          MeasurementHost.requireActive(registrar);
          registrar.checkOnWorkerThread();
          PendingRegistration pending = registrar.pendingRegistration;
          if (pending != null) {
            pending.cancel();
          }
          MeasurementHost.requireActive(registrar);
          EventTask eventTask = new EventTask(registrar,3);
          new Thread(eventTask).start();
          return;
        }
      // Case 20 resets every sample buffer and releases its session with the buffer's own
      // dispatcher; only buffers that had a session get their format cleared. It then releases any
      // extractor and clears the holder's extractor and input.
      case 20:
        MediaPeriodHolder period = (MediaPeriodHolder) this.target;
        for (SampleBuffer buffer : period.sampleQueues) {
          buffer.reset(true);
          SessionHandle activeSession = buffer.session;
          if (activeSession != null) {
            activeSession.release(buffer.eventDispatcher);
            buffer.session = null;
            buffer.format = null;
          }
        }
        ExtractorHolder holder = period.extractorHolder;
        StreamExtractor streamExtractor = (StreamExtractor) holder.extractor;
        if (streamExtractor != null) {
          streamExtractor.release();
          holder.extractor = null;
        }
        holder.input = null;
        return;
      // Cases 21 and 22 call zzc(1) on the listener if one is set; a RemoteException is logged as
      // a failed onAdFailedToLoad notice instead of propagating.
      case 21:
        AdEventListener listener1 = ((AdLoaderStub) this.target).loader.listener;
        if (listener1 != null) {
          try {
            listener1.zzc(1);
          } catch (RemoteException e) {
            Log2.warn("Could not notify onAdFailedToLoad event.", e);
          }
        }
        return;
      case 22:
        AdEventListener listener2 = ((AdManagerStub) this.target).listener;
        if (listener2 != null) {
          try {
            listener2.zzc(1);
          } catch (RemoteException e) {
            Log2.warn("Could not notify onAdFailedToLoad event.", e);
          }
        }
        return;
      // Case 23 passes an empty list to the init callback, logging rather than throwing a
      // RemoteException.
      case 23:
        zzbod callback = ((InitStub) this.target).callback;
        if (callback != null) {
          try {
            callback.zzb(Collections.emptyList());
          } catch (RemoteException e) {
            Log2.warn("Could not notify onComplete event.", e);
          }
        }
        return;
      // Case 24: the target itself is the remote object; a null target is skipped.
      case 24:
        zzbyv remote = (zzbyv)this.target;
        if (remote != null) {
          try {
            remote.zzf(1);
          } catch (RemoteException e) {
            Log2.error("#007 Could not call remote method.", e);
          }
        }
        return;
      // Case 25 sets the pager's scroll state to 0 before signalling that scrolling is idle.
      case 25:
        PagerList pagerList = (PagerList) this.target;
        pagerList.setScrollState(0);
        pagerList.onScrollIdle();
        return;
      // Case 26: one list auto-scroll frame, which runs only while animating. A pending reset
      // restarts the ramp from now with no stop time. The loop ends once the ramp-down period
      // after stopTime has passed, or when shouldAnimate returns false.
      case 26:
        ListAutoScroller autoScroller = (ListAutoScroller) this.target;
        if (autoScroller.animating) {
          if (autoScroller.needsReset) {
            autoScroller.needsReset = false;
            ScrollRamp ramp = autoScroller.ramp;
            ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
            ramp.stopTime = -1;
            ramp.lastTime = ramp.startTime;
            ramp.stopValue = 0.5f;
          }
          ScrollRamp scrollRamp = autoScroller.ramp;
          if (scrollRamp.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scrollRamp.stopTime + scrollRamp.rampDownDuration) {
            if (autoScroller.shouldAnimate()) {
              // On the first scrolling frame, the target view receives a MotionEvent with action
              // 3, ACTION_CANCEL, so its own touch handling is cancelled.
              if (autoScroller.needsCancel) {
                autoScroller.needsCancel = false;
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                autoScroller.targetView.onTouchEvent(obtain);
                obtain.recycle();
              }
              // A lastTime of 0 means the ramp was never started.
              if (scrollRamp.lastTime == 0L) {
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
              }
              long currentTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
              float q = scrollRamp.getValueAt(currentTimeMillis2);
              long deltaTime = currentTimeMillis2 - scrollRamp.lastTime;
              scrollRamp.lastTime = currentTimeMillis2;
              // The delta is elapsed ms × (4q − 4q²) × targetVelocityY, and the middle factor
              // peaks at 1 when q is 0.5. For example, 16 ms with q 0.5 and velocity 2 gives 16 ×
              // 1 × 2 = 32.
              int scrollDelta = (int) (deltaTime * (q * 4.0f + (-4.0f * q * q)) * scrollRamp.targetVelocityY);
              int dy2 = scrollDelta;
              autoScroller.listView.scrollListBy(dy2);
              View view = autoScroller.targetView;
              WeakHashMap viewMap = ViewSupport.viewMap;
              // Reposts this runner for the next animation frame; the chain stops only when a
              // frame returns without posting.
              view.postOnAnimation((Runnable)this);
              return;
            }
            autoScroller.animating = false;
            return;
          } else {
            autoScroller.animating = false;
            return;
          }
        } else {
          return;
        }
      case 27:
        finishHostIfDone();
        return;
      case 28:
        refreshOverlay();
        return;
      // Any other type, including 29 from the ThreadBoundTask constructor, passes the current
      // thread to zzc and then calls zza.
      default:
        Thread currentThread = Thread.currentThread();
        ThreadBoundTask task = (ThreadBoundTask)this.target;
        task.zzc(currentThread);
        task.zza();
        return;
    }
  }

  /**
   * Fixes type 10; the boolean is ignored, and a null trigger throws NullPointerException before
   * target is set.
   */
  public BackgroundTaskRunner(UploadTrigger trigger, boolean z) {
    this.taskType = 10;
    if (trigger == null) {
      throw null;
    }
    this.target = trigger;
  }

  /**
   * Fixes type 11; a null link throws NullPointerException.
   */
  public BackgroundTaskRunner(ServiceLink link) {
    this.taskType = 11;
    if (link == null) {
      throw null;
    }
    this.target = link;
  }

  /**
   * Fixes type 14; options is not used, and a null controller throws NullPointerException.
   */
  public BackgroundTaskRunner(UploadController controller, InitOptions options) {
    this.taskType = 14;
    if (controller == null) {
      throw null;
    }
    this.target = controller;
  }

  /**
   * Fixes type 21; a null stub throws NullPointerException.
   */
  public BackgroundTaskRunner(AdLoaderStub loaderStub) {
    this.taskType = 21;
    if (loaderStub == null) {
      throw null;
    }
    this.target = loaderStub;
  }

  /**
   * Fixes type 22; a null stub throws NullPointerException.
   */
  public BackgroundTaskRunner(AdManagerStub managerStub) {
    this.taskType = 22;
    if (managerStub == null) {
      throw null;
    }
    this.target = managerStub;
  }

  /**
   * Fixes type 29, which reaches the default branch; a null task throws NullPointerException.
   */
  public BackgroundTaskRunner(ThreadBoundTask task) {
    this.taskType = 29;
    if (task == null) {
      throw null;
    }
    this.target = task;
  }

}

