/*
 * Downloads one hymn media file with the platform DownloadManager while DownloadService runs in
 * the foreground. startDownload reposts retryRunnable every 50 ms until the service is among the
 * running services and its instance is set. It starts the service itself only while MainActivity
 * or FullscreenActivity is resumed. Once the service is usable, it shows the foreground
 * notification and then either reuses the download already registered for the same URL or enqueues
 * a new one into a temp file, recording it in DownloadService's static maps. addListeners then
 * files this task's handler and callbacks under that download id.
 */
package app.player;

import app.callback.DoneCallback;
import app.callback.ResultCallback;
import app.catalog.AppConstants;
import app.catalog.UserAgentTask;
import app.compat.ApiCompat;
import app.foreground.ForegroundCompat;
import app.velmeza.pager.TaskResultHandler;
import app.net.NetworkUtils;
import app.playlist2.Book;
import app.playlist2.ResourceRequest;
import app.tasks.DelayedRunnable;
import app.background.BackgroundTaskRunner;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.service.DownloadService;

public final class DownloadTask {

    /**
     * Static and shared by every task; it is built with no looper argument, so it posts to the
     * looper of the thread that first loads this class.
     */
    public static final Handler mainHandler = new Handler();
    public final Context context;
    /**
     * startDownload passes noOffset as buildMediaUrl's forDownload flag and as ResourceRequest's
     * fourth argument, and passes allowDownload as its fifth.
     */
    public final boolean noOffset, allowDownload;
    public final String category, hymnId;
    public final Integer hymnNumber, verseNumber;
    public final ProgressBar progressBar;
    public TextView progressText;
    public DoneCallback finishListener;
    public ResultCallback progressListener;
    /**
     * serviceStarted becomes true once this task has asked for the service to start, so later
     * retries do not start it again; serviceBound is only read in this file.
     */
    public boolean serviceStarted = false, serviceBound = false;
    public NotificationManager notificationManager;
    /**
     * Built once with code 11 and posted by both waiting paths of startDownload.
     */
    public final DelayedRunnable retryRunnable = new DelayedRunnable(this, 11);

    public DownloadTask(Context context, String category, String hymnId, Integer hymnNumber, Integer verseNumber, ProgressBar progressBar, boolean preferMusicFormat, boolean noOffset) {
        this.context = context;
        this.category = category;
        this.hymnId = hymnId;
        this.hymnNumber = hymnNumber;
        this.verseNumber = verseNumber;
        this.progressBar = progressBar;
        this.noOffset = preferMusicFormat;
        this.allowDownload = noOffset;
        progressText = null;
        // With no progress bar, progressText stays null. Otherwise the bar's parent must be a
        // ViewGroup containing R.id.text_progress for the text to be reset to 0.
        if (progressBar != null) {
            progressBar.setProgress(0);
            ViewGroup itemView = (ViewGroup) progressBar.getParent();
            progressText = itemView.findViewById(R.id.text_progress);
            if (progressText != null) {
                progressText.setText("0");
            }
        }
    }

    /**
     * Registers this task for one download id: a new TaskResultHandler goes into
     * progressCallbacks, finishListener into completeCallbacks, and the ResultCallback held in
     * progressListener into errorCallbacks, each list created on first use. Lists are appended to
     * without checks, so calling twice for one id registers everything twice; null listeners are
     * skipped.
     */
    public final void addListeners(Long download) {
        DoneCallback doneCallback;
        ResultCallback resultCallback;
        TaskResultHandler resultHandler = new TaskResultHandler(this, 1);
        HashMap progressListeners = DownloadService.progressCallbacks;
        List handlers = (List) progressListeners.get(download);
        if (handlers == null) {
            handlers = new ArrayList<>();
            progressListeners.put(download, handlers);
        }
        handlers.add(resultHandler);
        doneCallback = finishListener;
        if (doneCallback != null) {
            HashMap successListeners = DownloadService.completeCallbacks;
            List callbacks = (List) successListeners.get(download);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                successListeners.put(download, callbacks);
            }
            callbacks.add(doneCallback);
        }
        resultCallback = progressListener;
        if (resultCallback != null) {
            HashMap errorListeners = DownloadService.errorCallbacks;
            List callbacks = (List) errorListeners.get(download);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                errorListeners.put(download, callbacks);
            }
            callbacks.add(resultCallback);
        }
    }

    /**
     * Fetches the NotificationManager from DownloadService.instance on the first call only, and on
     * API 26+ creates the download channel at that point; later calls do nothing because the
     * manager is already cached.
     */
    public final void ensureChannel() {
        android.app.NotificationChannel channel;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) DownloadService.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                channel = ApiCompat.newDownloadChannel();
                ApiCompat.setupChannel(channel);
                ApiCompat.finishChannelSetup(channel);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public final void showProgressNotification(String category, String hymnId, Integer hymnNumber) {
        String plural = AppConstants.singularTypeNames.get(category);
        // For hymn 25 this reads '<singular type name> # 25 (<edition name>)'; a category or
        // hymnId missing from the maps puts the text null in its place.
        String itemLabel = plural + " # " + hymnNumber + " (" + AppConstants.editionNames.get(hymnId) + ")";
        if (Build.VERSION.SDK_INT >= 26) {
            // Runs before the notification is built, so the download channel exists before
            // startForeground posts it.
            ensureChannel();
            Intent intent = new Intent(DownloadService.instance, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.instance, 20, intent, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = ApiCompat.newNotificationBuilder(DownloadService.instance)
                    .setSmallIcon(R.drawable.download_notification_icon)
                    .setTicker("Descargando " + itemLabel)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("Descargando")
                    .setContentText(itemLabel)
                    .setContentIntent(pendingIntent)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_LOW);
            // On API 29+ the start goes through ForegroundCompat. Below that, the string resource
            // id R.string.title_home serves as the non-zero notification id, the same one the
            // pre-26 branch uses.
            if (Build.VERSION.SDK_INT >= 29) {
                ForegroundCompat.startForeground(DownloadService.instance, builder.build());
            } else {
                DownloadService.instance.startForeground(R.string.title_home, builder.build());
            }
        } else {
            // Below API 26 this only caches the NotificationManager; NotificationCompat ignores
            // the channel id on those versions.
            ensureChannel();
            Intent intent = new Intent(DownloadService.instance, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.instance, 30, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(DownloadService.instance, "mx.cynetia.himnario.download.CHANNELID");
            builder.setSmallIcon(R.drawable.download_notification_icon);
            builder.setTicker("Obteniendo " + itemLabel);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle("Obteniendo");
            builder.setContentText(itemLabel);
            builder.setContentIntent(pendingIntent);
            builder.setVisibility(1);
            // No sound: stream type -1 and sonification/notification audio attributes.
            builder.setSound(null);
            builder.setPriority(-1);
            DownloadService.instance.startForeground(R.string.title_home, builder.build());
        }
    }

    /**
     * Either waits for the service by reposting retryRunnable, or, once the service is usable,
     * does the whole download setup in one pass.
     */
    public final void startDownload() {
        boolean serviceRunning = false;
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (!DownloadService.class.getName().equals(service.service.getClassName())) {
                continue;
            }
            serviceRunning = true;
            break;
        }
        if (!serviceRunning) {
            // Service not running — start it if possible
            if (serviceStarted == false) {
                // The three NotificationTask hooks are installed before any start attempt. They
                // replace hooks left by any earlier task, since each static holds one callback.
                DownloadService.onCreateCallback = new NotificationTask(this, 0);
                DownloadService.auxiliaryCallback = new NotificationTask(this, 1);
                DownloadService.onDestroyCallback = new NotificationTask(this, 2);
                // Starts the service only while one of the activities is resumed; otherwise
                // nothing starts here, but the retry below is still scheduled.
                if (MainActivity.isResumed || FullscreenActivity.isResumed) {
                    Intent intent = new Intent(context, DownloadService.class);
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            ApiCompat.startForegroundService(context, intent);
                        } else {
                            context.startService(intent);
                        }
                        serviceStarted = true;
                    } catch (RuntimeException e) {
                        // On API 31+ a refused foreground start ends this attempt with no retry
                        // scheduled, and serviceStarted stays false; any other RuntimeException is
                        // rethrown.
                        if (Build.VERSION.SDK_INT >= 31 && e instanceof ForegroundServiceStartNotAllowedException) {
                            return;
                        }
                        throw e;
                    }
                }
            }
            // Retry in 50ms
            mainHandler.postDelayed(retryRunnable, 50L);
            return;
        }

        // Service is running — proceed once it is available
        if (serviceBound == true || DownloadService.instance != null) {
            // Shown before the URL lookup, so the notification is posted even when no download
            // ends up attached.
            showProgressNotification(category, hymnId, hymnNumber);
            String category = this.category;
            String hymnId = this.hymnId;
            Integer hymnNum = hymnNumber;
            Integer verse = verseNumber;
            boolean allow = this.noOffset;
            boolean noOff = allowDownload;
            Book existingDownload;
            try {
                // The verse goes in as pageHint and noOffset as forDownload; when that flag is
                // true, buildMediaUrl ignores the verse and uses the hymn number as is.
                String url = HymnCache.buildMediaUrl(category, hymnId, hymnNum, verse, allow);
                HashMap downloadIdsByUrl = DownloadService.activeDownloads;
                Long existingId = (Long) downloadIdsByUrl.get(url);
                HashMap downloadsById = DownloadService.downloads;
                // A URL already in activeDownloads reuses its Book, so a second request for the
                // same file only adds listeners to the running download.
                if (existingId != null) {
                    existingDownload = (Book) downloadsById.get(existingId);
                } else if (NetworkUtils.getActiveNetwork(context) == null) {
                    existingDownload = null;
                } else {
                    ResourceRequest resource = new ResourceRequest(category, hymnId, hymnNum, allow, noOff);
                    if (verse != null) {
                        resource.offset = verse;
                    }
                    // The final location comes from the resource lookup; the file is first
                    // downloaded to a temp path, which the Book keeps as tempPath.
                    String targetPath = resource.findLocalFile().path;
                    // A random UUID with its dashes removed and upper-cased gives a 32-character
                    // hex name, so concurrent downloads get distinct temp files.
                    String tmpName = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
                    String tmpPath = context.getExternalFilesDir(null).getAbsolutePath() + "/tmp/" + tmpName + ".tmp";
                    new File(tmpPath).getParentFile().mkdirs();
                    DownloadService.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.addRequestHeader("User-Agent", "Download " + UserAgentTask.getUserAgent());
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(true);
                    request.setAllowedOverMetered(true);
                    request.setTitle("Obteniendo " + AppConstants.singularTypeNames.get(category) + " - Himno # " + hymnNum);
                    request.setDestinationUri(Uri.fromFile(new File(tmpPath)));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    Long downloadId = DownloadService.downloadManager.enqueue(request);
                    // A BackgroundTaskRunner for this id with code 19 runs on
                    // DownloadService.handler 100 ms after the enqueue.
                    DownloadService.handler.postDelayed(new BackgroundTaskRunner(downloadId, 19), 100L);
                    downloadIdsByUrl.put(url, downloadId);
                    new Date();
                    existingDownload = new Book();
                    // The Book's timestamp field carries the DownloadManager id, which
                    // addListeners below keys on.
                    existingDownload.timestamp = downloadId;
                    existingDownload.url = url;
                    existingDownload.targetPath = targetPath;
                    existingDownload.tempPath = tmpPath;
                    downloadsById.put(downloadId, existingDownload);
                    DownloadService service = DownloadService.instance;
                    Handler idleHandler = DownloadService.taskHandler;
                    BackgroundTaskRunner idleCheck = service.pendingTask;
                    // Removing pendingTask before reposting it restarts its 5 s delay, so each new
                    // download pushes that check back instead of queuing another copy.
                    idleHandler.removeCallbacks(idleCheck);
                    idleHandler.postDelayed(idleCheck, 5000L);
                }
            } catch (Exception e) {
                // Any exception during setup is printed and leaves existingDownload null, so no
                // listeners are attached.
                e.printStackTrace();
                existingDownload = null;
            }
            if (existingDownload != null) {
                addListeners(existingDownload.timestamp);
            }
        } else {
            // Service not yet available — wait and retry
            mainHandler.postDelayed(retryRunnable, 50L);
        }
    }

}
