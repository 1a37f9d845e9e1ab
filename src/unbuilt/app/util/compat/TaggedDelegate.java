/*
 * Serves as many unrelated callbacks: kind records the role and target holds the object that role
 * works on. The roles include a consent map encoded as a digit string (kind 13), and analytics
 * session timing through a SessionComponent (kind 16). Others are an ID3 tag scan using a 10-byte
 * reader (kind 20), and forwarding of analytics events into a crash log as breadcrumbs. The rest
 * are fling control, content info building (kind 18), layout bounds, insets handling and ad
 * timing. Each method casts target to the type its role expects, so a method must only be called
 * on an instance built for that role.
 */
package app.util.compat;

import platform.AudioRenderer;
import platform.ContentInfoHelper;
import platform.EventTask;

import app.velmeza.pager.SongsAdapter;

import layout.BoundsCallback;
import layout.ItemLayoutParams;
import layout.LayoutManagerBase;

import app.playlist.ConfirmClickListener2;
import app.playlist.DownloadsFragment;
import app.playlist.PlaylistFragment;

import analytics.AnalyticsLogger;
import analytics.AnalyticsPrefs;
import analytics.AnalyticsService;
import analytics.AudioEventDispatcher;
import analytics.ConsentSource;
import analytics.ConsentType;
import analytics.EventLogger;
import analytics.InitParams;
import analytics.SessionComponent;

import app.playlist2.Playlist;

import viewcompat.ContentBuilder;
import viewcompat.ContentInfoWrapper;
import viewcompat.FlingTarget;
import viewcompat.InsetsControllerApi30;
import viewcompat.InsetsImpl;
import viewcompat.InsetsListener;
import viewcompat.ViewCompatHelper;
import viewcompat.WindowInsetsHolder;

import extractor.PeekableInput;

import app.playlist3.PlaylistStore;

import sheets.InsetSheetDialog;
import sheets.InsetsSheetCallback;

import crash.BreadcrumbReceiver;
import crash.CrashReporter;
import crash.CrashReporterHolder;
import crash.LogTask;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.n_2;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ContentInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.ads.zzapy;
import com.google.android.gms.internal.ads.zzaqd;
import com.google.android.gms.internal.ads.zzcca;
import com.google.android.gms.internal.ads.zzfsq;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import id3.Id3Parser;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.MediaConstants;
import common.MetadataList;

import mediautil.ByteReader;
import mediautil.MediaLog;

import app.catalog.AppConstants;
import app.background.PlaylistInteractionListener;
import dialogs.DialogHelper;
import timing.Clock;
import accessibility.NodeInfo;
import accessibility.NodeProvider;
import accessibility.NodeProviderApi26;
import actions.ActionModeBase;
import actions.ActionModeCallback;
import menus.MenuBuilderBase;
import providers.InstanceProvider;
import breadcrumbs.BreadcrumbSource;
import analyticsevents.AnalyticsEventReceiver;
import settings.AppSettings;
import delegates.SwitchDelegate;
import handlers.SwitchHandler;
import backend.BackendContext;
import holders.ValueHolder;
import ads.AdSession;
import coordinator.CoordinatorParams;
import events.EventInfo;
import events.EventSource;
import crypto.CryptoConfig;
import legacy.InsetsControllerLegacy;

/**
 * Multi-purpose callback: {@code kind} selects the role this instance plays and
 * {@code target} holds the object that role works on.
 */
public class TaggedDelegate implements
        InstanceProvider,
        ContentBuilder,
        BoundsCallback,
        InsetsListener,
        zzfsq,
        BreadcrumbSource,
        AnalyticsEventReceiver,
        FlingTarget,
        zzapy,
        SuccessContinuation {
    public static volatile TaggedDelegate instance;
    public final int kind;
    public Object target;

    /**
     * Kinds 13, 17, 20 and 21 get a ready target: an empty consent map, a copy-on-write list, a
     * 10-byte reader, or a node provider. Kind 24 leaves target null, and any other kind gets an
     * empty HashSet.
     */
    public TaggedDelegate(int kind) {
        this.kind = kind;
        switch(kind) {
        case 13:
            this.target = new EnumMap<>(ConsentType.class);
            return;
        case 17:
            this.target = new CopyOnWriteArrayList<>();
            return;
        case 20:
            this.target = new ByteReader(10);
            return;
        case 21:
            // API 26 and above get NodeProviderApi26. Both provider types receive this delegate.
            if (Build.VERSION.SDK_INT >= 26) {
                this.target = new NodeProviderApi26(this);
            } else {
                this.target = new NodeProvider(this);
            }
            return;
        case 24:
            return;
        default:
            this.target = new HashSet<>();
            return;
        }
    }
    /**
     * The given map's entries are copied into a new map, so later changes to other do not reach
     * this instance.
     */
    public TaggedDelegate(EnumMap other) {
        this.kind = 13;
        EnumMap<ConsentType, ConsentSource> enumMap = new EnumMap<>(ConsentType.class);
        this.target = enumMap;
        enumMap.putAll(other);
    }
    public TaggedDelegate(SessionComponent component) {
        super();
        this.kind = 16;
        // A null component fails here at once rather than on first use.
        Objects.requireNonNull(component);
        this.target = component;
    }
    public TaggedDelegate(AnalyticsService service, InitParams params) {
        super();
        this.kind = 15;
        this.target = service;
    }
    public TaggedDelegate(ClipData data, int flags) {
        super();
        this.kind = 18;
        // target holds the ContentInfo.Builder made from the clip and flags. The setters below
        // fill it in, and build() wraps the result.
        this.target = ContentInfoHelper.createBuilder(data, flags);
    }
    public TaggedDelegate(AdSession session) {
        super();
        this.kind = 22;
        Objects.requireNonNull(session);
        this.target = session;
    }
    /**
     * Produces a JSON string with "name" set to eventName and "parameters" holding one entry per
     * bundle key, valued by bundle.get. An empty bundle gives an empty parameters object.
     */
    public static String eventToJson(Bundle bundle, String eventName) throws JSONException {
        JSONObject eventJson = new JSONObject();
        JSONObject eventParams = new JSONObject();
        Iterator<String> keys = bundle.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            eventParams.put(key, bundle.get(key));
        }
        eventJson.put("name", eventName);
        eventJson.put("parameters", eventParams);
        return eventJson.toString();
    }

    /**
     * Whether or not settings arrive, the task completes with a null result so the chain can
     * continue. Null settings only log a warning and skip sending cached reports.
     */
    @Override
    public Task then(Object obj) {
        Task task;
        if (((AppSettings) obj) == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            task = Tasks.forResult(null);
        } else {
            // Field c of target is cast to CrashReporter and passed through checkReady. Cached
            // reports are then sent on its common executor, and reportsHandled is completed.
            n_2 holder = (n_2) this.target;
            CrashReporter.checkReady((CrashReporter) holder.c);
            CrashReporter crashReporter = (CrashReporter) holder.c;
            crashReporter.reportManager.sendReports(crashReporter.executors.common, null);
            crashReporter.reportsHandled.trySetResult(null);
            task = Tasks.forResult(null);
        }
        return task;
    }

    @Override
    public String toString() {
        // Only kind 13 has a consent form; other kinds use Object's text.
        if(this.kind != 13) {
            return super.toString();
        }
        // The string is "1" followed by one code per ConsentType in enum order, with a missing
        // type written as UNSET's code. For example, with two types where only the first is set,
        // the result is "1", then that source's code, then UNSET's code.
        StringBuilder sb = new StringBuilder("1");
        for(ConsentType consentType : ConsentType.values()) {
            ConsentSource source = (ConsentSource)((EnumMap)this.target).get(consentType);
            if(source == null) {
                source = ConsentSource.UNSET;
            }
            sb.append(source.code);
        }
        return sb.toString();
    }

    public CryptoConfig getCrypto() {
        return null;
    }

    public EventSource getEventSource() {
        return (EventSource) this.target;
    }

    public NodeInfo getItemAt(int index) {
        return null;
    }

    public NodeInfo getItemView(int index) {
        return null;
    }

    public UUID getDefaultUuid() {
        return MediaConstants.EMPTY_UUID;
    }

    public int getDefaultValue() {
        return 1;
    }

    /**
     * Scans back-to-back ID3 tags at the peek position and decodes only the first one. It then
     * leaves the peek position just after the last tag, and returns null when no tag is found.
     */
    public MetadataList readId3Metadata(PeekableInput in, com.firebase.ui.auth.a_2 output) {
        ByteReader bufferOut = (ByteReader)this.target;
        MetadataList result = null;
        int i = 0;
        while(true) {
            try {
                if (false) {
                    throw (EOFException) null;
                }
                // End of input while peeking a 10-byte header ends the scan.
                in.peekFully(bufferOut.data, 0, 10, false);
            }
            catch(EOFException ignore) {
                break;
            }
            bufferOut.setPosition(0);
            // "ID3" tag header
            if(bufferOut.readUnsignedInt24() != 4801587) {
                break;
            }
            // Skips the two version bytes and the flags byte so the reader sits on the 4-byte
            // synch-safe size.
            bufferOut.skipBytes(3);
            int size = bufferOut.readSynchSafeInt();
            // The tag length is the payload size plus the 10-byte header. For example, a size of
            // 1000 gives 1010.
            int header = size + 10;
            // The first tag's header and body are copied into one array and parsed. Later tags are
            // only skipped by advancing the peek position.
            if(result == null) {
                byte[] data = new byte[header];
                System.arraycopy(bufferOut.data, 0, data, 0, 10);
                in.peekFully(data, 10, size, false);
                Id3Parser frames = new Id3Parser(output);
                result = frames.decode(header, data);
            }
            else {
                in.advancePeekPosition(size, false);
            }
            // i accumulates the combined length of every tag found.
            i += header;
        }
        // The peek position is reset and then advanced by i, so the peek ends past all tags while
        // the read position is unchanged.
        in.peekPosition = 0;
        in.advancePeekPosition(i, false);
        return result;
    }

    public boolean handleCommand(int command, int action, Bundle extras) {
        return false;
    }

    public boolean handleUri(String path) {
        return false;
    }

    /**
     * Calls r on the child and clears its animation before removal. removeViewAt still runs when
     * getChildAt returns null.
     */
    public void removeRecyclerChild(int index) {
        RecyclerView recyclerView = (RecyclerView)this.target;
        View child = recyclerView.getChildAt(index);
        if(child != null) {
            recyclerView.r(child);
            child.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    /**
     * Runs on the worker thread. If the session has timed out at the current time, a new session
     * is marked pending. It starts immediately only when this process is at importance 100.
     * Otherwise, startSession later sees the pending flag and begins it.
     */
    public void checkForegroundSession() {
        SessionComponent appMeasurementManager = (SessionComponent)this.target;
        appMeasurementManager.checkOnWorkerThread();
        AnalyticsService service = (AnalyticsService)appMeasurementManager.service;
        AnalyticsPrefs prefs = service.prefs;
        AnalyticsService.checkComponent(prefs);
        Clock clock = service.clock;
        // getClass() only forces a null check on the clock; the time itself comes from
        // System.currentTimeMillis.
        clock.getClass();
        if(prefs.isSessionTimedOut(System.currentTimeMillis())) {
            prefs = service.prefs;
            AnalyticsService.checkComponent(prefs);
            prefs.pendingNewSession.set(true);
            ActivityManager.RunningAppProcessInfo packageImportance = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(packageImportance);
            // 100 is IMPORTANCE_FOREGROUND
            if(packageImportance.importance == 100) {
                AnalyticsLogger logger = service.logger;
                AnalyticsService.checkLogger(logger);
                logger.debug.log("Detected application was in foreground");
                clock.getClass();
                beginSession(System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns true when the logger's tag is loggable at level 3, which is Log.DEBUG.
     */
    public boolean isDebugLoggable() {
        AnalyticsService appMeasurement = (AnalyticsService)this.target;
        AnalyticsLogger logger = appMeasurement.logger;
        AnalyticsService.checkLogger(logger);
        return Log.isLoggable(logger.getTag(), 3);
    }

    /**
     * The error is always logged. It is also posted as an EventTask with code 5 to the
     * dispatcher's handler, and only the log happens when there is no handler.
     */
    public void onAudioSinkError(Exception error) {
        MediaLog.error("MediaCodecAudioRenderer", "Audio sink error", error);
        AudioEventDispatcher eventDispatcher = ((AudioRenderer)this.target).eventDispatcher;
        Handler handler = (Handler) eventDispatcher.handler;
        if(handler != null) {
            handler.post(new EventTask(5, eventDispatcher, error));
        }
    }

    public void onEventRecorded(EventInfo event) {}

    public void onPlayerEvent(EventInfo event) {}

    /**
     * Requires the worker thread and an initialized manager. The timeout check uses timestamp
     * before lastActivity is overwritten with it. A timed-out session is marked pending and the
     * session helper is reset.
     */
    public void startSession(long timestamp, boolean flag) {
        SessionComponent appMeasurementManager = (SessionComponent)this.target;
        appMeasurementManager.checkOnWorkerThread();
        appMeasurementManager.checkInitialized();
        AnalyticsService appMeasurement = (AnalyticsService)appMeasurementManager.service;
        AnalyticsPrefs prefs = appMeasurement.prefs;
        AnalyticsService.checkComponent(prefs);
        boolean timedOut = prefs.isSessionTimedOut(timestamp);
        prefs = appMeasurement.prefs;
        if(timedOut) {
            AnalyticsService.checkComponent(prefs);
            prefs.pendingNewSession.set(true);
            appMeasurement.sessionHelper().resetSession();
        }
        AnalyticsService.checkComponent(prefs);
        prefs.lastActivity.set(timestamp);
        // A pending flag, whether set just above or earlier by checkForegroundSession, starts a
        // new session at timestamp.
        if(prefs.pendingNewSession.get()) {
            beginSession(timestamp);
        }
    }

    /**
     * Maps a code to a source: -30 gives TCF, -20 and 0 give API, -10 gives MANIFEST, and 30 gives
     * INITIALIZATION. Any other code, such as 10, stores UNSET. An existing entry for the type is
     * replaced.
     */
    public void setConsentFromCode(ConsentType type, int code) {
        ConsentSource status = ConsentSource.UNSET;
        switch(code) {
        case -30:
            status = ConsentSource.TCF;
            break;
        case -20:
            status = ConsentSource.API;
            break;
        case -10:
            status = ConsentSource.MANIFEST;
            break;
        case 0:
            status = ConsentSource.API;
            break;
        case 30:
            status = ConsentSource.INITIALIZATION;
        }
        ((EnumMap)this.target).put(type, status);
    }

    /**
     * Does nothing while analytics is disabled.
     */
    public void beginSession(long timestamp) {
        SessionComponent appMeasurementManager = (SessionComponent)this.target;
        appMeasurementManager.checkOnWorkerThread();
        AnalyticsService appMeasurement = (AnalyticsService)appMeasurementManager.service;
        if(appMeasurement.isEnabled()) {
            AnalyticsPrefs prefs = appMeasurement.prefs;
            AnalyticsService.checkComponent(prefs);
            prefs.lastActivity.set(timestamp);
            Clock clock = appMeasurement.clock;
            clock.getClass();
            long realtime = SystemClock.elapsedRealtime();
            AnalyticsLogger log = appMeasurement.logger;
            AnalyticsService.checkLogger(log);
            log.debug.logWithValue("Session started, time", realtime);
            // The session id is the timestamp in whole seconds; for example, 123456 ms gives 123.
            long sessionId = timestamp / 1000;
            EventLogger eventLogger = appMeasurement.eventLogger;
            AnalyticsService.checkActive(eventLogger);
            // The id is set as the _sid user property and stored in prefs, and the pending flag is
            // cleared. An _s event carrying _sid is then logged at the same timestamp.
            eventLogger.setUserProperty(timestamp, sessionId, "auto", "_sid");
            AnalyticsService.checkComponent(prefs);
            prefs.sessionId.set(sessionId);
            prefs.pendingNewSession.set(false);
            Bundle sessionBundle = new Bundle();
            sessionBundle.putLong("_sid", sessionId);
            AnalyticsService.checkActive(eventLogger);
            eventLogger.logEvent("auto", "_s", sessionBundle, timestamp);
            // A stored first referrer adds a second event, _ssr, carrying it as _ffr. A null or
            // empty referrer adds nothing.
            String ffr = prefs.firstReferrer.get();
            if(!TextUtils.isEmpty(ffr)) {
                Bundle referrerBundle = new Bundle();
                referrerBundle.putString("_ffr", ffr);
                AnalyticsService.checkActive(eventLogger);
                eventLogger.logEvent("auto", "_ssr", referrerBundle, timestamp);
            }
        }
    }

    public void setConsentStatus(ConsentType type, ConsentSource status) {
        ((EnumMap)this.target).put(type, status);
    }

    /**
     * Forwards an analytics event as a breadcrumb.
     */
    @Override
    public void onEvent(Bundle bundle, String eventName) {
        BreadcrumbReceiver receiver = (BreadcrumbReceiver)this.target;
        // Without a registered receiver, the event is dropped.
        if(receiver != null) {
            try {
                String eventString = "$A$:" + eventToJson(bundle, eventName);
                CrashReporterHolder crashlyticsCore = receiver.holder;
                crashlyticsCore.getClass();
                // The text is prefixed with $A$: and queued as a LogTask stamped with the
                // milliseconds since the holder's startTime.
                crashlyticsCore.worker.queue.submit(new LogTask(crashlyticsCore, System.currentTimeMillis() - crashlyticsCore.startTime, eventString, 0));
            }
            catch(JSONException jsonException) {
                // A serialization failure only logs a warning; no breadcrumb is queued.
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    @Override
    public boolean startFling(float velocity) {
        // A zero velocity returns false without touching the view. Otherwise, any running fling is
        // stopped first and the velocity is truncated to an int.
        if(velocity == 0.0f) {
            return false;
        }
        this.stopFling();
        ((NestedScrollView)this.target).fling(((int)velocity));
        return true;
    }

    @Override
    public ContentInfoWrapper build() {
        return new ContentInfoWrapper(new ValueHolder(((ContentInfo.Builder)this.target).build()));
    }

    @Override
    public void setExtras(Bundle extras) {
        ContentInfoHelper.setExtras(((ContentInfo.Builder)this.target), extras);
    }

    /**
     * A child's extent includes its decorations and margins: the start is the decorated left minus
     * the left margin, and getChildEnd mirrors this on the right.
     */
    @Override
    public int getChildStart(View view) {
        ItemLayoutParams layoutParams = (ItemLayoutParams)view.getLayoutParams();
        return LayoutManagerBase.decoratedLeft(view) - layoutParams.leftMargin;
    }

    /**
     * Each call builds a new BackendContext from the Context held in target's ValueHolder,
     * together with a SwitchDelegate(15) and a SwitchHandler(14).
     */
    @Override
    public Object get() {
        Context context = (Context)((ValueHolder)this.target).value;
        SwitchDelegate delegate = new SwitchDelegate(15);
        SwitchHandler handler = new SwitchHandler(14);
        return new BackendContext(context, delegate, handler);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ContentInfoHelper.setLinkUri(((ContentInfo.Builder)this.target), linkUri);
    }

    /**
     * The parent's content spans paddingLeft up to width minus paddingRight. For example, a width
     * of 400 with padding 16 on each side gives 16 to 384.
     */
    @Override
    public int getParentStart() {
        return ((LayoutManagerBase)this.target).paddingLeft();
    }

    @Override
    public void setFlags(int flags) {
        ContentInfoHelper.setFlags(((ContentInfo.Builder)this.target), flags);
    }

    @Override
    public int getParentEnd() {
        LayoutManagerBase layoutManager = (LayoutManagerBase)this.target;
        return layoutManager.width - layoutManager.paddingRight();
    }

    @Override
    public View getChildAt(int index) {
        return ((LayoutManagerBase)this.target).childAt(index);
    }

    @Override
    public float getScaledScroll() {
        // The scroll factor is negated before it is returned.
        return -((NestedScrollView)this.target).getVerticalScrollFactorCompat();
    }

    @Override
    public int getChildEnd(View view) {
        ItemLayoutParams layoutParams = (ItemLayoutParams)view.getLayoutParams();
        return LayoutManagerBase.decoratedRight(view) + layoutParams.rightMargin;
    }

    @Override
    public void registerBreadcrumbReceiver(BreadcrumbReceiver receiver) {
        // Replacing target here is what makes onEvent start forwarding. The debug line prints only
        // when the tag is loggable at DEBUG.
        this.target = receiver;
        if(Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public void stopFling() {
        ((NestedScrollView)this.target).d.abortAnimation();
    }

    /**
     * Kind 2 treats target as a CoordinatorLayout, and every other kind treats it as an
     * InsetSheetDialog. The insets are returned unchanged either way.
     */
    @Override
    public WindowInsetsHolder onApplyInsets(View view, WindowInsetsHolder insets) {
        switch (this.kind) {
            case 2:
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
                // Insets equal to the stored ones are ignored, so repeated dispatches cause no
                // relayout.
                if (!Objects.equals(coordinatorLayout.D_3, insets)) {
                    coordinatorLayout.D_3 = insets;
                    coordinatorLayout.E_3 = insets.getSystemTopInset() > 0;
                    // Drawing is turned off only when the top system inset is 0 and the layout has
                    // no background.
                    coordinatorLayout.setWillNotDraw(!coordinatorLayout.E_3 && coordinatorLayout.getBackground() == null);
                    InsetsImpl impl = insets.impl;
                    if (!impl.isConsumed()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = coordinatorLayout.getChildAt(i);
                            WeakHashMap trackedViews = ViewCompatHelper.trackedViews;
                            if (childAt.getFitsSystemWindows() && ((CoordinatorParams) childAt.getLayoutParams()).behavior != null && impl.isConsumed()) {
                                break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                break;
            default:
                InsetSheetDialog dialog = (InsetSheetDialog) this.target;
                // The callback from earlier insets is removed from the behavior's list Y before a
                // new one is built for these insets. The new callback is attached to the dialog
                // window.
                if (dialog.insetsCallback != null) {
                    dialog.behavior.Y.remove(dialog.insetsCallback);
                }
                dialog.insetsCallback = new InsetsSheetCallback(dialog.container, insets);
                dialog.insetsCallback.attachTo(dialog.getWindow());
                BottomSheetBehavior bottomSheetBehavior = dialog.behavior;
                InsetsSheetCallback callback = dialog.insetsCallback;
                ArrayList arrayList = bottomSheetBehavior.Y;
                // The contains check keeps the callback from being added to Y twice.
                if (!arrayList.contains(callback)) {
                    arrayList.add(callback);
                    break;
                }
                break;
        }
        return insets;
    }

    /**
     * Reports to the session tracker the milliseconds elapsed since the time passed as listener.
     */
    @Override
    public void zza(int plugin, long listener) {
        ((AdSession)this.target).tracker.zzb(plugin, System.currentTimeMillis() - listener);
    }

    @Override
    public void zza(zzaqd event) {
        ((zzcca)this.target).zzd(event);
    }

    /**
     * Reports the elapsed milliseconds in the same way, along with the category and event.
     */
    @Override
    public void zzb(int category, long listener, String event) {
        ((AdSession)this.target).tracker.zzf(category, System.currentTimeMillis() - listener, event);
    }
}
