/*
 * Drives hymn playback for the player screen by tying together a shared ExoPlayerService, the
 * PlayerFragment UI, a playlist position with shuffle support, and a media-style notification.
 * Requests come in through executeAction, which records the playlist, position and song and, for
 * type 0 actions, calls play. If the service is missing, play starts it and re-queues itself every
 * 250 ms until the created callback fires; it then finds a local file or falls back to a remote
 * path and asks the service to prepare it. Listeners registered in setPlayerFragment move the
 * state forward: prepared starts playback, ready starts a 250 ms progress loop, completed marks a
 * soft stop and calls next, and an error stops everything. setPlayerFragment has to run before any
 * playback call, because many paths use playerFragment without a null check.
 */
package mx.cynetia.himnario.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.media.app.NotificationCompat.MediaStyle;

import callback.StopCallback;

import channel.ChannelOptions;

import compat.ForegroundStarter;

import com.bumptech.glide.d_2;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.broadcast.NotificationBroadcast;
import mx.cynetia.himnario.fragment.PlayerFragment;
import mx.cynetia.himnario.fragment.PlayerQueueFragment;
import mx.cynetia.himnario.fragment.PlaylistFragment;
import mx.cynetia.himnario.fragment.PlaylistSongFragment;
import mx.cynetia.himnario.listener.GenericListener;
import mx.cynetia.himnario.service.ExoPlayerService;
import mx.cynetia.himnario.util.Constants;
import mx.cynetia.himnario.util.MessageUtil;
import mx.cynetia.himnario.util.Utils;
import mx.cynetia.himnario.vo.Action;
import mx.cynetia.himnario.vo.FileSearch;
import mx.cynetia.himnario.vo.FileSearch.FileSearchResult;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;

import notification.ChannelFactory;

import player.ChannelSetup;

public final class PlayerHelper {

    /**
     * Set while audio is meant to be running; updateProgressText refreshes the UI only while this
     * is true.
     */
    public static boolean playing = false;
    /**
     * Set by pause and pausePlayback; cleared by the resume paths, stop and the completed/closed
     * listeners.
     */
    public static boolean paused = false;
    /**
     * Set just before play sends a prepare request and cleared by the prepared listener; while it
     * is set, further play calls are deferred through playAsync.
     */
    public static boolean preparing = false;
    /**
     * Set when a track completes, so resuming starts the track again (play or seek) instead of
     * calling resume.
     */
    public static boolean softStopped = false;
    /**
     * True from the start request until onServiceStarted; keeps later play retries from starting a
     * second service.
     */
    public static boolean serviceCreating = false;
    public static boolean serviceCreated = false;
    /**
     * Set by stop while the service shuts down; play only re-queues itself until onServiceStopped
     * clears it.
     */
    public static boolean serviceStopping = false;
    /**
     * Set by the error listener so that the completed listener does not auto-advance; cleared on
     * every play.
     */
    public static boolean inErrorState = false;

    PlayerFragment playerFragment;
    /**
     * Re-read from ExoPlayerService.mediaSession on every showNotification call.
     */
    public        MediaSessionCompat mediaSessionCompat;
    /**
     * Obtained lazily by showNotification or cancelNotification, which also register the channel
     * on first use.
     */
    NotificationManager mNM;

    /**
     * Static, so getShowContentAction can read it without an instance.
     */
    private static Song currentSong;

    /**
     * Progress, buffer and duration in the units ExoPlayerService reports, also used directly as
     * seek bar progress.
     */
    long currentProgress = 0;
    long currentBuffer = 0;
    long currentMax = 0;

    /**
     * Drives updateProgressText; initTimer and the pause/complete paths add and remove its
     * callbacks.
     */
    final Handler playerTimer = new Handler();
    /**
     * Runs delayed play retries from playAsync.
     */
    private final Handler playTimer = new Handler();
    /**
     * Runs the delayed task posted by stop.
     */
    private final Handler stopTimer = new Handler();

    /**
     * The single pending retry; playAsync replaces it, so only the latest action is queued.
     */
    private Runnable playAsyncProcess;
    /**
     * Pending delayed task posted by stop; replaced on each stop call, so only the latest is
     * queued.
     */
    private com.facebook.appevents.g stopAsyncProcess;

    private ShuffleHelper shuffleHelper;

    private Playlist currentPlaylist;
    /**
     * Starts at -1 and is set to null by clearCurrentFlags; next and previous return early while
     * it is null.
     */
    private Integer currentPosition = -1;


    /**
     * Registered by play as the service's created listener; setting serviceCreated lets the next
     * queued play retry reach the prepare branch.
     */
    private void onServiceCreated() {
        serviceCreated = true;
        showNotification();
    }

    /**
     * Registered as the start-command listener; ends the creation window so no new start request
     * is made.
     */
    private void onServiceStarted() {
        serviceCreating = false;
        showNotification();
    }

    /**
     * Registered as the task-removed listener; resets all service flags so a later play starts a
     * fresh service, then clears highlights, the notification and the player.
     */
    private void onServiceStopped() {
        serviceCreated =  false;
        serviceCreating = false;
        serviceStopping = false;
        clearItemsPlaying();
        cancelNotification();
        playerFragment.closePlayer();
    }

    public static Song getCurrentSong() {
        return currentSong;
    }

    /**
     * Type 1 is a content-only action: executeAction stores it but plays only type 0 actions.
     */
    public static Action getShowContentAction(View source) {
        Action action = new Action();
        action.setSong(getCurrentSong());
        action.setActionType(1);
        action.setSource(source);
        return action;
    }

    /**
     * Three branches: defer while stopping, start the service and defer while it is absent, or
     * prepare the song once it exists; deferrals re-enter play through playAsync 250 ms later.
     */
    private void play(Action action) {
        // Clear error state on every play/resume action
        inErrorState = false;

        // On Android API >= 31, cannot startForegroundService when app is not running
        if (Build.VERSION.SDK_INT >= 31) {
            // On API 31+ a request made with no service and no running activity is dropped and not
            // retried.
            if (!serviceCreated && !Utils.isActivityRunning()) {
                Log.w("PlayerHelper", "Cannot play: app not running and service not created");
                return;
            }
        }

        // While a stop is in progress the service is left alone and the action is retried later.
        if (serviceStopping) {
            playAsync(action);
        } else if (!serviceCreated) {
            // Only the first call in a creation window starts the service; later retries fall
            // through to playAsync.
            if (!serviceCreating) {
                // Additional check for Android 12+ for foreground service restriction
                if (Build.VERSION.SDK_INT >= 31) {
                    // Only allow starting foreground service if app is in foreground or activity exists
                    if (!MainActivity.isInForeground() && (FullscreenActivity.activity == null || !FullscreenActivity.active)) {
                        Log.w("PlayerHelper", "Cannot start foreground service: no activity in foreground");
                        return;
                    }
                }
                
                // Flag set before the start request so that queued retries do not start again; the
                // catch block resets it so a later play can retry.
                serviceCreating = true;
                playerFragment.expandPlayer();
                // Create service
                ExoPlayerService.setListenerCreated(this::onServiceCreated);
                ExoPlayerService.setListenerStartCommand(this::onServiceStarted);
                ExoPlayerService.setListenerTaskRemoved(this::onServiceStopped);

                // Start new std/foreground service
                Intent intent = new Intent(Utils.getContext(), ExoPlayerService.class);
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        MainActivity.applicationContext.startForegroundService(intent);
                    } else {
                        MainActivity.applicationContext.startService(intent);
                    }
                } catch (Exception e) {
                    Log.e("PlayerHelper", "Failed to start foreground service: " + e.getMessage());
                    e.printStackTrace();
                    serviceCreating = false;
                    return;
                }
            }

            // Re-queues this action; it loops every 250 ms until onServiceCreated sets
            // serviceCreated.
            playAsync(action);
        } else {
            // A prepare is already pending, so this action waits; because playAsync replaces the
            // pending retry, the most recent action is the one that eventually plays.
            if (preparing) {
                playAsync(action);
            } else {
                // Set before prepare so that calls arriving in the meantime are deferred instead
                // of preparing twice.
                preparing = true;
                // A local file is tried first; type 0 marks it as local (the prepared listener
                // then shows it fully buffered), and type 1 marks the remote path.
                FileSearchResult fileSearchResult = new FileSearch(action.getSong().getType(), action.getSong().getVersion(), action.getSong().getNumber(), false, false).execute(true);
                if (fileSearchResult.isFound()) {
                    ExoPlayerService.setType(0);
                    ExoPlayerService.prepare(fileSearchResult.getPath());
                } else {
                    ExoPlayerService.setType(1);
                    ExoPlayerService.prepare(HymnHelper.getRemoteHymnPath(action.getSong().getType(), action.getSong().getVersion(), action.getSong().getNumber(), 0, false));
                }

                // Clearing softStopped here means a later pause() pauses this track instead of
                // treating it as a finished one.
                paused = false;
                softStopped = false;

                if (playerFragment != null && playerFragment.getActivity() != null) {
                    playerFragment.updateSongName();
                    Context ctx = Utils.getContext();
                    // Following the playlist defaults to true when the preference is missing and
                    // is off when there is no context.
                    boolean autoSwitchContent = ctx == null ? false : ctx.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-FOLLOW-PLAYLIST", true);
                    // Content is switched only when the main activity is visible, active and not
                    // mid fragment change; the action is turned into a content-only type 1 with
                    // playlist and position cleared before showContent gets it.
                    if (!MainActivity.activity.isFragmentChanging(R.id.nav_common_content) && autoSwitchContent && MainActivity.isInForeground() && MainActivity.active) {
                        action.setActionType(1);
                        action.setPlaylist(null);
                        action.setPosition(null);
                        playerFragment.showContent(action);
                    }
                    // QUICKFIX: Highlight playing list item from PlaylistFragment and PlaylistSongFragment
                    if (playerFragment != null && playerFragment.getActivity() != null &&
                            playerFragment.getActivity().getSupportFragmentManager() != null) {
                        // Every attached playlist fragment is asked to highlight the playing item;
                        // the queue list is then reloaded.
                        for (Fragment f : playerFragment.getActivity().getSupportFragmentManager().getFragments()) {
                            if (f instanceof PlaylistFragment) {
                                ((PlaylistFragment) f).highlightItemPlaying();
                            }
                            if (f instanceof PlaylistSongFragment) {
                                ((PlaylistSongFragment) f).highlightItemPlaying();
                            }
                        }
                        reloadQueueList();
                    }
                    playerFragment.readConfig();
                }
            }
        }
    }

    /**
     * Does nothing until the service and its media session exist. For song 12 the title is "Himno
     * # 12 (" plus the hymnal name for its version plus ")", and the text is the hymn's title.
     */
    void showNotification() {
        String title = currentSong != null ? "Himno # " + currentSong.getNumber() + " (" + Constants.hymnalNames.get(currentSong.getVersion()) + ")" : "Himno # ";
        String text = currentSong != null ? HymnHelper.getHymnTitle(Utils.getContext(), currentSong.getVersion(), currentSong.getNumber()) : "Himno";

        if(ExoPlayerService.service != null) {

            mediaSessionCompat = ExoPlayerService.mediaSession;
            
            // First use fetches the NotificationManager and registers the channel before anything
            // is posted.
            if (mNM == null) {
                mNM = (NotificationManager) Utils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                createNotificationChannel();
            }
            if(mediaSessionCompat != null) {
                Intent intent = new Intent(Utils.getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getContext(), 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                MediaStyle mediaStyle = new MediaStyle();
                mediaStyle.setMediaSession(mediaSessionCompat.getSessionToken());
                // The compact view shows the first three actions added below: previous,
                // play-or-pause, next.
                mediaStyle.setShowActionsInCompactView(0,1,2);

                Bitmap bmp = BitmapFactory.decodeResource(Utils.getContext().getResources(), 2131165446);

                mediaSessionCompat.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, text)
                        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bmp)
                        .build());

                // The state records currentProgress at normal speed, stamped with elapsedRealtime,
                // and advertises previous, play, pause, toggle, next and stop.
                mediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(ExoPlayerService.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, currentProgress, 1.0f, SystemClock.elapsedRealtime())
                        .setActions(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_STOP)
                        .build());

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Utils.getContext(), "mx.cynetia.himnario.CHANNELID");
                mBuilder.setLargeIcon(bmp);
                mBuilder.setSmallIcon(R.drawable.ic_notification_small);
                mBuilder.setTicker(title);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(text);
                mBuilder.setContentIntent(pendingIntent);
                // Ongoing only while playing.
                mBuilder.setOngoing(ExoPlayerService.isPlaying());
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                mBuilder.setStyle(mediaStyle);
                mBuilder.setSound(null);
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                
                // Each button uses its own request code (0 to 4) because the broadcast intents
                // differ only in extras, which PendingIntent matching ignores; with
                // FLAG_UPDATE_CURRENT a shared code would overwrite the other buttons.
                addActionCompat(mBuilder, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, 0, "Anterior", R.drawable.ic_action_media_skip_prev);
                if (ExoPlayerService.isPlaying()) {
                    addActionCompat(mBuilder, PlaybackStateCompat.ACTION_PAUSE, 1, "Pausar", R.drawable.ic_action_media_pause);
                } else {
                    addActionCompat(mBuilder, PlaybackStateCompat.ACTION_PLAY, 2, "Tocar", R.drawable.ic_action_media_play);
                }
                addActionCompat(mBuilder, PlaybackStateCompat.ACTION_SKIP_TO_NEXT, 3, "Siguiente", R.drawable.ic_action_media_skip_next);
                addActionCompat(mBuilder, PlaybackStateCompat.ACTION_STOP, 4, "Cerrar", R.drawable.ic_action_close);

                // Notification ID cannot be 0.
                final int NOTIFICATION_ID = R.string.app_name;
                // On API 29+ the foreground start goes through ForegroundStarter, and on earlier
                // versions startForeground is called with the fixed ID.
                if (Build.VERSION.SDK_INT >= 29) {
                    ForegroundStarter.start(ExoPlayerService.service, mBuilder.build());
                } else {
                    ExoPlayerService.service.startForeground(NOTIFICATION_ID, mBuilder.build());
                }

                // The same ID is also posted through the manager; cancelNotification and the
                // closed listener cancel this ID.
                if (mNM != null) {
                    mNM.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }
        }

    }

    /**
     * Turns a playback action into a media-button broadcast to NotificationBroadcast carrying a
     * key-down KeyEvent; for example ACTION_STOP maps to KEYCODE_MEDIA_STOP, and an unmatched
     * action falls back to KEYCODE_MEDIA_PLAY_PAUSE.
     */
    private static void addActionCompat(NotificationCompat.Builder mBuilder, long action, int requestCode, String title, int icon) {
        Intent broadcast = new Intent(Utils.getContext(), NotificationBroadcast.class);
        broadcast.setAction(Intent.ACTION_MEDIA_BUTTON); // Set the intent action
        int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        if (action == PlaybackStateCompat.ACTION_PLAY) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
        } else if (action == PlaybackStateCompat.ACTION_PAUSE) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
        } else if (action == PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        } else if (action == PlaybackStateCompat.ACTION_SKIP_TO_NEXT) {
            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
        } else if (action == PlaybackStateCompat.ACTION_STOP) {
            keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
        }
        broadcast.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Immutable, since the receiver only reads the extras placed here.
        final int PLAYBACK_PAUSE_FLAG = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pending = PendingIntent.getBroadcast(Utils.getContext(), requestCode, broadcast, PLAYBACK_PAUSE_FLAG);
        NotificationCompat.Action playAction = new NotificationCompat.Action(icon, title, pending);
        mBuilder.addAction(playAction);
    }

    /**
     * Requires mNM to be set; both callers assign it first. The channel is configured by
     * ChannelSetup and ChannelOptions before registration.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelFactory.create();
            ChannelSetup.configure(channel);
            ChannelOptions.apply(channel);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            mNM.createNotificationChannel(channel);
        }
    }

    /**
     * Uses the service as context when Utils.getContext returns null.
     */
    public final void cancelNotification() {
            if (mNM == null) {
                mNM = (NotificationManager) (Utils.getContext() == null ? ExoPlayerService.service : Utils.getContext()).getSystemService(Context.NOTIFICATION_SERVICE);
                createNotificationChannel();
            }
            if (mNM != null) {
                // Notification ID cannot be 0.
                final int NOTIFICATION_ID = R.string.app_name;
                mNM.cancel(NOTIFICATION_ID);
            }
    }

    /**
     * After this, next and previous return early because currentPosition is null.
     */
    public final void clearCurrentFlags() {
        currentPlaylist = null;
        currentPosition = null;
        currentSong = null;
    }

    /**
     * Every attached playlist fragment drops its playing highlight.
     */
    public final void clearItemsPlaying() {
        // QUICKFIX: Clear playing list item from PlaylistFragment and PlaylistSongFragment
        if (playerFragment != null && playerFragment.getActivity() != null &&
                playerFragment.getActivity().getSupportFragmentManager() != null) {
            for (Fragment f : playerFragment.getActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof PlaylistFragment) {
                    ((PlaylistFragment) f).clearItemPlaying();
                }
                if (f instanceof PlaylistSongFragment) {
                    ((PlaylistSongFragment) f).clearItemPlaying();
                }
            }
        }
    }

    /**
     * A new ShuffleHelper is built when there is no current playlist or a different non-null one
     * arrives; the same playlist keeps its shuffle order. For a 5-song playlist at position 2 this
     * builds ShuffleHelper(5, 2).
     */
    public final void executeAction(Action action) {
        if (currentPlaylist == null || (action.getPlaylist() != null && !currentPlaylist.equals(action.getPlaylist()))) {
            shuffleHelper = new ShuffleHelper(action.getPlaylist().getSongs().size(), action.getPosition());
        }
        currentPlaylist = action.getPlaylist();
        // Songs are renumbered 0..n-1 on every call, so each song's position matches its list
        // index.
        for(int i = 0; i < currentPlaylist.getSongs().size(); i++) {
            currentPlaylist.getSongs().get(i).setPosition(i);
        }
        currentPosition = action.getPosition();
        currentSong = action.getSong();

        // Only type 0 plays; other types just update the current playlist, position and song.
        if (action.getActionType() == 0) {
            play(action);
        }
    }

    public final Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public final int getCurrentPosition() {
        return currentPosition;
    }

    public final ShuffleHelper getShuffleHelper() {
        return shuffleHelper;
    }

    /**
     * Removing before posting keeps at most one pending tick; the first update comes 250 ms later.
     */
    public final void initTimer() {
        playerTimer.removeCallbacks(updateProgressText);
        playerTimer.postDelayed(updateProgressText, 250);
    }

    /**
     * Passing true means the call comes from track completion, which applies autoplay and
     * repeat-one handling.
     */
    public final void next(Boolean... fromEndTrack) {

        // Abort skip to next when autoplay is disabled and called from EndTrack
        if(fromEndTrack.length > 0 && Boolean.TRUE.equals(fromEndTrack[0])
                && !MainActivity.applicationContext.getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-PLAY-CONT", true)) {
            showNotification();
            return;
        }

        if (currentPosition == null) return;
        // The repeat mode is compared against "OFF", "ON" and "ONE" below.
        String repeat = d_2.getRepeatMode(playerFragment.getActivity());
        Boolean shuffle = d_2.getShuffle(playerFragment.getActivity());
        // The default is the next index; completion under repeat ONE replays the same index, and
        // shuffle takes shuffleHelper.next (after calling setRepeatOn on the rpt view when repeat
        // is ONE).
        Integer position = currentPosition + 1;
        if(fromEndTrack.length > 0 && Boolean.TRUE.equals(fromEndTrack[0]) && "ONE".equals(repeat)) {
            position = currentPosition;
        }else if (shuffle) {
            if("ONE".equals(repeat)) {
                playerFragment.setRepeatOn(playerFragment.getView().findViewById(R.id.rpt));
            }
            position = shuffleHelper.next();
        }
        // Past the end, OFF shows a toast and stops; ON or ONE wraps to 0 or to restart(false)
        // under shuffle. With 5 songs at position 4 under ON, 5 becomes 0.
        if(position >= currentPlaylist.getSongs().size()) {
            if("OFF".equals(repeat)) {
                if(Utils.isActivityRunning())
                    Toast.makeText(MainActivity.activity, "No hay m\u00e1s himnos en la lista", Toast.LENGTH_SHORT).show();
                return;
            } else if("ON".equals(repeat) || "ONE".equals(repeat)) {
                if(shuffle) {
                    position = shuffleHelper.restart(false);
                } else {
                    position = 0;
                }
            }
        }
        // A type 0 action goes through executeAction, so the chosen song plays and becomes
        // current.
        Song song = currentPlaylist.getSongs().get(position);
        Action action = new Action();
        action.setActionType(0);
        action.setSong(song);
        action.setPlaylist(currentPlaylist);
        action.setPosition(position);
        executeAction(action);
    }

    /**
     * Toggles playback: resume when paused, restart when soft-stopped, pause otherwise.
     */
    public final void pause() {
        if (paused) {
            playing = true;

            // Check soft stopped to change normal resume action
            if (softStopped) {
                // After a finished track, a seek bar at 0 restarts with seek(0), and any other
                // value (or -1 when the view or bar is missing) calls play().
                int oldpos = -1;
                if(playerFragment.getView() != null) {
                    SeekBar seekBar = playerFragment.getView().findViewById(R.id.play_seek_bar);
                    if(seekBar != null) oldpos = seekBar.getProgress();
                }
                if(oldpos == 0) {
                    ExoPlayerService.seek(0);
                } else {
                    ExoPlayerService.play();
                }
                softStopped = false;
                playing = true;
            } else {
                // A normal pause continues from where it stopped.
                ExoPlayerService.resume();
            }
            playerFragment.changePlayButtonToPause();
            paused = false;

            initTimer();
        }else if(softStopped) {
            int oldpos = -1;
            if(playerFragment.getView() != null) {
                SeekBar seekBar = playerFragment.getView().findViewById(R.id.play_seek_bar);
                if(seekBar != null) oldpos = seekBar.getProgress();
            }
            if(oldpos == 0) {
                ExoPlayerService.seek(0);
            } else {
                ExoPlayerService.play();
            }
            softStopped = false;
            playing = true;
            paused = false;
            playerFragment.changePlayButtonToPause();

            initTimer();
        } else {
            // Pausing also stops the progress loop so the UI stops polling the service.
            ExoPlayerService.pause();
            playerFragment.changePlayButtonToPlay();
            paused = true;
            playing = false;

            playerTimer.removeCallbacks(updateProgressText);
        }

        // The notification is refreshed in all three cases so its play/pause button matches.
        showNotification();
    }

    /**
     * Unlike pause, this never resumes; it returns when already paused or soft-stopped.
     */
    public final void pausePlayback() {
        if (paused || softStopped) {
            return;
        }

        ExoPlayerService.pause();
        if(playerFragment != null)
            playerFragment.changePlayButtonToPlay();
        paused = true;
        playing = false;
        playerTimer.removeCallbacks(updateProgressText);
        showNotification();
    }

    /**
     * Any pending retry is dropped, so only the latest action runs, 250 ms later on the looper of
     * the thread that created this helper.
     */
    public final void playAsync(Action action) {
        if (playAsyncProcess != null) {
            playTimer.removeCallbacks(playAsyncProcess);
            playAsyncProcess = null;
        }

        playAsyncProcess = () -> play(action);
        playTimer.postDelayed(playAsyncProcess, 250);
    }

    /**
     * Same as next, without the completion cases: shuffle uses shuffleHelper.previous, and below 0
     * OFF returns silently while ON or ONE wraps. With 5 songs at position 0 under ON, it becomes
     * 4.
     */
    public final void previous() {
        if (currentPosition == null) return;
        String repeat = d_2.getRepeatMode(playerFragment.getActivity());
        Boolean shuffle = d_2.getShuffle(playerFragment.getActivity());
        Integer position = currentPosition - 1;
        if (shuffle) {
            if("ONE".equals(repeat)) {
                playerFragment.setRepeatOn(playerFragment.getView().findViewById(R.id.rpt));
            }
            position = shuffleHelper.previous();
        }
        if(position < 0) {
            if("OFF".equals(repeat)) {
                return;
            } else if("ON".equals(repeat) || "ONE".equals(repeat)) {
                if(shuffle) {
                    position = shuffleHelper.restart(true);
                } else {
                    position = currentPlaylist.getSongs().size() - 1;
                }
            }
        }
        Song song = currentPlaylist.getSongs().get(position);
        Action action = new Action();
        action.setActionType(0);
        action.setSong(song);
        action.setPlaylist(currentPlaylist);
        action.setPosition(position);
        executeAction(action);
    }

    /**
     * Every attached PlayerQueueFragment reloads its data.
     */
    public final void reloadQueueList() {
        if (playerFragment != null && playerFragment.getActivity() != null &&
                playerFragment.getActivity().getSupportFragmentManager() != null) {
            for (Fragment f : playerFragment.getActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof PlayerQueueFragment) {
                    ((PlayerQueueFragment) f).loadData();
                }
            }
        }
    }

    /**
     * Rebuilds the shuffle order from the current size and position; skipped when any of them is
     * missing.
     */
    public final void resetShuffle() {
        if(currentPlaylist != null && currentPlaylist.getSongs() != null && currentPosition != null) {
            shuffleHelper = new ShuffleHelper(currentPlaylist.getSongs().size(), currentPosition);
        }
    }

    /**
     * 0 expands, 1 minimizes (but expands in landscape), 2 closes; other values only sync the play
     * button.
     */
    public final void restorePlayerStatus(Integer status) {
        switch(status) {
            case 0:
                    playerFragment.expandPlayer();
                break;
            case 1:
                    playerFragment.minimizePlayer();
                    if (playerFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        playerFragment.expandPlayer();
                    }
                break;
            case 2:
                playerFragment.closePlayer();
                break;
        }

        if (playing) {
            playerFragment.changePlayButtonToPause();
        }
    }

    /**
     * Does nothing unless paused or soft-stopped; a soft-stopped track is restarted with play(),
     * without the seek bar check in pause.
     */
    public final void resumePlayback() {
        if (!paused && !softStopped) {
            return;
        }
        playing = true;

        if (softStopped) {
            ExoPlayerService.play();
            softStopped = false;
        } else {
            ExoPlayerService.resume();
        }

        paused = false;

        if(playerFragment != null)
            playerFragment.changePlayButtonToPause();

        initTimer();
        showNotification();
    }

    /**
     * Stores the fragment and registers all service listeners plus the seek bar handlers. The
     * fragment must be attached to an activity containing play_seek_bar, or wiring the seek bar
     * fails.
     */
    public final void setPlayerFragment(PlayerFragment fragment) {
        playerFragment = fragment;
        ExoPlayerService.setListenerPrepared(new GenericListener() {
            @Override
            public final void execute() {
                // Acts only while a prepare is pending, so prepared events without one are
                // ignored.
                if (preparing) {
                    preparing = false;

                    currentProgress = 0L;
                    currentBuffer = 0L;

                    playing = true;

                    playerFragment.showLoading();

                    ExoPlayerService.play();

                    // Show notification
                    showNotification();

                    // Duration is read after play(); a local file shows its buffer as full. For a
                    // local track of 180000, the UI gets 0, 180000, 180000.
                    currentMax = ExoPlayerService.getDuration();
                    // Check local file to force 100% loading
                    if(ExoPlayerService.getType() == 0) {
                        currentBuffer = currentMax;
                    }
                    playerFragment.updateProgressTime(currentProgress, currentBuffer, currentMax);
                }
            }
        });
        ExoPlayerService.setListenerReady(new GenericListener() {
            @Override
            public final void execute() {
                // Successfully playing
                playerFragment.changePlayButtonToPause();
                // Show notification
                showNotification();

                // Start update timer
                initTimer();
            }
        });

        ExoPlayerService.setListenerBuffering(new GenericListener() {
            @Override
            public final void execute() {
                playerFragment.showLoading();
            }
        });

        // Completion halts polling, zeros the bars and sets softStopped so the next resume
        // restarts the track; next(true) then decides whether to advance.
        ExoPlayerService.setListenerCompleted(new GenericListener() {
            @Override
            public final void execute() {
                // Clear timer
                playerTimer.removeCallbacks(updateProgressText);

                playerFragment.changePlayButtonToPlay();
                if(playerFragment.getActivity() != null) {
                    ProgressBar seekBar = playerFragment.getActivity().findViewById(R.id.play_seek_bar);
                    ProgressBar seekBarFull = playerFragment.getActivity().findViewById(R.id.play_seek_bar_full);
                    seekBar.setProgress(0);
                    if(seekBarFull != null) {
                        seekBarFull.setProgress(0);
                    }
                }

                paused = false;
                playing = false;
                softStopped = true;
                
                // Reset progress and update UI
                playerFragment.updateProgressTime(0L, 0L, 0L);
                
                // Skip auto-advance when in error state
                if (!inErrorState) {
                    next(true);
                }
            }
        });

        // Resets the flags and cancels the notification; stop swaps this listener for a no-op
        // while it shuts the service down itself.
        ExoPlayerService.setListenerClosed(new GenericListener() {
            @Override
            public final void execute() {
                playing = false;
                paused = false;
                preparing = false;

                // Clear timer
                playerTimer.removeCallbacks(updateProgressText);

                playerFragment.closePlayer();
                // Cleared so the next play starts the service again.
                serviceCreated =  false;
                clearItemsPlaying();
                if (mNM != null) {
                    // Notification ID cannot be 0.
                    final int NOTIFICATION_ID = R.string.app_name;
                    mNM.cancel(NOTIFICATION_ID);
                }
            }
        });

        // Init seekbar handler
        SeekBar seekBar = playerFragment.getActivity().findViewById(R.id.play_seek_bar);
        SeekBar seekBarFull = playerFragment.getActivity().findViewById(R.id.play_seek_bar_full);
        // Shared by both seek bars. Drags update currentProgress and the labels while polling is
        // halted by onStartTrackingTouch; on release the service seeks, and polling resumes only
        // if it is playing.
        SeekBar.OnSeekBarChangeListener listener =  new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    if(seekBar != null)
                        seekBar.setProgress(progress);
                    currentProgress = (long) progress;
                    if (playerFragment != null) {
                        playerFragment.updateProgressTime(currentProgress, currentBuffer, currentMax);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playerTimer.removeCallbacks(updateProgressText);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Normal seek
                if (ExoPlayerService.isPlaying()) {
                    ExoPlayerService.seek(seekBar.getProgress());
                    initTimer();
                }else {  // Seek while not playing
                    ExoPlayerService.seek(seekBar.getProgress());
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(listener);
        if(seekBarFull != null) {
            seekBarFull.setOnSeekBarChangeListener(listener);
        }
        // Errors set inErrorState so the completed listener does not advance, stop the service and
        // show a dialog. Several messages are joined with a trailing separator ("A", "B" gives "A
        // | B | "), and the logged text is cut to 100 characters.
        ExoPlayerService.setListenerError(messages -> {
            // Mark that we're in error state to prevent auto-advance
            inErrorState = true;
            
            StringBuilder builder = new StringBuilder();
            if (messages.length == 1) {
                builder.append(messages[0]);
            } else {
                for (String text : messages) {
                    builder.append(text).append(" | ");
                }
            }

            stop(null);
            
            String errorMessage = "Error";
            String bodyMessage = "Ocurri\u00f3 un error al intentar reproducir el himno.\nPrueba descargarlo primero e intenta de nuevo.";
            MessageUtil.message(playerFragment.getActivity(), errorMessage, bodyMessage);
            
            String message = builder.toString();
            Bundle bundle = new Bundle();
            bundle.putString("error", message != null && message.length() > 100 ? message.substring(0, 100) : message);
            Utils.logEvent(bundle, "player_helper");
        });
    }

    /**
     * Clears the playback flags and the progress loop. With a live service, the first call marks
     * it stopping, pauses it and stops it, then schedules the delayed task; without one, the UI is
     * cleaned up at once and the callback runs synchronously.
     */
    public final void stop(final StopCallback callback) {
        playing = false;
        paused = false;
        preparing = false;
        // Definir evento de detencion de servicio
        playerTimer.removeCallbacks(updateProgressText);
        if (serviceCreated) {
            if (!serviceStopping) {
                serviceStopping = true;

                // The no-op means the closed handler from setPlayerFragment does not run during
                // this shutdown.
                ExoPlayerService.setListenerClosed(() -> { });

                // paused was cleared just above, so pause() runs here unless the track has
                // finished, and also refreshes the notification.
                if (!paused && !softStopped) {
                    pause();
                }
                Intent intent = new Intent(Utils.getContext(), ExoPlayerService.class);
                MainActivity.activity.stopService(intent);
            }

            if (stopAsyncProcess != null) {
                stopTimer.removeCallbacks(stopAsyncProcess);
                stopAsyncProcess = null;
            }

            // Gets this helper and the callback and runs 100 ms later on stopTimer.
            stopAsyncProcess = new com.facebook.appevents.g(1, this, callback);
            stopTimer.postDelayed(stopAsyncProcess, 100);
        } else {
            playerFragment.closePlayer();
            cancelNotification();
            if (callback != null) {
                callback.execute();
            }
            clearItemsPlaying();
        }
    }

    /**
     * Polls the service every 250 ms while playing and pushes progress, buffer and duration to the
     * fragment; the loop ends when the service is not playing or the playing flag is false.
     */
    public final Runnable updateProgressText = new Runnable() {
        @Override
        public final void run() {
            if (PlayerHelper.playing) {
                // Update values
                currentProgress = ExoPlayerService.getProgress();
                currentMax = ExoPlayerService.getDuration();
                currentBuffer = ExoPlayerService.getBufferedPosition();

                // Update UI
                playerFragment.updateProgressTime(currentProgress, currentBuffer, currentMax);

                // Update or kill runnable
                if(ExoPlayerService.isPlaying()) {
                    playerTimer.postDelayed(this, 250);
                }else {
                    playerTimer.removeCallbacks(this);
                }
            }
        }
    };

}
