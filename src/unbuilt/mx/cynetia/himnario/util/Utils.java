/*
 * Static helpers for a hymnal app. Most of them manage playlists stored as JSON strings in one
 * private SharedPreferences file: the "DB_PLAYLIST" key holds an array of {id, name} objects, and
 * the songs of each playlist sit under "DB_PLAYLIST_SONG-" plus its id. Favorites use that same
 * per-id song key, but saveOrderedPlaylist and mergeData keep them out of the "DB_PLAYLIST" array.
 * Reads go through getPlaylist and getPlaylistSongs, and writes go through saveJSON. getData and
 * mergeData turn the whole store into one combined array and fold such an array back in. The other
 * helpers build share, report and rating intents, pick an image size for the screen, format player
 * times and normalize search text, several of them through static state held by MainActivity and
 * FullscreenActivity.
 */
package mx.cynetia.himnario.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mx.cynetia.himnario.R;
import mx.cynetia.himnario.activity.FullscreenActivity;
import mx.cynetia.himnario.activity.MainActivity;
import mx.cynetia.himnario.fragment.BackupSignInFragment;
import mx.cynetia.himnario.helper.HymnHelper;
import mx.cynetia.himnario.vo.Playlist;
import mx.cynetia.himnario.vo.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and static caches, so the class is used without instances and every
 * caller shares its state.
 */
@SuppressLint("DefaultLocale")
public abstract class Utils {
    /**
     * Cached result of the Play Services check; null means the check has not run yet.
     */
    private static Boolean googleServiceAvailable;
    /**
     * Smaller side of the display in pixels, measured once; 0 means it has not been measured yet.
     */
    private static int screenSizeMin;

    /**
     * Builds a {id, name} playlist entry. A null id is replaced by the current time in
     * milliseconds, which gives a new playlist its id.
     */
    private static JSONObject createPlaylistObject(final Long id, final String name) throws JSONException {
        final JSONObject playlistJson = new JSONObject();
        if (id != null) {
            playlistJson.put("id", id);
        } else {
            playlistJson.put("id", System.currentTimeMillis());
        }
        playlistJson.put("name", name);
        return playlistJson;
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has children.
     * listFiles returns null on an I/O error, and then only the delete of this node is tried; any
     * failed delete is ignored.
     */
    public static void deleteDirectory(final File file) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (final File subFile : files) {
                    deleteDirectory(subFile);
                }
            }
        }

        // noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Prefers the stored application context. Otherwise it falls back to whichever activity
     * instance is set and marked active, and returns null when none is, so callers that
     * dereference the result need one of them alive.
     */
    public static Context getContext() {
        if (MainActivity.applicationContext != null) {
            return MainActivity.applicationContext;
        } else if (MainActivity.activity != null && MainActivity.active) {
            return MainActivity.activity;
        } else if (FullscreenActivity.activity != null && FullscreenActivity.active) {
            return FullscreenActivity.activity;
        }
        return null;
    }

    /**
     * Builds the export array: each stored playlist gets its songs under "songs", and then a
     * favorites entry is appended, named from the string resource and keyed by the favorites id.
     * Only the freshly parsed copy is changed, not the stored preferences. On a JSON error the
     * result is an empty array.
     */
    public static JSONArray getData() {
        JSONArray playListsJSONArray = new JSONArray();
        try {
            final JSONArray playlists = getPlaylist(getContext());
            for (int i = 0; i < playlists.length(); i++) {
                final JSONObject status = playlists.getJSONObject(i);
                final JSONArray songs = getPlaylistSongs(getContext(), status.getLong("id"));
                status.put("songs", songs);
            }

            // Reads the display name through MainActivity.activity, so that instance has to be set
            // when this runs.
            final JSONObject favoriteJSON = Utils.createPlaylistObject(Constants.DB_PLAYLIST_FAVORITES_ID, MainActivity.activity.getString(R.string.menu_favorites));
            final JSONArray songs = getPlaylistSongs(getContext(), Constants.DB_PLAYLIST_FAVORITES_ID);
            favoriteJSON.put("songs", songs);
            playlists.put(favoriteJSON);
            playListsJSONArray = playlists;
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return playListsJSONArray;
    }

    /**
     * A given version yields that hymnal's full list. A null version yields the "1962" hymns
     * followed by the "2009" hymns in one playlist with a combined name.
     */
    public static Playlist getDefaultPlayList(final String version) {
        Playlist playList;
        if (version != null) {
            playList = initializeByVersion(version);
        } else {
            playList = initializeByVersion("1962");
            playList.addSongs(initializeByVersion("2009").getSongs());
            playList.setName("Himnario");
        }
        return playList;
    }

    /**
     * Reads the color stored for attrId through the activity's styled attributes and returns 0
     * when the attribute gives none. The TypedArray is recycled before returning, as the API
     * requires.
     */
    public static int getDefinedColor(final int attrId) {
        final TypedValue typedValue = new TypedValue();
        final TypedArray a = MainActivity.activity.obtainStyledAttributes(typedValue.data, new int[]{attrId});
        final int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Chooses the image width for a version and image type from the size lists in Constants. Pairs
     * with no list, such as "1962" with "music-sheet", return 0.
     */
    public static int getImageSize(final String version, final String imageType) {
        List<Integer> imageSizes = null;

        if ("1962".equals(version) && "image".equals(imageType)) {
            imageSizes = Constants.SIZE_1962_IMAGE;
        } else if ("2009".equals(version)) {
            if ("image".equals(imageType)) {
                imageSizes = Constants.SIZE_2009_IMAGE;
            } else if ("music-sheet".equals(imageType)) {
                imageSizes = Constants.SIZE_2009_SHEET;
            }
        }

        if (imageSizes != null) {
            // The display size is measured only on the first call and then reused from the static
            // field, so later changes to the screen are not seen.
            if (screenSizeMin == 0) {
                final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                final Point screenSize = new Point();
                display.getSize(screenSize);
                screenSizeMin = Math.min(screenSize.x, screenSize.y);
            }

            // Scans from the end and returns the first size that fits the screen. With sizes [480,
            // 720, 1080] and a screen minimum of 800, 1080 is skipped and 720 is returned; if none
            // fit, the first entry is returned.
            for (int i = imageSizes.size() - 1; i >= 0; i--) {
                final int imageSize = imageSizes.get(i);
                if (screenSizeMin >= imageSize) {
                    return imageSize;
                }
            }
            return imageSizes.get(0);
        } else {
            return 0;
        }
    }

    /**
     * Generates an Intent in order to be able to send an email from the application with all required information
     *
     * @param context Context to the information from the app
     * @param version Version if a hymn is specified
     * @param number Number if a hymn is specified
     * @return Intent with all required information
     */
    public static Intent getIntentErrorReport(final Context context, final String version, final Integer number) {
        // The hymn block stays empty unless both version and number are given, and the message
        // text below is chosen on that emptiness.
        String attachedHymn = "";
        if (version != null && number != null) {
            attachedHymn = "Himno # " + number + " (" + Constants.hymnalNames.get(version) + ")\n\n"
                    + HymnHelper.getHymnTitle(context, version, number);
        }

        String appVersion = "";
        // If the package info lookup fails, the subject just ends without a version number.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String subject = "Reporte de fallo en Himnario Adventista " + appVersion;
        String message = "Modelo: ";
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();

        // Keeps the manufacturer from being written twice. Manufacturer "ABC" with model "ABC 10"
        // gives "ABC 10", while model "Z5" gives "ABC Z5".
        if (model.startsWith(manufacturer)) {
            message += model;
        } else {
            message += manufacturer + " " + model;
        }

        message += ", API: " + Build.VERSION.SDK_INT + "\n--------------------------\n";

        if (!attachedHymn.isEmpty()) {
            message += attachedHymn;
            message += "\n--------------------------\n\n";
            message += "Si hay algún problema con la letra del himno, por favor descríbelo, " +
                    "o si quieres reportar otro problema puedes escribirlo a continuación:\n\n";
        } else {
            message += "Si quieres reportar un problema puedes describirlo a continuación, " +
                    "puedes adjuntar imágenes o videos para ayudar a resolverlo más rápido.\n\n";
        }

        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps; the recipient,
        // subject and body travel as extras.
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Generates an Intent in order to be able to share a hymn, compatible to social networks and e-mail
     *
     * @param context Context to the information from the app
     * @param version Version of the hymn to share
     * @param number Number of the hymn to share
     * @return Intent with all required information
     */
    public static Intent getIntentShareHymn(final Context context, final String version, final Integer number) {
        // Builds the plain-text share message from the hymn number and title, adding the hymnal
        // name only for "1962", and ends it with a web address built from version and number.
        final String hymnTitle = HymnHelper.getHymnTitle(context, version, number);
        final StringBuilder message = new StringBuilder();
        message.append("🎵 Himno # ").append(number).append(" - ").append(hymnTitle);
        if ("1962".equals(version)) {
            message.append("\n(Himnario ").append(Constants.hymnalNames.get(version)).append(")");
        }
        message.append("\n\nEscúchalo en el Himnario Adventista:").append("\n");
        message.append("https://hymns.example/hymn/").append(version).append("/").append(number);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        return intent;
    }

    /**
     * Returns the stored playlist array, or "[]" parsed when nothing has been saved yet. If the
     * stored string cannot be parsed, the result is null.
     */
    public static JSONArray getPlaylist(final Context context) {
        JSONArray playlList = null;
        final SharedPreferences sharedPrefs = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
        final String playlistString = sharedPrefs.getString("DB_PLAYLIST", "[]");
        try {
            playlList = new JSONArray(playlistString);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return playlList;
    }

    /**
     * Turns the stored entries into Song objects, looking up each title by version and number. A
     * missing "type" becomes a null hymnal type, and a missing version or number throws
     * JSONException.
     */
    public static ArrayList getPlaylistSongList(final Context context, final Long playlistId) throws JSONException {
        final ArrayList<Song> songList = new ArrayList<>();
        final JSONArray songListJSON = getPlaylistSongs(context, playlistId);
        for (int i = 0; i < songListJSON.length(); i++) {
            final JSONObject jsonHymn = songListJSON.getJSONObject(i);
            String hymnalType = null;
            if (jsonHymn.has("type")) {
                hymnalType = jsonHymn.getString("type");
            }
            final Song hymn = new Song(hymnalType, jsonHymn.getString("version"), jsonHymn.getInt("number"),
                    HymnHelper.getHymnTitle(context, jsonHymn.getString("version"), jsonHymn.getInt("number")));
            songList.add(hymn);
        }
        return songList;
    }

    /**
     * Reads the song array of one playlist by id. Null entries are dropped, so callers can call
     * getJSONObject on every index. On a parse error the result holds only the entries copied
     * before the failure, which is an empty array if the stored string was not a JSON array.
     */
    public static JSONArray getPlaylistSongs(final Context context, final Long playlistId) {
        final SharedPreferences sharedPrefs = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
        final String key = "DB_PLAYLIST_SONG-" + playlistId;
        final String playlistString = sharedPrefs.getString(key, "[]");
        final JSONArray playlist = new JSONArray();
        try {
            final JSONArray jsonArray = new JSONArray(playlistString);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.isNull(i)) {
                    playlist.put(jsonArray.getJSONObject(i));
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return playlist;
    }

    /**
     * Creates Song entries numbered 1 through the version's maximum, in order. The maximum is
     * unboxed, so a version missing from Constants.maximum throws.
     */
    private static Playlist initializeByVersion(final String version) {
        final List<Song> songs = new LinkedList<>();
        final Integer maximum = Constants.maximum.get(version);
        for (int i = 1; i <= maximum; i++) {
            final Song hymn = new Song(version, i);
            songs.add(hymn);
        }
        return new Playlist(null, "Himnario " + Constants.hymnalNames.get(version), songs);
    }

    /**
     * Reports true only when neither MainActivity nor FullscreenActivity is marked active.
     */
    public static boolean isActivityNotRunning() {
        return !isActivityRunning();
    }

    public static boolean isActivityRunning() {
        return MainActivity.active || FullscreenActivity.active;
    }

    /**
     * Looks for a favorite by version and number only; the type is not compared. An entry missing
     * these fields is logged and skipped, and the search goes on.
     */
    public static boolean isFavorite(final Context context, final String version, final Integer number) {
        final JSONArray favoriteList = getPlaylistSongs(context, Constants.DB_PLAYLIST_FAVORITES_ID);
        for (int i = 0; i < favoriteList.length(); i++) {
            try {
                final JSONObject playlistSong = favoriteList.getJSONObject(i);
                if (version.equals(playlistSong.getString("version")) && number.equals(playlistSong.getInt("number"))) {
                    return true;
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Asks Play Services only once and caches the result for the life of the process. The first
     * call needs getContext to return a context.
     */
    public static boolean isGoogleServicesAvailable() {
        if (googleServiceAvailable == null) {
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(Utils.getContext(),
                    GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            googleServiceAvailable = resultCode == ConnectionResult.SUCCESS;
        }
        return googleServiceAvailable;
    }

    /**
     * Generates a JSON Object, a shallow copy of another one
     *
     * @param other JSON Object to copy from
     * @return Copy of the JSON Object provided as parameter
     */
    public static JSONObject jsonShallowCopy(final JSONObject other) {
        JSONObject result = new JSONObject();

        final Iterator<String> iterator = other.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            try {
                result.put(key, other.get(key));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Register an event in Firebase Analytics
     *
     * @param bundle Collection of event properties
     * @param name Event name
     */
    public static void logEvent(final Bundle bundle, final String name) {
        // Logging is skipped while MainActivity has no analytics instance, and any exception the
        // call throws is dropped, so logging never interrupts the caller.
        final FirebaseAnalytics firebaseAnalytics = MainActivity.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(name, bundle);
            } catch (final Exception e) { }
        }
    }

    /**
     * Stores data that could not be on the current device
     *
     * @param dataJSON Data to store in a JSON format
     */
    public static void mergeData(final String dataJSON) {
        // Maps each lowercased playlist name to the id its songs are stored under. Names therefore
        // match without regard to case, and "Rock" in the incoming data merges into a local
        // "rock".
        final Map<String, Long> idByName = new HashMap<>();
        final JSONArray currentPlaylist = getPlaylist(getContext());

        try {
            final JSONArray newPlaylist = new JSONArray(dataJSON);

            for (int i = 0; i < currentPlaylist.length(); i++) {
                final JSONObject playList = currentPlaylist.getJSONObject(i);
                idByName.put(playList.getString("name").toLowerCase(), playList.getLong("id"));
            }

            for (int i = 0; i < newPlaylist.length(); i++) {
                final JSONObject playList = newPlaylist.getJSONObject(i);
                final String playlistName = playList.getString("name");
                // Only names with no local match are added. The incoming id is kept, and an
                // incoming favorites entry is only mapped to its id, never listed, which keeps
                // favorites out of the playlist array.
                if (!idByName.containsKey(playlistName.toLowerCase())) {
                    if (!Constants.DB_PLAYLIST_FAVORITES_ID.equals(playList.getLong("id"))) {
                        final JSONObject playlistSong = Utils.createPlaylistObject(playList.getLong("id"), playList.getString("name"));
                        currentPlaylist.put(playlistSong);
                    }
                    idByName.put(playList.getString("name").toLowerCase(), playList.getLong("id"));
                }
            }

            // Saved without a remote backup, since these playlists come in from the data being
            // merged.
            Utils.saveJSON(Utils.getContext(), "DB_PLAYLIST", currentPlaylist, false);

            for (int i = 0; i < newPlaylist.length(); i++) {
                // Add the songs missing from every matching local playlist
                final JSONObject playList = newPlaylist.getJSONObject(i);
                final String playlistName = playList.getString("name");
                // A matched name resolves to the local id, so incoming songs land in the local
                // playlist rather than under the incoming id.
                final Long playlistId = idByName.get(playlistName.toLowerCase());

                if (playlistId != null && playList.has("songs")) {
                    final JSONArray playlistSongs = Utils.getPlaylistSongs(Utils.getContext(), playlistId);
                    final Set<String> hymnalTypeVersionNumber = new HashSet<>();
                    for (int j = 0; j < playlistSongs.length(); j++) {
                        final JSONObject playlistSong = playlistSongs.getJSONObject(j);
                        // Songs are keyed as type-version-number, with a missing type counted as
                        // empty. The number is read as a string, so 5 and "5" both give "-5" and
                        // count as the same song.
                        final String hymnalType = playlistSong.has("type") ? playlistSong.getString("type") : "";
                        hymnalTypeVersionNumber.add(hymnalType + "-" + playlistSong.getString("version") + "-" + playlistSong.getString("number"));
                    }

                    final JSONArray songs = playList.getJSONArray("songs");
                    for (int j = 0; j < songs.length(); j++) {
                        final JSONObject song = songs.getJSONObject(j);
                        final String hymnalType = song.has("type") ? song.getString("type") : "";
                        if (!hymnalTypeVersionNumber.contains(hymnalType + "-" + song.getString("version") + "-" + song.getString("number"))) {
                            // Only songs missing from the local list are appended; existing
                            // entries keep their order.
                            playlistSongs.put(song);
                        }
                    }

                    Utils.saveJSON(Utils.getContext(), "DB_PLAYLIST_SONG-" + playlistId, playlistSongs, false);
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a directory, included all its content, to another location
     *
     * @param source Directory to move
     * @param target Directory where the information will be moved to
     * @throws Exception When I/O operations failed
     */
    public static void moveDirectory(final File source, final File target) throws Exception {
        // Does nothing unless the source is an existing directory. Subdirectories are handled by
        // recursion into a same-named target folder, and files are handed to
        // StorageUtils.moveFile.
        if (source.isDirectory() && source.exists()) {
            if (!target.exists()) {
                // noinspection ResultOfMethodCallIgnored
                target.mkdirs();
            }
            final File[] files = source.listFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.isDirectory()) {
                        moveDirectory(file, new File(target, file.getName()));
                    } else {
                        StorageUtils.moveFile(file.getAbsolutePath(), new File(target, file.getName()).getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Turns total seconds into minutes and zero-padded seconds: 125 gives "2:05" and 45 gives
     * "0:45". A negative value such as -5 takes the padding branch and is printed as 0, giving
     * "0:00".
     */
    public static String playerTimeFormat(int secondsTotal) {
        int minutes = secondsTotal < 60 ? 0 : secondsTotal / 60;
        int seconds = minutes == 0 ? secondsTotal : secondsTotal % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + (seconds >= 0 ? seconds : 0);
    }

    /**
     * Lowercases with a fixed locale first, so that uppercase accented letters are also folded.
     * Every character outside a to z then becomes a space, keeping string lengths: "  Ñandú! "
     * becomes "nandu ".
     */
    public static String prepareTextToSearch(final String input) {
        return input.trim().toLowerCase(Locale.US)
                .replaceAll("á", "a").replaceAll("é", "e").replaceAll("í", "i").replaceAll("ó", "o")
                .replaceAll("[úü]", "u").replaceAll("ñ", "n").replaceAll("[^a-z]", " ");
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no
     * activity can handle it. Both launches need MainActivity.activity to be set.
     */
    public static void rateApp() {
        try {
            final Intent rateIntent = rateIntentForUrl("market://details");
            MainActivity.activity.startActivity(rateIntent);
        } catch (final ActivityNotFoundException e) {
            final Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            MainActivity.activity.startActivity(rateIntent);
        }
    }

    private static Intent rateIntentForUrl(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, "mx.cynetia.himnario")));
        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Remove a hymn from a certain playlist
     *
     * @param context Context to access the information stored by the App internally
     * @param playlistId Identifier of the playlist to remove the hymn from
     * @param version Version of the hymn to remove
     * @param number Number of the hymn to remove
     */
    public static void removePlaylistSongJSON(final Context context, final Long playlistId, final String version, final Integer number) throws JSONException {
        final JSONArray songList = getPlaylistSongs(context, playlistId);
        final JSONArray newSongList = new JSONArray();
        // hymnalType is always empty by the time it is compared, so the type clause never keeps an
        // entry. Entries are removed whenever version and number match, and they are removed under
        // every type.
        String hymnalType = null;
        for (int i = 0; i < songList.length(); i++) {
            final JSONObject song = songList.getJSONObject(i);
            if (hymnalType == null) {
                hymnalType = "";
            }
            String iterationType = "";
            // For the favorites playlist the stored type is never read, because favorites are
            // saved without one.
            if (!Constants.DB_PLAYLIST_FAVORITES_ID.equals(playlistId) && song.has("type")) {
                iterationType = song.getString("type");
            }
            // An entry is kept when either the version or the number differs; the number is
            // compared as an int.
            if ((!hymnalType.isEmpty() && !iterationType.equals(hymnalType))
                    || !version.equals(song.getString("version"))
                    || !number.equals(song.getInt("number"))) {
                newSongList.put(songList.get(i));
            }
        }
        // The filtered list replaces the stored one and triggers the remote backup.
        saveJSON(context, "DB_PLAYLIST_SONG-" + playlistId, newSongList, true);
    }

    /**
     * Stores a JSON array in the App preferences and optionally starts a remote backup
     *
     * @param context Context to access the information stored by the App internally
     * @param key Preference key to store the JSON under
     * @param json JSON array to store
     * @param willBackupRemote Whether the data should also be saved remotely
     */
    public static void saveJSON(final Context context, final String key, final JSONArray json, final boolean willBackupRemote) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getPlaylist or getPlaylistSongs call right after already sees the new value.
        final SharedPreferences.Editor editor = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();
        editor.putString(key, json.toString());
        editor.apply();
        if (willBackupRemote) {
            BackupSignInFragment.saveDataToRemote(3, false);
        }
    }

    /**
     * Generates a JSON representation of the playlists after being sorted
     *
     * @param context Context to access the information stored by the App internally
     * @param playlists Playlist object containing all playlists and their contents to be ordered
     */
    public static void saveOrderedPlaylist(final Context context, final ArrayList playlists) {
        // Rewrites "DB_PLAYLIST" in the order of the given list, keeping each id and name but
        // leaving out the favorites playlist. The song lists stay where they are, because they are
        // keyed by id.
        final JSONArray playlist = new JSONArray();
        try {
            // try to insert all the playlists order by user preference
            for (final Playlist listItem : (ArrayList<Playlist>) playlists) {
                if (!Constants.DB_PLAYLIST_FAVORITES_ID.equals(listItem.getId())) {
                    final JSONObject playlistSong = Utils.createPlaylistObject(listItem.getId(), listItem.getName());
                    playlist.put(playlistSong);
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        saveJSON(context, "DB_PLAYLIST", playlist, true);
    }

    /**
     * Generates a JSON representation of the playlists and save it on memory
     *
     * @param context Context to access the information stored by the App internally
     * @param playlistId Identifier of the playlist to rename, or null to create a new one
     * @param name Name of the playlist to save on internal storage
     * @return Identifier of the saved playlist, or 0 when the name already exists
     */
    public static Long savePlaylist(final Context context, final Long playlistId, final String name) throws JSONException {
        // The new entry gets a time-based id at once. The id is only replaced when an existing
        // playlist is renamed.
        final JSONObject newPlaylistJS = Utils.createPlaylistObject(null, name);
        final JSONArray playlistArray = Utils.getPlaylist(context);
        // check for duplicate playlist name to avoid repetitions
        boolean exist = false;
        for (int i = 0; i < playlistArray.length(); i++) {
            // The name check is case-insensitive and runs for renames too, so renaming a playlist
            // to a name it already has also returns 0.
            if (!playlistArray.isNull(i) && playlistArray.getJSONObject(i).getString("name").equalsIgnoreCase(newPlaylistJS.getString("name"))) {
                exist = true;
            }
        }
        if (!exist) {
            if (playlistId != null) {
                for (int i = 0; i < playlistArray.length(); i++) {
                    if (!playlistArray.isNull(i)) {
                        final JSONObject currentPlaylist = playlistArray.getJSONObject(i);
                        // Compares the primitive long with the Long id, which unboxes playlistId;
                        // the matching entry is renamed in place inside the array that is saved
                        // next.
                        if (currentPlaylist.getLong("id") == playlistId) {
                            currentPlaylist.put("name", newPlaylistJS.getString("name"));
                            newPlaylistJS.put("id", playlistId);
                        }
                    }
                }
            } else {
                playlistArray.put(newPlaylistJS);
            }
            Utils.saveJSON(context, "DB_PLAYLIST", playlistArray, true);
            // A new playlist returns its time-based id. A rename returns the given id, unless no
            // entry had that id, in which case the unused time-based id comes back and only the
            // save happens.
            return newPlaylistJS.getLong("id");
        } else {
            return 0L;
        }
    }

    /**
     * Save a hymn to a certain playlist
     *
     * @param context Context to access the information stored by the App internally
     * @param id Identifier of the playlist to save the hymn to
     * @param type Type of hymnal to save the hymn from
     * @param version Version of the hymn to save
     * @param number Number of the hymn to save, between 1 and the maximum limit for that version
     */
    public static void savePlaylistSong(final Context context, final Long id, final String type, final String version, final Integer number) throws JSONException {
        final JSONObject newHymn = new JSONObject();
        newHymn.put("type", type);
        newHymn.put("version", version);
        newHymn.put("number", number);

        final JSONArray songList = getPlaylistSongs(context, id);
        boolean exists = false;
        for (int i = 0; i < songList.length(); i++) {
            final JSONObject song = songList.getJSONObject(i);
            // When adding to favorites, the new hymn is compared with an empty type, which matches
            // the type-less entries favorites are stored with.
            String newHymnType = !Constants.DB_PLAYLIST_FAVORITES_ID.equals(id) && newHymn.has("type") ? newHymn.getString("type") : "";
            String iterationType = song.has("type") ? song.getString("type") : "";
            // Version and number are compared as strings, so a stored number 5 and the new number
            // 5 both read as "5" and match.
            if (newHymnType.equals(iterationType) &&
                    song.getString("version").equals(newHymn.getString("version")) &&
                    song.getString("number").equals(newHymn.getString("number"))) {
                exists = true;
            }
        }
        if (!exists) {
            // The type is stripped before a hymn is stored in favorites, which keeps favorites
            // type-less for the matching above and in isFavorite.
            if (Constants.DB_PLAYLIST_FAVORITES_ID.equals(id) && newHymn.has("type")) {
                newHymn.remove("type");
            }
            songList.put(newHymn);
            Utils.saveJSON(context, "DB_PLAYLIST_SONG-" + id, songList, true);
        }
    }
}
