/*
 * Owns one shared ExoPlayer and one media session for audio playback, exposed through static
 * fields and methods so other code can prepare a url, play, pause, seek and read position and
 * length. Every query and control checks the player for null, and most also check prepared, which
 * prepare sets after loading a source and release clears. onCreate puts the service in the
 * foreground with a notification and builds the session once; onStartCommand builds the player if
 * none exists; onDestroy and onTaskRemoved release it. Each of these steps ends by running an
 * optional static hook.
 */
package mx.cynetia.himnario.service;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import com.google.android.exoplayer2.SimpleExoPlayer;

import androidx.core.app.NotificationCompat;
import com.google.android.exoplayer2.Player;

import app.velmeza.pager.TaskResultHandler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.player.PlayerAction;

import app.callback.DoneCallback;

import helpers.ServiceBinder;
import helpers.SessionCallback;
import helpers.EventListener;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import info.AppInfo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.broadcast.NotificationBroadcast;

import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.MediaItem;

public class ExoPlayerService extends MediaBrowserServiceCompat {

    public static SimpleExoPlayer player;

    /**
     * Run once prepare has set the source and called prepare on the player; not run if any of that
     * throws.
     */
    public static DoneCallback preparedAction;

    public static DoneCallback playbackAction;

    public static DoneCallback updateAction;

    public static PlayerAction startAction;

    /**
     * Run at the end of onCreate, but not when the foreground start was refused and the service
     * stopped itself.
     */
    public static PlayerAction createAction;

    public static DoneCallback destroyCallback;

    public static DoneCallback extraAction;

    public static PlayerAction taskRemovedAction;

    public static TaskResultHandler resultHandler;

    /**
     * Runs when the player goes back to idle after playing: stopped, or failed.
     */
    public static DoneCallback completionCallback;

    /**
     * True from a completed prepare call until the next prepare or release; while it is false,
     * most static controls do nothing or return 0 or false.
     */
    public static boolean prepared;

    /**
     * Set in onCreate; prepare uses it as the Context for its data source.
     */
    public static ExoPlayerService instance;

    /**
     * Static, so it outlives a service object: onCreate builds it only while null, and onDestroy
     * releases it and sets it back to null.
     */
    public static MediaSessionCompat mediaSession;

    public static int currentIndex;
    /**
     * What the player plays: 0 a downloaded local file, 1 a stream from the media host. Set by
     * PlaybackController before each prepare.
     */
    public static int notificationId;

    public final ServiceBinder binder = new ServiceBinder();

    public static long getPosition() {
        SimpleExoPlayer current = player;
        if (current != null && prepared) {
            try {
                // Any exception from the player is logged and reported as position 0 instead of
                // reaching the caller.
                return current.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Length of the loaded track in milliseconds; 0 in the same cases in which getPosition
     * returns 0, and while the length is not known yet.
     */
    public static long getDuration() {
        SimpleExoPlayer current = player;
        if (current != null && prepared) {
            try {
                long duration = current.getDuration();
                // ExoPlayer reports an unknown length as a negative value (C.TIME_UNSET), which
                // becomes 0 here.
                return duration < 0 ? 0L : duration;
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }

    public static boolean isPlaying() {
        Player current = player;
        if (current != null && prepared) {
            try {
                return current.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static void pause() {
        Player current = player;
        if (current != null && prepared) {
            try {
                if (current.isPlaying()) {
                    SimpleExoPlayer exoPlayer = player;
                    exoPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void play() {
        SimpleExoPlayer current = player;
        if (current != null && prepared) {
            // Unlike the other controls, exceptions from play are not caught here and reach the
            // caller.
            current.play();
        }
    }

    public static void prepare(String url) {
        try {
            // Does nothing until onStartCommand has built a player, and also needs instance, which
            // is used as the Context below.
            if (player != null) {
                int index = 0;
                // Cleared first so the getters report 0 and false while the new source is set up;
                // if any later step throws, it stays false and preparedAction is not run.
                prepared = false;
                MediaItem mediaItem = MediaItem.fromUri(url);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // Allows seeking by byte position in constant bitrate files that lack a seek
                // table, such as many MP3 files.
                extractorsFactory.setConstantBitrateSeekingEnabled(true);
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                // User agent sent with the stream requests
                dataSourceFactory.setUserAgent("Stream ExoPlayer " + AppInfo.getVersion());
                SimpleExoPlayer current = player;
                // DefaultDataSourceFactory serves file, asset and content uris itself and hands
                // http and https requests to the factory above, so local files and streams take
                // the same path.
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(instance, dataSourceFactory), extractorsFactory).createMediaSource(mediaItem);
                List<MediaSource> list = Collections.singletonList(mediaSource);
                current.setMediaSources(list);
                // ExoPlayer's prepare only starts loading, so prepared becoming true below means
                // the source is set and loading, not that the media is ready.
                player.prepare();
                prepared = true;
                DoneCallback listener = preparedAction;
                if (listener != null) {
                    listener.onDone();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void seekTo(long position) {
        Player current = player;
        if (current != null) {
            try {
                // There is no prepared check here: a seek is passed to any existing player, and
                // errors are only logged.
                current.seekTo(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void release() {
        Player current = player;
        if (current != null) {
            try {
                if (prepared && current.isPlaying()) {
                    SimpleExoPlayer exoPlayer = player;
                    exoPlayer.stop();
                }
                // The field is nulled so every static control does nothing until onStartCommand
                // builds a new player; if release throws, the field keeps the old player.
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reset even when there was no player, so a second call, as from onDestroy after
        // onTaskRemoved, only does this.
        prepared = false;
    }

    public final Notification buildNotification() {
        // Notification channels exist from API 26, and creating one whose id is already registered
        // does not add a second channel, so this can run on every build.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("mx.cynetia.himnario.CHANNELID", "Reproductor", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(603979776);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 201326592);
        // The channel id must match the one registered above, or on API 26 and later the
        // notification has no channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "mx.cynetia.himnario.CHANNELID");
        builder.setSmallIcon(R.drawable.player_notification_icon);
        builder.setContentTitle("Himnario Adventista");
        builder.setContentText("Preparando reproductor...");
        builder.setContentIntent(activity);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setOngoing(true);
        return builder.build();
    }

    /**
     * The session is only reached through its token; no client may browse media here.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No children are sent for any parent id, matching the null root.
        result.sendResult(null);
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Every bind receives this same binder object, whatever its intent action.
        return binder;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        instance = this;
        try {
            int sdk = Build.VERSION.SDK_INT;
            // On API 29 and later the foreground start also declares the media playback type;
            // below 26 the service is not put in the foreground.
            if (sdk >= 29) {
                startForeground(2131820984, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else if (sdk >= 26) {
                startForeground(2131820984, buildNotification());
            }
        } catch (Exception e) {
            // When the foreground start is refused with a message containing that text, the
            // service stops itself and returns, so no session is built and createAction is not
            // run; any other exception, or one without a message, is rethrown.
            if (e.getMessage() == null || !e.getMessage().contains("mAllowStartForeground false")) {
                throw e;
            }
            stopSelf();
            return;
        }
        if (mediaSession == null) {
            ComponentName componentName = new ComponentName(this, NotificationBroadcast.class);
            mediaSession = new MediaSessionCompat(this, "ExoPlayerService", componentName, null);
            mediaSession.setFlags(3);
            MediaSessionCompat session = mediaSession;
            ArrayList list = new ArrayList<>();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            session.setPlaybackState(new PlaybackStateCompat.Builder().setState(2, 0L, 1.0F, elapsedRealtime).setActions(567L).build());
            MediaSessionCompat callbackSession = mediaSession;
            SessionCallback sessionCallback = new SessionCallback(0);
            // Session callbacks are delivered through a Handler on the looper of the thread
            // running onCreate.
            callbackSession.setCallback(sessionCallback, new Handler());
            MediaSessionCompat activeSession = mediaSession;
            activeSession.setActive(true);
            MediaSessionCompat.Token token = mediaSession.getSessionToken();
            // These two checks repeat the ones in setSessionToken, which accepts a token only once
            // per service object.
            if (token == null) {
                throw new IllegalArgumentException("Session token may not be null");
            }
            if (getSessionToken() != null) {
                throw new IllegalStateException("The session token has already been set");
            }
            setSessionToken(token);
        }
        PlayerAction action = createAction;
        if (action != null) {
            action.onDone();
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        release();
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            session.setActive(false);
            // MediaSessionCompat.release clears the callback (and on API 27 its pending messages)
            // before releasing the platform session, so no further session events reach it.
            session.release();
            // Nulled so that the next onCreate builds a new session and sets its token again.
            mediaSession = null;
        }
        DoneCallback callback = destroyCallback;
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // One player is built, with its one listener, and reused for every later start command.
        if (player == null) {
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
            player = builder.build();
            player.addListener(new EventListener());
        }
        PlayerAction action = startAction;
        if (action != null) {
            action.onDone();
        }
        return 2;
    }

    @Override // android.app.Service
    public final void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // If onDestroy follows, it calls release again; with the player already null, that call
        // only resets prepared.
        release();
        stopSelf();
        PlayerAction action = taskRemovedAction;
        if (action != null) {
            action.onDone();
        }
    }
}
