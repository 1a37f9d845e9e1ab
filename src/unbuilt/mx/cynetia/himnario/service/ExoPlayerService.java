package mx.cynetia.himnario.service;

import foreground.ForegroundCompat;

import channels.ChannelFactory;

import B0.l_2;

import D0.H_2;
import D0.s_2;

import E5.K_2;
import E5.f0_2;

import G.v_2;
import G.w_2;

import app.velmeza.pager.TaskResultHandler;

import K0.V_2;
import K0.W_2;

import app.player.PlayerAction;
import app.player.PlayerListener;

import callbacks.DoneCallback;

import helpers.ServiceBinder;
import helpers.SessionCallback;
import helpers.EventListener;

import R0.m_2;

import iterators.IteratorUtils;

import info.AppInfo;

import lambdas.TokenSetter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.n_2;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.broadcast.NotificationBroadcast;

import u0.j;

import w0.y_2;

import y0.c_2;

/**
 * Player and media session live in static fields, so the static controls work from anywhere while
 * an instance exists.
 */
public class ExoPlayerService extends j {

    public static H_2 player;

    public static PlayerListener preparedAction;

    public static PlayerListener playbackAction;

    public static PlayerListener updateAction;

    public static PlayerAction startAction;

    public static PlayerAction createAction;

    public static DoneCallback destroyCallback;

    public static PlayerListener extraAction;

    public static PlayerAction taskRemovedAction;

    public static TaskResultHandler resultHandler;

    /**
     * Cleared at the start of prepare and in release, and set only after prepare succeeds; the
     * query and control methods skip the player while it is false.
     */
    public static boolean prepared;

    public static ExoPlayerService instance;

    public static n_2 mediaSession;

    public static int currentIndex;
    /**
     * What the player plays: 0 a downloaded local file, 1 a stream from the media host. Set by
     * PlaybackController before each prepare.
     */
    public static int notificationId;

    public final ServiceBinder binder = new ServiceBinder();

    /**
     * Returns 0 when there is no player, it is not prepared, or the call throws, so 0 cannot be
     * told apart from the start of the track.
     */
    public static long getPosition() {
        H_2 current = player;
        if (current != null && prepared) {
            try {
                return current.D();
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Returns false in the same cases in which getPosition returns 0.
     */
    public static boolean isPlaying() {
        w_2 current = player;
        if (current != null && prepared) {
            try {
                return current.l();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static void pause() {
        w_2 current = player;
        if (current != null && prepared) {
            try {
                if (current.l()) {
                    H_2 exoPlayer = player;
                    exoPlayer.S();
                    exoPlayer.P(1, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike pause, exceptions here reach the caller.
     */
    public static void play() {
        H_2 current = player;
        if (current != null && prepared) {
            current.S();
            current.P(1, true);
        }
    }

    /**
     * Does nothing until onStartCommand has created the player. On any exception prepared stays
     * false and preparedAction does not run.
     */
    public static void prepare(String url) {
        try {
            if (player != null) {
                int index = 0;
                // Cleared first so the static controls leave the player alone while its sources
                // are replaced.
                prepared = false;
                y_2 mediaItem = y_2.a(url);
                m_2 extractorsFactory = new m_2();
                synchronized (extractorsFactory) {
                    extractorsFactory.a = true;
                }
                l_2 dataSourceFactory = new l_2(0, false);
                // User agent sent with the stream requests
                dataSourceFactory.a = "Stream ExoPlayer " + AppInfo.getVersion();
                H_2 current = player;
                W_2 mediaSource = new V_2(dataSourceFactory, extractorsFactory).d(mediaItem);
                current.S();
                List list = Collections.singletonList(mediaSource);
                current.S();
                current.M(list);
                H_2 exoPlayer = player;
                f0_2 items = K_2.p(mediaItem);
                exoPlayer.S();
                ArrayList sources = new ArrayList<>();
                for (; index < items.d; index++) {
                    y_2 item = (y_2) items.get(index);
                    sources.add(exoPlayer.H.d(item));
                }
                exoPlayer.M(sources);
                player.J();
                // preparedAction runs only after prepared is true, so it can use the controls at
                // once.
                prepared = true;
                PlayerListener listener = preparedAction;
                if (listener != null) {
                    listener.a();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other controls, this does not check prepared.
     */
    public static void seekTo(long position) {
        w_2 current = player;
        if (current != null) {
            try {
                current.n(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * prepared ends false even with no player or a failed release. If releasing throws, player
     * keeps its reference.
     */
    public static void release() {
        w_2 current = player;
        if (current != null) {
            try {
                if (prepared && current.l()) {
                    H_2 exoPlayer = player;
                    exoPlayer.S();
                    exoPlayer.O(null);
                    Object emptyGroup = c_2.b;
                    f0_2 emptyList = f0_2.e;
                    long positionUs = exoPlayer.m0.s;
                    new c_2(emptyList);
                }
                player.K();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prepared = false;
    }

    public final Notification buildNotification() {
        // On API 26 and later the channel is created before the notification is built, since a
        // notification needs an existing channel there.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = ChannelFactory.createChannel();
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        // 603979776 is FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP, so an open MainActivity
        // is reused.
        intent.setFlags(603979776);
        // 201326592 is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; API 31 and later require a mutability
        // flag.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 201326592);
        v_2 builder = new v_2(this, "mx.cynetia.himnario.CHANNELID");
        builder.q.icon = 2131165446;
        builder.e = v_2.b("Himnario Adventista");
        builder.f = v_2.b("Preparando reproductor...");
        builder.g = activity;
        builder.i = -1;
        builder.c(2, true);
        return builder.a();
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Foreground starts before anything else. Below API 26 the service does not go to the
     * foreground.
     */
    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        instance = this;
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 29) {
                ForegroundCompat.startForeground(this, buildNotification());
            } else if (sdk >= 26) {
                startForeground(2131820984, buildNotification());
            }
        } catch (Exception e) {
            // Only a refused foreground start, matched by its message, stops the service quietly,
            // skipping session setup and createAction; any other exception is rethrown.
            if (e.getMessage() == null || !e.getMessage().contains("mAllowStartForeground false")) {
                throw e;
            }
            stopSelf();
            return;
        }
        // The session is static, so it is built once and reused until onDestroy sets it back to
        // null.
        if (mediaSession == null) {
            ComponentName componentName = new ComponentName(this, NotificationBroadcast.class);
            mediaSession = new n_2(this, componentName);
            ((android.support.v4.media.session.j) mediaSession.b).a.setFlags(3);
            n_2 session = mediaSession;
            ArrayList list = new ArrayList<>();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The initial state is paused at position 0 with speed 1.0, stamped with
            // elapsedRealtime.
            session.O(new PlaybackStateCompat(2, 0L, 0L, 1.0F, 567L, 0, null, elapsedRealtime, list, -1L, null));
            n_2 callbackSession = mediaSession;
            SessionCallback sessionCallback = new SessionCallback(0);
            ((android.support.v4.media.session.j) callbackSession.b).e(sessionCallback, new Handler());
            n_2 activeSession = mediaSession;
            ((android.support.v4.media.session.j) activeSession.b).a.setActive(true);
            Iterator iterator = ((ArrayList) activeSession.c).iterator();
            if (iterator.hasNext()) {
                throw IteratorUtils.unsupportedRemove(iterator);
            }
            MediaSessionCompat$Token token = ((android.support.v4.media.session.j) mediaSession.b).c;
            if (token == null) {
                throw new IllegalArgumentException("Session token may not be null");
            }
            if (w != null) {
                throw new IllegalStateException("The session token has already been set");
            }
            w = token;
            A3.t_2 serviceImpl = a;
            ((j) serviceImpl.e).f.a(new TokenSetter(serviceImpl, token, 15, false));
        }
        // Runs on every successful create, whether or not the session was just built.
        PlayerAction action = createAction;
        if (action != null) {
            action.a();
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        // The player is released before the session is torn down, and destroyCallback runs last.
        release();
        n_2 session = mediaSession;
        if (session != null) {
            ((android.support.v4.media.session.j) session.b).a.setActive(false);
            Iterator iterator = ((ArrayList) session.c).iterator();
            if (iterator.hasNext()) {
                throw IteratorUtils.unsupportedRemove(iterator);
            }
            android.support.v4.media.session.j sessionImpl = (android.support.v4.media.session.j) mediaSession.b;
            sessionImpl.e.kill();
            int sdk = Build.VERSION.SDK_INT;
            MediaSession platformSession = sessionImpl.a;
            // On API 27 the pending callback messages of the platform session are cleared by reflection
            if (sdk == 27) {
                try {
                    Field declaredField = platformSession.getClass().getDeclaredField("mCallback");
                    declaredField.setAccessible(true);
                    Handler handler = (Handler) declaredField.get(platformSession);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
                }
            }
            // The callback is cleared before release so no further session events reach it.
            platformSession.setCallback(null);
            sessionImpl.b.a.set(null);
            platformSession.release();
            // Nulled so the next onCreate builds a fresh session.
            mediaSession = null;
        }
        DoneCallback callback = destroyCallback;
        if (callback != null) {
            callback.a();
        }
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // One player is built and reused for every later start command.
        if (player == null) {
            s_2 builder = new s_2(this);
            z0.a_2.i(!builder.r);
            builder.r = true;
            player = new H_2(builder);
        }
        H_2 current = player;
        // A new listener is added on each start command, so repeated starts add more listeners to
        // the same player.
        EventListener eventListener = new EventListener();
        current.C.a(eventListener);
        PlayerAction action = startAction;
        if (action != null) {
            action.a();
        }
        // 2 is START_NOT_STICKY.
        return 2;
    }

    @Override // android.app.Service
    public final void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // The player is released before the service stops, and taskRemovedAction runs after
        // stopSelf is requested.
        release();
        stopSelf();
        PlayerAction action = taskRemovedAction;
        if (action != null) {
            action.a();
        }
    }
}
