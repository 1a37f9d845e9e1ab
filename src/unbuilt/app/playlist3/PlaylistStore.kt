package app.playlist3

import analysis.AnalysisLogBuilder
import analysis.AnalysisLogType
import android.content.Context
import android.content.SharedPreferences
import android.os.BaseBundle
import android.os.Bundle
import android.os.Looper
import android.os.StrictMode
import app.catalog.AppConstants
import app.player.HymnCache
import app.playlist.SignInFragment
import app.playlist2.Playlist
import app.playlist2.Song
import app.util.AppUtils
import com.facebook.P_2
import com.facebook.internal.r_2
import com.facebook.x_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.zzbwf
import events.AnalyticsEvent
import futures.CompleterFuture
import futures.FutureCompleter
import futures.FutureResolver
import futures.PendingFuture
import logging.Log2
import mx.cynetia.himnario.R
import mx.cynetia.himnario.activity.MainActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList
import java.util.concurrent.Callable
import kotlin.random.Random

object PlaylistStore {
    /**
     * A null edition starts from the 1962 pages and names the book plain "Himnario". A non-null
     * edition gives that edition's pages alone, named after its entry in editionNames.
     */
    fun buildVelmeZa(edition: String?): Playlist {
        val book: Playlist
        if (edition != null) {
            book = buildHymnPages(edition);
            book.name = "Himnario " + AppConstants.editionNames.get(edition);
        } else {
            // Add 1962 hymn book
            book = buildHymnPages("1962");

            // Load 2009 hymn book
            val book2009: Playlist = buildHymnPages("2009");
            val hymns2: MutableList<Song> = book2009.songs;
            var pos: Int = hymns2.size;
            for (hymn in hymns2) {
                if (!hymns2.contains(hymn)) {
                    book.positionMap.put(Playlist.makeKey(hymn.version, hymn.number), pos);
                    hymns2.add(hymn);
                    pos++;
                }
            }
            book.name = "Himnario";
        }
        return book;
    }

    /**
     * Each argument is checked before construction, so a null fails with a message naming the
     * missing argument rather than failing later inside the holder.
     */
    fun createListenerHolder(
        looper: Looper,
        listener: Any,
        listenerKey: String
    ): com.google.android.gms.common.api.internal.p_2<Any?> {
        Preconditions.checkNotNull(listener, "Listener must not be null")
        Preconditions.checkNotNull(looper, "Looper must not be null")
        Preconditions.checkNotNull(listenerKey, "Listener type must not be null")
        return com.google.android.gms.common.api.internal.p_2<Any?>(looper, listener, listenerKey)
    }

    /**
     * Does nothing unless featureAnalysisEnabled has been set, or when no throwable is given.
     */
    fun logFeatureFromStack(e1: Throwable?) {
        if (!featureAnalysisEnabled || e1 == null) {
            return
        }

        // Record each SDK feature whose classes appear in the stack trace
        val detectedFeatures = HashSet<String?>()
        for (stackElement: StackTraceElement? in e1.getStackTrace()) {
            val className: String? = stackElement!!.getClassName()
            // The prefix table is filled only while empty and under the r_2.a lock, so concurrent
            // callers fill it once and never see it half built.
            val featureMap = synchronized(r_2.a) {
                val mapping = r_2.b
                if (mapping.isEmpty()) {
                    mapping.put(com.facebook.internal.p_2.AAM, arrayOf("com.facebook.appevents.aam."))
                    mapping.put(
                        com.facebook.internal.p_2.CodelessEvents,
                        arrayOf("com.facebook.appevents.codeless.")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.CloudBridge,
                        arrayOf("com.facebook.appevents.cloudbridge.")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.ErrorReport,
                        arrayOf("com.facebook.internal.instrument.errorreport.")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.AnrReport,
                        arrayOf("com.facebook.internal.instrument.anrreport.")
                    )
                    mapping.put(com.facebook.internal.p_2.PrivacyProtection, arrayOf("com.facebook.appevents.ml."))
                    mapping.put(
                        com.facebook.internal.p_2.SuggestedEvents,
                        arrayOf("com.facebook.appevents.suggestedevents.")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.RestrictiveDataFiltering,
                        arrayOf("com.facebook.appevents.restrictivedatafilter.RestrictiveDataManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.IntelligentIntegrity,
                        arrayOf("com.facebook.appevents.integrity.IntegrityManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.ProtectedMode,
                        arrayOf("com.facebook.appevents.integrity.ProtectedModeManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.MACARuleMatching,
                        arrayOf("com.facebook.appevents.integrity.MACARuleMatchingManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.BlocklistEvents,
                        arrayOf("com.facebook.appevents.integrity.BlocklistEventsManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.FilterRedactedEvents,
                        arrayOf("com.facebook.appevents.integrity.RedactedEventsManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.FilterSensitiveParams,
                        arrayOf("com.facebook.appevents.integrity.SensitiveParamsManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.EventDeactivation,
                        arrayOf("com.facebook.appevents.eventdeactivation.")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.OnDeviceEventProcessing,
                        arrayOf("com.facebook.appevents.ondeviceprocessing.")
                    )
                    mapping.put(com.facebook.internal.p_2.IapLogging, arrayOf("com.facebook.appevents.iap."))
                    mapping.put(
                        com.facebook.internal.p_2.Monitoring,
                        arrayOf("com.facebook.internal.logging.monitor")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.GPSARATriggers,
                        arrayOf("com.facebook.appevents.gps.ara.GpsARAManager")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.GPSPACAProcessing,
                        arrayOf("com.facebook.appevents.gps.pa.PACustomAudienceClient")
                    )
                    mapping.put(
                        com.facebook.internal.p_2.GPSTopicsObservation,
                        arrayOf("com.facebook.appevents.gps.topics.GpsTopicsManager")
                    )
                }
                mapping
            }
            var feature: com.facebook.internal.p_2 = com.facebook.internal.p_2.Unknown
            // The first entry whose prefix starts the frame's class name wins. Frames that match
            // no prefix stay Unknown and are not recorded.
            for (entry in featureMap.entries) {
                val prefixes = entry.value as Array<String>
                if (prefixes.any(predicate = { p: String ->
                        (className)!!.startsWith(p)
                    })) {
                    feature = entry.key as com.facebook.internal.p_2
                    break
                }
            }

            if (feature != com.facebook.internal.p_2.Unknown) {
                val prefs: SharedPreferences =
                    x_2.a()!!
                        .getSharedPreferences("com.facebook.internal.FEATURE_MANAGER", Context.MODE_PRIVATE)
                // The key is built from the feature's name, e.g. "FBSDKFeatureAAM", and is
                // rewritten with the same fixed value on each matching frame.
                val key: String = "FBSDKFeature${feature}"
                val value = "18.1.3"
                prefs.edit().putString(key, value).apply()

                // The set holds each feature once, even when many frames of the trace match it.
                detectedFeatures.add(feature.toString())
            }
        }

        // A log file is written only when P_2.c() holds and at least one feature was found.
        if (P_2.c() && !detectedFeatures.isEmpty()) {
            val features: JSONArray = JSONArray(detectedFeatures)
            val log: AnalysisLogBuilder = AnalysisLogBuilder()
            log.type = AnalysisLogType.Analysis

            // The timestamp is in whole seconds and also names the file: 1000 gives
            // "analysis_log_1000.json". Two logs in the same second share one name.
            log.timestamp = System.currentTimeMillis() / 1000
            log.features = features

            val sb: StringBuffer = StringBuffer()
            sb.append("analysis_log_")
                .append(log.timestamp.toString())
            sb.append(".json")
            log.fileName = sb.toString()

            log.save()
        }
    }

    /**
     * Songs are numbered 1 through the edition's page count. A count of 3 gives songs 1, 2 and 3,
     * and a count of 0 gives an empty book. An edition missing from pageCounts throws.
     */
    fun buildHymnPages(edition: String): Playlist {
        val songs: MutableList<Song> = LinkedList()
        val count = AppConstants.pageCounts[edition]!!
        for (i in 1..count) {
            songs.add(Song(edition, i))
        }

        return Playlist(
            null,
            "Himnario " + AppConstants.editionNames[edition],
            songs)
    }

    fun checkNotNull(obj: Any?, str: String) {
        if (obj == null) {
            throw NullPointerException(str)
        }
    }

    /**
     * The cancellation future and the back-reference to the returned future are set before the
     * block runs, so the block can already use both.
     */
    fun startSuspended(block: FutureResolver): CompleterFuture {
        val completer: FutureCompleter = FutureCompleter()
        completer.cancellationFuture = PendingFuture()

        val coroutine: CompleterFuture = CompleterFuture(completer)
        completer.future = coroutine
        // The tag defaults to the block's class. A non-null value returned by the block replaces
        // it.
        completer.tag = block.javaClass

        // An Exception thrown by the block fails the returned future instead of reaching the
        // caller.
        try {
            val delegate: Any? = block.attachCompleter(completer)
            if (delegate != null) {
                completer.tag = delegate
            }
        } catch (th: Exception) {
            coroutine.resolvable.setException(th)
        }

        return coroutine
    }

    /**
     * The range is inclusive at both ends. An empty range throws.
     */
    fun nextIntInRange(random: Random, range: IntRange): Int {
        if (range.isEmpty()) {
            throw IllegalArgumentException("Cannot get random in empty range: $range")
        }
        val start = range.first
        val end = range.last
        // end + 1 would overflow when end is Int.MAX_VALUE, so that case draws from one lower and
        // adds 1 back. For 5..Int.MAX_VALUE, nextInt(4, MAX_VALUE) + 1 yields 5..MAX_VALUE.
        if (end < Int.MAX_VALUE) {
            return Random.Default.nextInt(start, end + 1)
        } else if (start > Int.MIN_VALUE) {
            return Random.Default.nextInt(start - 1, end) + 1
        } else {
            // Both ends are at the Int limits, so every Int value is in range.
            return Random.Default.nextInt()
        }
    }

    /**
     * Returns -1 when the attribute does not resolve to a resource.
     */
    fun resolveThemeResourceId(context: Context, resolveType: Int): Int {
        val typedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(resolveType))
        val resourceId = typedArray.getResourceId(0, -1)
        // The id is read before recycle, because the array must not be used after it is recycled.
        typedArray.recycle()
        return resourceId
    }

    /**
     * Any throwable is logged and reported, and null is returned. A callable that itself returns
     * null gives the same result.
     */
    fun runWithLaxStrictMode(context: Context, callable: Callable<*>): Any? {
        try {
            val threadPolicy = StrictMode.getThreadPolicy()
            try {
                StrictMode.setThreadPolicy(
                    StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskReads()
                        .permitDiskWrites().build()
                )
                return callable.call()
            } finally {
                // The previous policy is restored even when the callable throws, so the lax policy
                // never outlives the call.
                StrictMode.setThreadPolicy(threadPolicy)
            }
        } catch (e: Throwable) {
            Log2.d("Unexpected exception.", e)
            zzbwf.zza(context).zzh(e, "StrictModeUtil.runWithLaxStrictMode")
            return null
        }
    }

    fun getPlaylistsWithSongs(): JSONArray {
        var ary: JSONArray = JSONArray()
        // Each stored playlist gets its songs. Then one extra entry with id unitLong and the
        // localized nav_unit name is appended last. A JSONException returns an empty array.
        try {
            val playlists: JSONArray = loadPlaylists(AppUtils.getActiveContext())!!
            var i = 0
            while (i < playlists.length()) {
                val playlistObj: JSONObject = playlists.getJSONObject(i)
                playlistObj.put(
                    "songs",
                    loadSongs(
                        AppUtils.getActiveContext(), playlistObj.getLong("id")
                    )
                )
                i++
            }
            val newPlaylist: JSONObject = buildSongEntry(
                AppConstants.unitLong,
                MainActivity.instance.getString(R.string.nav_unit)
            )
            newPlaylist.put(
                "songs",
                loadSongs(
                    AppUtils.getActiveContext(),
                    AppConstants.unitLong
                )
            )
            playlists.put(newPlaylist)
            ary = playlists
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ary
    }

    /**
     * A null id is replaced by the current time in milliseconds, which becomes the id of a new
     * playlist.
     */
    fun buildSongEntry(id: Long?, name: String?): JSONObject {
        var song: JSONObject = JSONObject()
        if (id != null) {
            song.put("id", id)
        } else {
            song.put("id", System.currentTimeMillis())
        }
        song.put("name", name)
        return song
    }

    /**
     * Returns null when the stored text is not valid JSON. An absent key reads as an empty array.
     */
    fun loadPlaylists(context: Context): JSONArray? {
        var playlist: String? =
            context.getSharedPreferences("titanium", 0).getString("DB_PLAYLIST", "[]")
        var ary: JSONArray? = null
        try {
            ary = JSONArray(playlist)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ary
    }

    /**
     * Entries without "type" get a null type. A missing "version" or "number" throws, because
     * nothing here catches it.
     */
    fun loadPlaylistEntries(context: Context, long: Long): ArrayList<Song> {
        val pageAry: JSONArray = loadSongs(
            context,
            long
        )
        val velmeZa: ArrayList<Song> = ArrayList<Song>()
        var i = 0
        while (i < pageAry.length()) {
            val page: JSONObject = pageAry.getJSONObject(i)
            val type = if (page.has("type")) page.getString("type") else null
            val version: String = page.getString("version")
            val number: Int = page.getInt("number")
            val name: String? = HymnCache.getPageText(
                context,
                page.getString("version"),
                page.getInt("number")
            )
            val s = Song()
            s.type = type
            s.version = version
            s.number = number
            s.title = name
            velmeZa.add(s)
            i++
        }
        return velmeZa
    }

    /**
     * Songs of playlist 42 are stored under "DB_PLAYLIST_SONG-42". Null slots are dropped. On a
     * parse error, whatever was copied before the error is returned.
     */
    fun loadSongs(context: Context, id: Long): JSONArray {
        val sharedPref: SharedPreferences = context.getSharedPreferences("titanium", Context.MODE_PRIVATE)
        val concat = StringBuilder()
        concat.append("DB_PLAYLIST_SONG-")
        concat.append(id)
        val allEntries: String? = sharedPref.getString(concat.toString(), "[]")
        val filteredAry: JSONArray = JSONArray()
        try {
            val ary: JSONArray = JSONArray(allEntries)
            var i = 0
            while (i < ary.length()) {
                if (!ary.isNull(i)) {
                    filteredAry.put(ary.getJSONObject(i))
                }
                i++
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return filteredAry
    }

    /**
     * Only the unitLong list is searched. An entry missing a field is skipped and the search goes
     * on.
     */
    fun hasSong(context: Context?, edition: String, number: Int): Boolean {
        val pages: JSONArray = loadSongs(
            (context)!!, AppConstants.unitLong
        )
        var i = 0
        while (i < pages.length()) {
            try {
                val song: JSONObject = pages.getJSONObject(i)
                if (edition == song.getString("version")) {
                    if (number == song.getInt("number")) {
                        return true
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            i++
        }
        return false
    }

    /**
     * Returns 0 when any playlist already has the name, ignoring case. That includes the playlist
     * being renamed. Otherwise it returns the renamed or newly created id.
     */
    fun savePlaylistName(context: Context, id: Long?, name: String): Long {
        var insertId: Long? = id
        var dup: Boolean = false
        val song: JSONObject = buildSongEntry(null, name)
        val playlist: JSONArray = loadPlaylists(context)!!
        var i = 0
        while (i < playlist.length()) {
            if (!playlist.isNull(i) && playlist.getJSONObject(i)
                    .getString("name").equals((song.getString("name")), true)
            ) {
                dup = true
            }
            i++
        }

        if (!dup) {
            // A given id renames the matching entry. Without an id, the entry is appended with a
            // time-based id.
            if ((insertId != null)) {
                for (i in 0..<playlist.length()) {
                    if (!playlist.isNull(i)) {
                        if (playlist.getJSONObject(i).getLong("id") == insertId) {
                            playlist.getJSONObject(i).put("name", song.getString("name"))
                            song.put("id", insertId)
                        }
                    }
                }
            } else {
                playlist.put(song)
            }
            savePlaylistJson(context, "DB_PLAYLIST", playlist, true)
            insertId = song.getLong("id")
        } else {
            insertId = 0
        }

        return insertId
    }

    /**
     * Removes every entry that matches, not just the first. In the unitLong list the stored type
     * is ignored. In other lists only entries with no type, or an empty one, can match.
     */
    fun removeSong(context: Context, id: Long, version: String, number: Int) {
        val pages: JSONArray = loadSongs((context), id)
        val filteredPages: JSONArray = JSONArray()
        var isDup: Boolean
        var currentEdition: String? = null

        for (i in 0..<pages.length()) {
            val page: JSONObject = pages.getJSONObject(i)
            isDup = false
            if (currentEdition == null) {
                currentEdition = ""
            }
            val edition = if ((AppConstants.unitLong != id && page.has("type"))) page.getString("type") else ""
            if (edition == currentEdition) {
                if (version == page.getString("version")) {
                    if (number == page.getInt("number")) {
                        isDup = true
                    }
                }
            }
            if (!isDup) {
                filteredPages.put(pages.get(i))
            }
        }

        val concat = StringBuilder()
        concat.append("DB_PLAYLIST_SONG-")
        concat.append(id)
        savePlaylistJson(context, concat.toString(), filteredPages, true)
    }

    /**
     * Nothing is written when an equal entry exists. Entries are equal when type, version and
     * number all match, and a missing type counts as "".
     */
    fun addSong(context: Context?, id: Long, edition: String?, version: String?, number: Int) {
        val song: JSONObject = JSONObject()
        // A null edition leaves no "type" key, because JSONObject.put with a null value removes
        // the mapping.
        song.put("type", edition)
        song.put("version", version)
        song.put("number", number)
        val songs: JSONArray = loadSongs((context)!!, id)
        var i: Int = 0
        var isDup = false
        while (i < songs.length()) {
            val songTmp: JSONObject = songs.getJSONObject(i)
            val songType = if (song.has("type")) song.getString("type") else ""
            val songTmpType = if (songTmp.has("type")) songTmp.getString("type") else ""
            if (songType == songTmpType) {
                if (songTmp.getString("version") == song.getString("version")) {
                    // Numbers are compared as strings, so a stored 5 and a new 5 match whichever
                    // JSON type holds them.
                    if (songTmp.getString("number") == song.getString("number")) {
                        isDup = true
                    }
                }
            }
            i++
        }

        if (!isDup) {
            // Entries in the unitLong list are stored without a type, matching removeSong, which
            // ignores the type there.
            if (((AppConstants.unitLong == id)) && song.has("type")) {
                song.remove("type")
            }
            songs.put(song)
            val concat = StringBuilder()
            concat.append("DB_PLAYLIST_SONG-")
            concat.append(id)
            savePlaylistJson(context, concat.toString(), songs, true)
        }
    }

    fun savePlaylistJson(context: Context?, items: String, pages: JSONArray, sync: Boolean) {
        val editor: SharedPreferences.Editor =
            context!!.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit()
        editor.putString(items, pages.toString())
        // apply writes asynchronously, so a read right after this call in-process sees the new
        // value, but it may not yet be on disk.
        editor.apply()
        if (sync) {
            SignInFragment.scheduleSync(3, false)
        }
    }

    var debugFlag: Boolean? = null

    /**
     * While false, logFeatureFromStack returns at once.
     */
    var featureAnalysisEnabled = false

    /**
     * One bundle per event, in input order, holding only the type and timestamp.
     */
    fun eventsToBundles(events: ArrayList<AnalyticsEvent>): ArrayList<BaseBundle> {
        val output: ArrayList<BaseBundle> = ArrayList<BaseBundle>()
        for (event: AnalyticsEvent in events) {
            val bundle: BaseBundle = Bundle()
            bundle.putInt("event_type", event.type)
            bundle.putLong("event_timestamp", event.timestamp)
            output.add(bundle)
        }
        return output
    }
}
