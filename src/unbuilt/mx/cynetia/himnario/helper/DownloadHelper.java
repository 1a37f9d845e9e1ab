/*
 * Runs one download through DownloadService and reflects it in an optional progress bar with its
 * label and in a foreground notification. start looks for the service among running services: when
 * it is found and its instance exists, start shows the notification, queues the download and
 * attaches progress, completion and error listeners by request id. When it is not running, start
 * registers created, started and destroyed listeners and starts it, but only while MainActivity or
 * FullscreenActivity is in the foreground. In both waiting cases it posts startAsync 50 ms later.
 * Static methods taking a helper update its created flag, notification and progress.
 */
package mx.cynetia.himnario.helper;

import compat.ChannelConfigurer;
import compat.NotificationBuilderFactory;
import compat.NotificationChannelFactory;
import compat.ServiceStarter;

import tasks.StartRunnable;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import channels.ChannelOptions;

import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.listener.GenericListener;
import mx.cynetia.himnario.listener.GenericParameterListener;
import mx.cynetia.himnario.service.DownloadService;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.vo.DownloadRequest;

import events.StartedCommandListener;

import support.DownloadProgressListener;
import support.ForegroundStarter;
import support.ServiceCreatedListener;
import support.ServiceDestroyedListener;

public final class DownloadHelper {
    /**
     * Set only when a foreground activity allowed the start, so a call made in the background does
     * not block a later start.
     */
    private boolean serviceStarted = false;
    /**
     * Set by onServiceCreated; with DownloadService.service it decides whether start waits or
     * downloads.
     */
    private boolean serviceCreated = false;

    /**
     * One runnable per helper, reused for every 50 ms delay in start.
     */
    private final StartRunnable startAsync = new StartRunnable(this, 3);
    /**
     * Static and built with the no-argument constructor, so it uses the looper of the thread that
     * first loads this class.
     */
    private static final Handler handler = new Handler();

    private final Context context;
    private final String type;
    private final String version;
    private final Integer number;
    private final Integer page;
    private final ProgressBar progressBar;
    private final boolean ignoreMapping;
    private final boolean downloadDir;

    /**
     * Label found beside the progress bar in its parent; stays null when there is no bar or no
     * such view.
     */
    private TextView progressBarText;
    private GenericListener onComplete;
    private GenericParameterListener<String> onError;
    /**
     * Created lazily from the service context, so dismissNotification does nothing before the
     * first notification.
     */
    private NotificationManager mNM;

    public DownloadHelper(final Context context, final String type, final String version, final Integer number, final Integer page,
                          final ProgressBar progressBar, final boolean ignoreMapping, final boolean downloadDir) {
        this.context = context;
        this.type = type;
        this.version = version;
        this.number = number;
        this.page = page;
        this.progressBar = progressBar;
        this.ignoreMapping = ignoreMapping;
        this.downloadDir = downloadDir;
        this.progressBarText = null;

        // Progress views are reset to zero when the helper is built, before any download starts;
        // the bar's parent must be a ViewGroup or the cast throws.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBarText = ((ViewGroup) progressBar.getParent()).findViewById(2131231339);
            if (progressBarText != null) {
                progressBarText.setText("0");
            }
        }
    }

    public void setOnComplete(final GenericListener onComplete) {
        this.onComplete = onComplete;
    }

    public void setOnError(final GenericParameterListener<String> onError) {
        this.onError = onError;
    }

    public static void dismissNotification(final DownloadHelper downloadHelper) {
        // Cancels by the same value passed to startForeground below Android Q.
        if (downloadHelper.mNM != null) {
            downloadHelper.mNM.cancel(2131820674);
        }
    }

    public static void refreshNotification(final DownloadHelper downloadHelper) {
        // Rebuilds the notification from the helper's own fields, which calls startForeground
        // again.
        downloadHelper.showNotification(downloadHelper.type, downloadHelper.version, downloadHelper.number);
    }

    public static void onServiceCreated(final DownloadHelper downloadHelper) {
        downloadHelper.serviceCreated = true;
        downloadHelper.showNotification(downloadHelper.type, downloadHelper.version, downloadHelper.number);
    }

    /**
     * Only progress[0] is read, truncated to int, so an empty array throws. Example: a value of 42
     * sets the bar to 42 and the label to "42"; the label change is posted to the UI thread and
     * skipped when there is no main activity.
     */
    public static void updateProgress(final DownloadHelper downloadHelper, final Long progress[]) {
        final int progressValue = progress[0].intValue();

        if (downloadHelper.progressBar != null) {
            downloadHelper.progressBar.setProgress(progressValue);
        }

        if (downloadHelper.progressBarText != null) {
            final String progressText = "" + progressValue;
            if (MainActivity.activity != null) {
                (MainActivity.activity).runOnUiThread(() -> {
                    downloadHelper.progressBarText.setText(progressText);
                });
            }
        }
    }

    private void initNotificationComponents() {
        // Runs once per helper; a channel is created only on Android O and later, where
        // notifications need one.
        if (mNM == null) {
            mNM = (NotificationManager) DownloadService.service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = NotificationChannelFactory.create();
                ChannelConfigurer.configure(channel);
                ChannelOptions.apply(channel);

                mNM.createNotificationChannel(channel);
            }
        }
    }

    private void showNotification(final String type, final String version, final Integer number) {
        // Example: type mapped to "Himno", number 12 and version mapped to "Himnario" give "Himno
        // # 12 (Himnario)"; a missing map entry or null number shows as null.
        final String text = Constants.hymnTypeMap.get(type) + " # " + number + " ("
                + Constants.hymnalNames.get(version) + ")";

        // Both branches use DownloadService.service, so this must only run once the service
        // instance exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationComponents();

            final PendingIntent mainIntent = PendingIntent.getActivity(DownloadService.service, 20,
                    new Intent(DownloadService.service, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

            final Notification.Builder builder = NotificationBuilderFactory.create(DownloadService.service)
                    .setSmallIcon(2131165431).setTicker("Descargando " + text)
                    .setWhen(System.currentTimeMillis()).setContentTitle("Descargando").setContentText(text)
                    .setContentIntent(mainIntent).setVisibility(Notification.VISIBILITY_PUBLIC).setSound(null)
                    .setPriority(Notification.PRIORITY_DEFAULT - 1);

            // From Android Q the start goes through ForegroundStarter; below it startForeground
            // uses the same value dismissNotification cancels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundStarter.startForeground(DownloadService.service, builder.build());
            } else {
                DownloadService.service.startForeground(2131820674, builder.build());
            }
        } else {
            // Below O the compat builder's channel id has no effect on the platform, and the text
            // reads Obteniendo instead of Descargando.
            initNotificationComponents();

            final PendingIntent mainIntent = PendingIntent.getActivity(DownloadService.service, 30,
                    new Intent(DownloadService.service, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(DownloadService.service, "mx.cynetia.himnario.download.CHANNELID");
            builder.setSmallIcon(2131165431);
            builder.setTicker("Obteniendo " + text);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle("Obteniendo");
            builder.setContentText(text);
            builder.setContentIntent(mainIntent);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSound(null);
            builder.setPriority(Notification.PRIORITY_DEFAULT - 1);

            DownloadService.service.startForeground(2131820674, builder.build());
        }
    }

    /**
     * A progress listener is always attached; completion and error listeners only when set before
     * this call, so setOnComplete and setOnError must come before start.
     */
    public void attachListeners(final Long requestId) {
        DownloadService.setOnProgress(requestId, new DownloadProgressListener(this));

        if (onComplete != null) {
            DownloadService.setOnCompleted(requestId, onComplete);
        }

        if (onError != null) {
            DownloadService.setOnError(requestId, onError);
        }
    }

    public void start() {
        // Running services are matched by DownloadService's class name to decide between
        // downloading now and starting the service.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (final ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadService.class.getName().equals(serviceInfo.service.getClassName())) {
                // Service is running but may not be created yet
                if (!serviceCreated && DownloadService.service == null) {
                    // No created flag and no instance yet, so startAsync is posted for 50 ms later
                    // instead of downloading now.
                    handler.postDelayed(startAsync, 50);
                } else {
                    showNotification(type, version, number);

                    // A null request leaves no id for listeners, though the notification is
                    // already shown.
                    DownloadRequest request = DownloadService.download(context, type, version, number, page, ignoreMapping, downloadDir);
                    if (request != null) {
                        attachListeners(request.getId());
                    }
                }

                // Returning skips the start-and-wait path below once the service has been found.
                return;
            }
        }

        if (!serviceStarted) {
            // Listeners are registered before the service is started, so they are in place when it
            // reports creation.
            DownloadService.setServiceCreated(new ServiceCreatedListener(this));
            DownloadService.setStartedCommand(new StartedCommandListener(this, 1));
            DownloadService.setServiceDestroyed(new ServiceDestroyedListener(this));

            // Outside these foreground activities nothing is started and serviceStarted stays
            // false, so a later call can still start it.
            if (MainActivity.isInForeground() || FullscreenActivity.isInForeground()) {
                final Intent downloadIntent = new Intent(context, DownloadService.class);
                // Android O and later need a foreground-service start, which showNotification
                // answers with startForeground once the service exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.startForegroundService(context, downloadIntent);
                } else {
                    context.startService(downloadIntent);
                }

                serviceStarted = true;
            }
        }

        // Check again shortly until the service is up
        handler.postDelayed(startAsync, 50);
    }
}
