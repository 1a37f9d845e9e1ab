/*
 * Tracks downloads handed to the platform DownloadManager and settles each one by its id. Static
 * maps hold each download's item and its completion, progress and error callbacks, plus the urls
 * still running. finish and fail start one thread per matching callback, then clear drops every
 * entry for that id. A successful finish first copies the temp file to its target path and,
 * outside the app's folder, asks the media scanner to index it; a failure deletes the temp file.
 * The service object itself only schedules housekeeping on create, and cancels everything when its
 * task is removed or it is destroyed.
 */
package mx.cynetia.himnario.service;

import app.background.BackgroundTaskRunner;

import app.player.NotificationTask;

import app.storage.StorageUtils;

import app.util.AppUtils;

import app.callback.DoneCallback;
import app.callback.ResultCallback;

import app.playlist2.Book;

import helpers.CleanupTask;

import jobs.ServiceTask;

import runnables.CallbackTask;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadService extends Service {

    /**
     * Run from onCreate, when set, on the thread that creates the service.
     */
    public static NotificationTask onCreateCallback;

    public static NotificationTask auxiliaryCallback;

    public static NotificationTask onDestroyCallback;

    public static DownloadService instance;

    /**
     * Must be set before cancelAll runs while any download is recorded, because its remove is
     * called for each id.
     */
    public static DownloadManager downloadManager;

    /**
     * Every callback and message on this handler is dropped when the task is removed or the
     * service is destroyed.
     */
    public static final Handler handler = new Handler();

    public static final Handler taskHandler = new Handler();

    public static final Handler delayedHandler = new Handler();

    // Completion callbacks per download id
    public static final HashMap<Long, List<DoneCallback>> completeCallbacks = new HashMap<>();

    // Progress callbacks per download id
    public static final HashMap<Long, List<ResultCallback>> progressCallbacks = new HashMap<>();

    // Error callbacks per download id
    public static final HashMap<Long, List<ResultCallback>> errorCallbacks = new HashMap<>();

    // Keys of the downloads that are still running
    public static final HashMap activeDownloads = new HashMap<>();

    /**
     * Maps a download id to its item, which gives the temp path, the target path and the url that
     * keys activeDownloads. Entries leave only through clear.
     */
    public static final HashMap<Long, Book> downloads = new HashMap<>();

    /**
     * Posted on delayedHandler by onCreate, and taken off it in onTaskRemoved and onDestroy.
     */
    public final CleanupTask delayedTask = new CleanupTask(this, 1);

    public final BackgroundTaskRunner pendingTask = new BackgroundTaskRunner(this, 18);

    // Maps DownloadManager error codes to their constant names
    public static String errorName(int code) {
        // Any code outside the listed set, such as 1003 or 0, falls to the default and gives an
        // empty string.
        String name;
        switch (code) {
            case 1000:
                name = "ERROR_UNKNOWN";
                break;
            case 1001:
                name = "ERROR_FILE_ERROR";
                break;
            case 1002:
                name = "ERROR_UNHANDLED_HTTP_CODE";
                break;
            case 1004:
                name = "ERROR_HTTP_DATA_ERROR";
                break;
            case 1005:
                name = "ERROR_TOO_MANY_REDIRECTS";
                break;
            case 1006:
                name = "ERROR_INSUFFICIENT_SPACE";
                break;
            case 1007:
                name = "ERROR_DEVICE_NOT_FOUND";
                break;
            case 1008:
                name = "ERROR_CANNOT_RESUME";
                break;
            case 1009:
                name = "ERROR_FILE_ALREADY_EXISTS";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    public static boolean isDownloading() {
        // A url stays in activeDownloads until clear removes it, so a download counts as running
        // until it is finished or failed.
        return !activeDownloads.isEmpty();
    }

    public static void cancelAll() {
        // Iterates over a copy of the ids, because finish ends in clear, which removes the id from
        // downloads; looping over the live key set would throw ConcurrentModificationException.
        // Each download is taken off the platform queue, then settled as unsuccessful, so its temp
        // file is deleted and its completion callbacks still run.
        for (Long id : new ArrayList<>(downloads.keySet())) {
            downloadManager.remove(id);
            finish(id, false);
        }
    }

    public static void finish(Long id, boolean success) {
        if (success) {
            try {
                // If the copy throws, the download becomes a failure: fail runs the error
                // callbacks and clears the id, and the return skips the completion callbacks.
                moveToDestination(id);
            } catch (Exception e) {
                e.printStackTrace();
                fail(id, e.getMessage());
                return;
            }
        } else {
            Book item = downloads.get(id);
            if (item != null) {
                new File(item.tempPath).delete();
            }
        }
        List<DoneCallback> list = completeCallbacks.get(id);
        if (list != null) {
            for (DoneCallback callback : list) {
                if (callback != null) {
                    // Each callback gets its own thread, so callbacks can run in any order and
                    // after clear below has already removed the id.
                    new Thread(new BackgroundTaskRunner(callback, 17)).start();
                }
            }
        }
        // After this, a repeated finish or fail for the same id finds no item and no callbacks.
        clear(id);
    }

    public static void clear(Long id) {
        completeCallbacks.remove(id);
        errorCallbacks.remove(id);
        progressCallbacks.remove(id);
        // The item is read before it is removed from downloads, because activeDownloads is keyed
        // by item.url, not by the download id.
        Book item = downloads.get(id);
        if (item != null) {
            activeDownloads.remove(item.url);
        }
        downloads.remove(id);
    }

    public static void fail(Long id, String message) {
        Book item = downloads.get(id);
        if (item != null) {
            new File(item.tempPath).delete();
        }
        List<ResultCallback> list = errorCallbacks.get(id);
        if (list != null) {
            for (ResultCallback callback : list) {
                if (callback != null) {
                    // The message is null when the exception carried none, and it is handed to
                    // each callback unchanged.
                    new Thread(new CallbackTask(26, callback, message)).start();
                }
            }
        }
        clear(id);
    }

    public static void notifyProgress(Long id, Long progress) {
        // Progress clears nothing, so it can be reported any number of times before finish or
        // fail; each update starts one thread per callback, so updates can arrive out of order.
        List<ResultCallback> list = progressCallbacks.get(id);
        if (list != null) {
            for (ResultCallback callback : list) {
                if (callback != null) {
                    new Thread(new CallbackTask(25, callback, progress)).start();
                }
            }
        }
    }

    public static void moveToDestination(Long id) throws IOException {
        Book item = downloads.get(id);
        // An id with no item, such as one already cleared, copies nothing and scans nothing.
        if (item != null) {
            String tempPath = item.tempPath;
            String destinationPath = item.targetPath;
            StorageUtils.copyToDownloads(tempPath, destinationPath);
            // Scan problems are only logged, so a download whose copy succeeded is never failed by
            // them.
            try {
                // Files outside the app's own folder are made visible to the media scanner
                if (!destinationPath.contains("mx.cynetia.himnario")) {
                    String mimeType;
                    // The type comes from the path's ending alone: /x/hymn.mp3 gives audio/mpeg,
                    // while /x/cover.jpeg matches none of the three and is not scanned.
                    if (destinationPath.endsWith("jpg")) {
                        mimeType = "image/jpeg";
                    } else if (destinationPath.endsWith("png")) {
                        mimeType = "image/png";
                    } else if (destinationPath.endsWith("mp3")) {
                        mimeType = "audio/mpeg";
                    } else {
                        mimeType = null;
                    }
                    if (mimeType != null) {
                        MediaScannerConnection.scanFile(AppUtils.getActiveContext(), new String[]{destinationPath}, new String[]{mimeType}, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new ServiceTask(8)).start();
        return 2;
    }

    @Override // android.app.Service
    public final void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Queued tasks are removed first, then every recorded download is cancelled and settled as
        // unsuccessful before the service stops.
        delayedHandler.removeCallbacks(this.delayedTask);
        taskHandler.removeCallbacks(this.pendingTask);
        handler.removeCallbacksAndMessages(null);
        cancelAll();
        stopSelf();
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
        instance = this;
        NotificationTask notificationTask = onCreateCallback;
        if (notificationTask != null) {
            notificationTask.onDone();
        }
        // One CleanupTask runs now on a background thread; the other, held in delayedTask, is
        // posted below.
        new Thread(new CleanupTask(this, 0)).start();
        // Runs the delayed task after 5.5 hours
        delayedHandler.postDelayed(this.delayedTask, 19800000L);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        delayedHandler.removeCallbacks(this.delayedTask);
        taskHandler.removeCallbacks(this.pendingTask);
        handler.removeCallbacksAndMessages(null);
        NotificationTask notificationTask = onDestroyCallback;
        if (notificationTask != null) {
            notificationTask.onDone();
        }
        // getExternalFilesDir(null) returns null when shared storage is unavailable; the resulting
        // exception, like any thrown by the delete, is only logged.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(getExternalFilesDir(null).getAbsolutePath());
            sb.append("/tmp");
            AppUtils.deleteRecursively(new File(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
