/*
 * Drives hymn playback through ExoPlayerService. It turns a SongHolder request into the current
 * playlist, index and song, then loads the track or defers it. It also keeps the player fragment,
 * the playlist fragments, the media session and the notification in step. Requests come from
 * playNext, playPrevious or other callers into applyRequest, which passes position-0 requests to
 * startPlayback. startPlayback either prepares the track or defers it through scheduleLoad while
 * the service is starting, stopping or still loading. The static flags hold playback state that
 * every instance shares, and the three handlers carry the delayed work: the 250 ms progress tick,
 * the debounced load and the debounced stop.
 */
package app.player;

import app.tasks.ActionRunnable;
import app.playlist.PlayerCallback;
import app.playlist.PlaylistFragment;
import app.playlist.PlaylistFragment2;
import app.playlist.PlaylistSheetFragment;
import app.background.BackgroundTaskRunner;
import app.catalog.AppConstants;
import app.util.AppUtils;
import app.playlist2.Playlist;
import app.playlist2.ResourceRequest;
import app.playlist2.Song;
import app.playlist2.SongHolder;
import app.shuffle.ShuffleQueue;
import app.lookup.LookupResult;
import app.compat.PlatformCompat;
import app.foreground.ForegroundStarter;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.Iterator;
import java.util.List;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.broadcast.NotificationBroadcast;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.service.ExoPlayerService;

public final class PlaybackController {
    /**
     * Static, so every controller instance reads and writes the same flag; it is set on pause and
     * cleared when playback resumes, stops or a new track is prepared.
     */
    public static boolean paused = false;
    public PlayerFragment playerFragment;
    public Playlist playlist;
    /**
     * Shuffle order over playlist indices with a cursor (index); applyRequest rebuilds it only
     * when a different playlist arrives, so moving within one playlist keeps the shuffle history.
     */
    public ShuffleQueue playHistory;
    /**
     * Index of the current song in playlist, -1 before any request; playNext and playPrevious do
     * nothing while it is null.
     */
    public Integer currentIndex = -1;
    public static boolean serviceStarting = false;
    public static boolean serviceBound = false;
    public static boolean stopRequested = false;
    /**
     * Marks a prepared track that has not been started yet; togglePlayPause and resumePlayback
     * start it with play() or a seek instead of setPlayWhenReady.
     */
    public static boolean playPending = false;
    /**
     * Set when startPlayback begins preparing a track; while set, further start requests are
     * deferred through scheduleLoad, and stopPlayback clears it.
     */
    public static boolean loadingSong = false;
    public static Song currentSong;
    /**
     * True after playback is started from togglePlayPause or resumePlayback, false after a pause
     * or a stop.
     */
    public static boolean manualState = false;
    public final Handler mainHandler = new Handler();
    public final Handler loadHandler = new Handler();
    public final Handler delayHandler = new Handler();
    /**
     * At most one pending load and one pending stop exist; scheduleLoad and stopPlayback cancel
     * the old runnable before posting a new one.
     */
    public ActionRunnable delayedLoad;
    public ActionRunnable delayedStop;
    public final BackgroundTaskRunner progressUpdater;
    /**
     * Playback offset reported to the media session by updateNotification; this class only reads
     * it.
     */
    public long position;
    public long lastUpdate;
    public MediaSessionCompat mediaSession;
    public NotificationManager notificationManager;
    public static boolean switchPending = false;

    public PlaybackController() {
        progressUpdater = new app.background.BackgroundTaskRunner(this, 9);
    }

    /**
     * Makes the request's playlist, index and song current, then starts playback only when
     * position is 0; holders with any other position only update this state.
     */
    public final void applyRequest(SongHolder request) {
        // Start a new shuffle order when a different playlist arrives
        if (this.playlist == null || request.playlist != null && !this.playlist.equals(request.playlist)) {
            this.playHistory = new ShuffleQueue(request.playlist.songs.size(), request.index);
        }

        this.playlist = request.playlist;

        // Overwrites each song's duration field with its place in the list, so after every request
        // songs.get(i).duration equals i.
        for (int i = 0; i < this.playlist.songs.size(); i++) {
            this.playlist.songs.get(i).duration = i;
        }

        this.currentIndex = request.index;
        currentSong = request.song;
        if (request.position == 0) {
            this.startPlayback(request);
        }
    }

    /**
     * Clears the playing indicators in every attached PlaylistFragment and PlaylistFragment2; it
     * does nothing when the player fragment, its activity or the fragment manager is missing.
     */
    public final void notifyFragments() {
        if (this.playerFragment != null && playerFragment.getActivity() != null && playerFragment.getActivity().getSupportFragmentManager() != null) {
            List fragments = (List)playerFragment.getActivity().getSupportFragmentManager().getFragments();
            Iterator it = fragments.iterator();

            while(it.hasNext()) {
                Fragment fragment = (Fragment)it.next();
                if (fragment instanceof PlaylistFragment) {
                    ((PlaylistFragment)fragment).resetPlayingIndicators();
                }

                if (fragment instanceof PlaylistFragment2) {
                    ((PlaylistFragment2)fragment).resetHighlights();
                }
            }
        }

    }

    /**
     * Asks each PlaylistSheetFragment to redraw its list, behind the same guards as
     * notifyFragments.
     */
    public final void refreshOtherFragments() {
        if (this.playerFragment != null && playerFragment.getActivity() != null && playerFragment.getActivity().getSupportFragmentManager() != null) {
            List fragments = (List)playerFragment.getActivity().getSupportFragmentManager().getFragments();
            Iterator it = fragments.iterator();

            while(it.hasNext()) {
                Fragment fragment = (Fragment)it.next();
                if (fragment instanceof PlaylistSheetFragment) {
                    ((PlaylistSheetFragment)fragment).refreshList();
                }
            }
        }

    }

    /**
     * Channels exist only from API 26 (O), so earlier versions skip this; it runs lazily when
     * updateNotification or cancelNotification first obtains the NotificationManager.
     */
    public final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = PlatformCompat.createChannel();
            PlatformCompat.prepareChannel(channel);
            PlatformCompat.configureChannel(channel);
            this.notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Removing before posting keeps at most one progress tick queued, so repeated calls restart
     * the 250 ms wait instead of stacking ticks.
     */
    public final void scheduleProgressUpdate() {
        this.mainHandler.removeCallbacks(this.progressUpdater);
        this.mainHandler.postDelayed(this.progressUpdater, 250L);
    }

    /**
     * Chooses the next index from the repeat and shuffle settings and applies it as a position-0
     * request, which starts playback. With a true first argument, continuous play turned off in
     * preferences (default on) only refreshes the notification, and repeat ONE replays the same
     * index.
     */
    public final void playNext(Boolean... arguments) {
        if (arguments.length > 0 && Boolean.TRUE.equals(arguments[0]) && !MainActivity.appContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-PLAY-CONT", true)) {
            this.updateNotification();
        } else if (this.currentIndex != null) {
            String repeatMode = com.bumptech.glide.d_2.getRepeatMode(this.playerFragment.getActivity());
            Boolean shuffleON = com.bumptech.glide.d_2.getShuffle(this.playerFragment.getActivity());
            Integer nextIndex = this.currentIndex + 1;
            if (arguments.length > 0 && Boolean.TRUE.equals(arguments[0]) && "ONE".equals(repeatMode)) {
                nextIndex = this.currentIndex;
            } else if (shuffleON) {
                if ("ONE".equals(repeatMode)) {
                    this.playerFragment.setRepeatOn((MaterialButton)this.playerFragment.getView().findViewById(R.id.btnRepeat));
                }

                ShuffleQueue shuffleQueue = this.playHistory;
                int nextShuffleIndex = shuffleQueue.index + 1;
                Integer shuffleSize = shuffleQueue.size;
                // At the end of the shuffle order the size itself becomes an out-of-range index so
                // the end-of-list handling below runs; for example, size 5 with cursor 4 gives 5.
                // The cursor only advances when a real index is taken.
                if (nextShuffleIndex == shuffleSize) {
                    nextIndex = shuffleSize;
                } else {
                    nextIndex = shuffleQueue.order.get(shuffleQueue.index + 1);
                    shuffleQueue.index++;
                }
            }

            // Past the last song, OFF stops here with a toast (only while the activity is visible)
            // and a notification refresh. ON and ONE wrap to 0, or under shuffle to
            // pickIndex(false); for example, with 8 songs at index 7, next is 8 and wraps to 0.
            if (nextIndex >= this.playlist.songs.size()) {
                if ("OFF".equals(repeatMode)) {
                    if (AppUtils.isActivityVisible()) {
                        Toast.makeText(MainActivity.instance, "No hay más himnos en la lista", Toast.LENGTH_SHORT).show();
                    }

                    this.updateNotification();
                    return;
                }

                if ("ON".equals(repeatMode) || "ONE".equals(repeatMode)) {
                    nextIndex = 0;
                    if (shuffleON) {
                        nextIndex = this.playHistory.pickIndex(false);
                    }
                }
            }

            // The chosen song goes through applyRequest with position 0, so it becomes current and
            // startPlayback runs.
            Song songie = this.playlist.songs.get(nextIndex);
            SongHolder request = new SongHolder();
            request.position = 0;
            request.song = songie;
            request.playlist = this.playlist;
            request.index = nextIndex;
            this.applyRequest(request);
        }

    }

    /**
     * Works like playNext without the continuous-play and replay rules: it steps back one index,
     * or one step back in the shuffle order.
     */
    public final void playPrevious() {
        if (this.currentIndex != null) {
            String repeatMode = com.bumptech.glide.d_2.getRepeatMode(this.playerFragment.getActivity());
            Boolean shuffleON = com.bumptech.glide.d_2.getShuffle(this.playerFragment.getActivity());
            int prevIndex = this.currentIndex - 1;
            if (shuffleON) {
                if ("ONE".equals(repeatMode)) {
                    this.playerFragment.setRepeatOn((MaterialButton)this.playerFragment.getView().findViewById(R.id.btnRepeat));
                }

                ShuffleQueue shuffleQueue = this.playHistory;
                int shuffleIndex = shuffleQueue.index - 1;
                // When the cursor is already at the first shuffle entry, -1 forces the
                // start-of-list handling below and the cursor is left unchanged.
                if (shuffleIndex < 0) {
                    prevIndex = -1;
                } else {
                    prevIndex = shuffleQueue.order.get(shuffleIndex);
                    shuffleQueue.index = shuffleIndex;
                }
            }

            // Before the first song, OFF returns silently, with no toast or notification update.
            // ON and ONE wrap to the last index (8 songs give 7), or under shuffle to
            // pickIndex(true).
            if (prevIndex < 0) {
                if ("OFF".equals(repeatMode)) {
                    return;
                }

                if ("ON".equals(repeatMode) || "ONE".equals(repeatMode)) {
                    prevIndex = this.playlist.songs.size() - 1;
                    if (shuffleON) {
                        prevIndex = this.playHistory.pickIndex(true);
                    }
                }
            }

            Song songie = this.playlist.songs.get(prevIndex);
            SongHolder request = new SongHolder();
            request.position = 0;
            request.song = songie;
            request.playlist = this.playlist;
            request.index = prevIndex;
            this.applyRequest(request);
        }

    }

    /**
     * Switches between playing and paused in three cases: paused, a pending prepared track, or
     * playing. Every case ends with a notification refresh.
     */
    public final void togglePlayPause() {
        if (paused) {
            manualState = true;
            // A pending track is started from the large seek bar. A value of 0 seeks to the start;
            // any other value calls play(), including -1 when the view or slider is missing.
            if (playPending) {
                int progress = -1;
                if (this.playerFragment.getView() != null) {
                    Slider slider = (Slider)this.playerFragment.getView().findViewById(R.id.seekbar_large);
                    if (slider != null) {
                        progress = (int)slider.getValue();
                    }
                }

                if (progress == 0) {
                    ExoPlayerService.seekTo(0L);
                } else {
                    ExoPlayerService.play();
                }

                playPending = false;
                manualState = true;
            } else {
                // An ordinary pause is undone by setting playWhenReady on the service's player;
                // errors are only printed.
                ExoPlayer exoPlayer = ExoPlayerService.player;
                if (exoPlayer != null) {
                    try {
                        exoPlayer.setPlayWhenReady(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            this.playerFragment.showPauseButtons();
            paused = false;
            this.scheduleProgressUpdate();
        } else if (playPending) {
            int progress = -1;
            if (this.playerFragment.getView() != null) {
                Slider slider = (Slider)this.playerFragment.getView().findViewById(R.id.seekbar_large);
                if (slider != null) {
                    progress = (int)slider.getValue();
                }
            }

            if (progress == 0) {
                ExoPlayerService.seekTo(0L);
            } else {
                ExoPlayerService.play();
            }

            playPending = false;
            manualState = true;
            paused = false;
            this.playerFragment.showPauseButtons();
            this.scheduleProgressUpdate();
        } else {
            ExoPlayerService.pause();
            this.playerFragment.showPlayButtons();
            paused = true;
            manualState = false;
            this.mainHandler.removeCallbacks(this.progressUpdater);
        }

        this.updateNotification();
    }

    /**
     * Pauses only while something is actually playing (not paused and no pending track), otherwise
     * it does nothing; unlike togglePlayPause it tolerates a missing player fragment.
     */
    public final void pausePlayback() {
        if (!paused && !playPending) {
            ExoPlayerService.pause();
            if (this.playerFragment != null) {
                this.playerFragment.showPlayButtons();
            }

            paused = true;
            manualState = false;
            this.mainHandler.removeCallbacks(this.progressUpdater);
            this.updateNotification();
        }
    }

    /**
     * Resumes only from a paused or pending state; a pending track always starts with play(),
     * without the seek-bar check that togglePlayPause makes.
     */
    public final void resumePlayback() {
        if (paused || playPending) {
            manualState = true;
            if (playPending) {
                ExoPlayerService.play();
                playPending = false;
            } else {
                ExoPlayer exoPlayer = ExoPlayerService.player;
                if (exoPlayer != null) {
                    try {
                        exoPlayer.setPlayWhenReady(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            paused = false;
            if (this.playerFragment != null) {
                this.playerFragment.showPauseButtons();
            }

            this.scheduleProgressUpdate();
            this.updateNotification();
        }
    }

    /**
     * Resets the playing flags and the progress tick, then tears down. Without a bound service,
     * the player is hidden, the notification cancelled, the callback run and the playlist
     * highlights cleared at once.
     */
    public final void stopPlayback(PlayerCallback callback) {
        manualState = false;
        PlaybackController.paused = false;
        loadingSong = false;
        mainHandler.removeCallbacks(progressUpdater);
        if (!serviceBound) {
            playerFragment.hidePlayer();
            cancelNotification();
            if (callback != null) {
                callback.onDone();
            }
            notifyFragments();
        } else {
            // Only the first request installs the destroy callback and stops the service; while
            // stopRequested stays set, later calls skip this block.
            if (!stopRequested) {
                stopRequested = true;
                ExoPlayerService.destroyCallback = new SubscriptionStateTask(1);
                // paused was cleared at the top of this method, so this toggle runs on every first
                // stop request, unless a finished track waits to be started again.
                if (!paused && !playPending) {
                    togglePlayPause();
                }
                Intent intentx = new Intent(AppUtils.getActiveContext(), ExoPlayerService.class);
                MainActivity.instance.stopService(intentx);
            }
            // Every call replaces any pending delayed stop with a new one, posted 100 ms later,
            // that carries this call's callback; for example, two stops within 100 ms run the
            // delayed action once, with the second callback.
            if (delayedStop != null) {
                delayHandler.removeCallbacks(delayedStop);
                delayedStop = null;
            }
            delayedStop = new ActionRunnable(20, this, callback);
            delayHandler.postDelayed(delayedStop, 100L);
        }

    }

    /**
     * Prepares the request's song once the service is bound and idle, and otherwise defers or
     * drops it. The cases are checked in order: background on API 31 and up, a stop in progress,
     * an unbound service, a load already running, then ready.
     */
    public final void startPlayback(SongHolder request) {
        switchPending = false;
        // On API 31 and up, a request made while the service is unbound and no activity is visible
        // is dropped, not deferred.
        if (Build.VERSION.SDK_INT >= 31 && !serviceBound && !AppUtils.isActivityVisible()) return;
        // A stop in progress defers the request instead of loading now.
        if (stopRequested) {
            scheduleLoad(request);
        } else if (!serviceBound) {
            // The service is already starting, so the request is deferred rather than starting the
            // service twice.
            if (serviceStarting) {
                scheduleLoad(request);
                return;
            }
            // Still unbound on API 31 and up, the service starts only if the main activity is
            // resumed or the fullscreen activity is active; otherwise the request is dropped.
            if (Build.VERSION.SDK_INT >= 31 && !MainActivity.isResumed && (FullscreenActivity.instance == null || !FullscreenActivity.active)) return;
            serviceStarting = true;
            playerFragment.showFullPlayer();
            // The three service hooks are registered before the service is started, so they exist
            // by the time it can invoke them.
            ExoPlayerService.createAction = new PlayerAction(this, 0);
            ExoPlayerService.startAction = new PlayerAction(this, 1);
            ExoPlayerService.taskRemovedAction = new PlayerAction(this, 2);
            Intent intent = new Intent(AppUtils.getActiveContext(), ExoPlayerService.class);
            try {
                // From API 26 the service is started as a foreground service through
                // PlatformCompat. If starting throws, serviceStarting is cleared so a later
                // request can try again, and this request is dropped.
                if (Build.VERSION.SDK_INT >= 26) {
                    PlatformCompat.startForegroundService(MainActivity.appContext, intent);
                } else {
                    MainActivity.appContext.startService(intent);
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                serviceStarting = false;
                return;
            }
            // On success the request waits in scheduleLoad while the service comes up.
            scheduleLoad(request);
        } else if (loadingSong) {
            scheduleLoad(request);
        } else {
            // Setting loadingSong here makes requests that arrive during this load take the
            // deferral branch above.
            loadingSong = true;
            // A local copy of the hymn is preferred; notificationId is set to 0 for a local file
            // and to 1 for the streamed URL.
            LookupResult localResult = new ResourceRequest(request.song.type, request.song.version, request.song.number, false, false).findLocalFile(true);
            if (localResult.found) {
                ExoPlayerService.notificationId = 0;
                ExoPlayerService.prepare(localResult.path);
            } else {
                ExoPlayerService.notificationId = 1;
                ExoPlayerService.prepare(HymnCache.buildMediaUrl(request.song.type, request.song.version, request.song.number, 0, false));
            }
            paused = false;
            playPending = false;
            if (playerFragment != null && playerFragment.getActivity() != null) {
                playerFragment.updateTitles();
                Context app = AppUtils.getActiveContext();
                boolean highlight = app != null && app.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-FOLLOW-PLAYLIST", true);
                // Following the playlist needs the preference enabled (default on, off without a
                // context), the layout check passing, and the main activity resumed and started.
                // The caller's holder is then changed in place and posted to the UI thread with
                // position 1, which applyRequest does not start, and with no playlist or index.
                if (!MainActivity.instance.isDifferentLayout(R.id.detailsRootHymn) && highlight && MainActivity.isResumed && MainActivity.isStarted) {
                    request.position = 1;
                    request.playlist = null;
                    request.index = null;
                    Activity mainActivity = (MainActivity) playerFragment.getActivity();
                    mainActivity.runOnUiThread(new ActionRunnable(10, mainActivity, request));
                }
                // Each playlist fragment highlights the new current song, then the playlist sheets
                // are refreshed.
                if (playerFragment != null && playerFragment.getActivity() != null && playerFragment.getActivity().getSupportFragmentManager() != null) {
                    List fragments = playerFragment.getActivity().getSupportFragmentManager().getFragments();
                    for (Object fragmentObj : fragments) {
                        Fragment fragment = (Fragment) fragmentObj;
                        if (fragment instanceof PlaylistFragment) {
                            ((PlaylistFragment) fragment).updatePlayingHighlight();
                        }
                        if (fragment instanceof PlaylistFragment2) {
                            ((PlaylistFragment2) fragment).highlightCurrent();
                        }
                    }
                    refreshOtherFragments();
                }
                playerFragment.updateControls();
            }
        }
    }

    /**
     * Debounces loads: any earlier pending load is cancelled, so of several requests within 250 ms
     * only the last one runs.
     */
    public final void scheduleLoad(SongHolder request) {
        if (delayedLoad != null) {
            loadHandler.removeCallbacks(delayedLoad);
            delayedLoad = null;
        }
        delayedLoad = new ActionRunnable(19, this, request);
        loadHandler.postDelayed(delayedLoad, 250L);
    }

    /**
     * Publishes the current song to the media session and posts the foreground notification. Title
     * and artist are built first; nothing else happens unless the service instance and its media
     * session exist.
     */
    public final void updateNotification() {
        // Without a current song the title stays "Himno # " and the artist "Himno"; with song 12
        // the title becomes "Himno # 12 (" plus the edition name and ")".
        String title = "Himno # ";
        if (currentSong != null) {
            title += currentSong.number + " (" + AppConstants.editionNames.get(currentSong.version) + ")";
        }
        String artist = "Himno";
        if (currentSong != null) {
            artist = HymnCache.getPageText(AppUtils.getActiveContext(), currentSong.version, currentSong.number);
        }
        if (ExoPlayerService.instance == null) return;
        this.mediaSession = ExoPlayerService.mediaSession;
        // The manager and the channel are created lazily, on the first call made while the service
        // is running.
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager)AppUtils.getActiveContext().getSystemService("notification");
            this.createNotificationChannel();
        }
        if (this.mediaSession == null) return;
        Intent intent = new Intent(AppUtils.getActiveContext(), MainActivity.class);
        intent.setFlags(603979776);
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getActiveContext(), 0, intent, 201326592);
        MediaStyle actionStyle = new MediaStyle();
        actionStyle.setMediaSession(this.mediaSession.getSessionToken());
        // The compact view shows the first three actions added below: previous, play or pause, and
        // next.
        actionStyle.setShowActionsInCompactView(0, 1, 2);
        Bitmap icon = BitmapFactory.decodeResource(AppUtils.getActiveContext().getResources(), R.drawable.player_notification_large_icon);
        MediaSessionCompat session = this.mediaSession;
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString("android.media.metadata.TITLE", title);
        metadataBuilder.putString("android.media.metadata.ARTIST", artist);
        // Album art is only stored under a key declared as a bitmap; putBitmap checks the type.
        metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", icon);
        MediaMetadataCompat metadata = metadataBuilder.build();
        // The session converts the metadata to the framework object once and caches it on the
        // compat object.
        session.setMetadata(metadata);
        MediaSessionCompat sessionCompat = this.mediaSession;
        // The state code depends on whether the service reports playing. The position,
        // elapsedRealtime timestamp and speed 1 let the session extrapolate progress from the
        // moment of this call.
        int playState = ExoPlayerService.isPlaying() ? 3 : 2;
        long currentPos = this.position;
        long timestamp = SystemClock.elapsedRealtime();
        float speed = 1.0f;
        sessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(playState, currentPos, speed, timestamp)
                .setActions(567L)
                .build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppUtils.getActiveContext(), "mx.ejemplo.himnario.CHANNELID");
        builder.setLargeIcon(icon);
        builder.setSmallIcon(R.drawable.player_notification_icon);
        builder.setTicker(title);
        long now = System.currentTimeMillis();
        builder.setWhen(now);
        builder.setContentTitle(title);
        builder.setContentText(artist);
        builder.setContentIntent(pendingIntent);
        // The notification is ongoing only while playing, so a paused notification can be swiped
        // away.
        builder.setOngoing(ExoPlayerService.isPlaying());
        builder.setVisibility(1);
        builder.setStyle(actionStyle);
        // No sound: stream type -1 and sonification/notification audio attributes.
        builder.setSound(null);
        builder.setPriority(1);
        // The compact view indices depend on the order in which these actions are added. Each
        // button uses its own request code, so the broadcast PendingIntents stay distinct.
        addAction(builder, 16L, 0, "Anterior", R.drawable.player_action_previous);
        if (ExoPlayerService.isPlaying()) {
            addAction(builder, 2L, 1, "Pausar", R.drawable.player_action_pause);
        } else {
            addAction(builder, 4L, 2, "Tocar", R.drawable.ic_play);
        }
        addAction(builder, 32L, 3, "Siguiente", R.drawable.player_action_next);
        addAction(builder, 1L, 4, "Cerrar", R.drawable.ic_close);
        // From API 29 the service is promoted to the foreground through ForegroundStarter, earlier
        // directly. Both paths and the notify below use the same id, so each call replaces the
        // previous notification.
        if (Build.VERSION.SDK_INT >= 29) {
            ForegroundStarter.start(ExoPlayerService.instance, builder.build());
        } else {
            ExoPlayerService.instance.startForeground(2131820984, builder.build());
        }
        if (this.notificationManager != null) {
            this.notificationManager.notify(2131820984, builder.build());
        }
    }

    /**
     * Builds one notification button as a broadcast to NotificationBroadcast that carries a
     * media-button key event. The session action value picks the key code, and any value not
     * listed falls back to a default code.
     */
    public static void addAction(NotificationCompat.Builder builder, long action, int requestCode, String title, int iconResId) {
        Intent intent = new Intent(AppUtils.getActiveContext(), NotificationBroadcast.class);
        intent.setAction("android.intent.action.MEDIA_BUTTON");
        // Map the session action to the matching media key code
        int keyCode;
        if (action == 4L) {
            keyCode = 126;
        } else if (action == 2L) {
            keyCode = 127;
        } else if (action == 32L) {
            keyCode = 87;
        } else if (action == 16L) {
            keyCode = 88;
        } else if (action == 1L) {
            keyCode = 86;
        } else {
            keyCode = 85;
        }
        intent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(0, keyCode));
        // The request code keeps each button's PendingIntent separate, since intents that differ
        // only in extras would be merged. FLAG_UPDATE_CURRENT refreshes the extras, and
        // FLAG_IMMUTABLE meets the API 31 requirement to declare mutability.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppUtils.getActiveContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action action2 = new NotificationCompat.Action(iconResId, title, pendingIntent);
        builder.addAction(action2);
    }

    /**
     * Removes the player notification, taking the manager from the active context or, failing
     * that, from the running service.
     */
    public final void cancelNotification() {
        if (this.notificationManager == null) {
            Context app = AppUtils.getActiveContext();
            if (app == null) app = ExoPlayerService.instance;
            this.notificationManager = (NotificationManager)app.getSystemService("notification");
            this.createNotificationChannel();
        }
        if (this.notificationManager != null) {
            this.notificationManager.cancel(2131820984);
        }
    }
}
