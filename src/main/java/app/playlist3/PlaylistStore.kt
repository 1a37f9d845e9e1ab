/*
 * Keeps user playlists and their hymn entries as JSON text in the "titanium" shared preferences,
 * and builds whole hymn books in memory from AppConstants page counts. The playlist array sits
 * under "DB_PLAYLIST", and each playlist's entries sit under "DB_PLAYLIST_SONG-" plus its id.
 * Every change loads the whole array, edits it and writes it back through savePlaylistJson, which
 * can also schedule a sync. The unitLong id has an entry list but no playlist object:
 * getPlaylistsWithSongs appends one for it, hasSong searches only it, and addSong and removeSong
 * ignore entry types there.
 */
package app.playlist3

import android.content.Context
import android.content.SharedPreferences
import app.catalog.AppConstants
import app.player.HymnCache
import app.playlist.SignInFragment
import app.playlist2.Playlist
import app.playlist2.Song
import app.util.AppUtils
import mx.cynetia.himnario.R
import mx.cynetia.himnario.activity.MainActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList
import kotlin.random.Random

object PlaylistStore {
    /**
     * With an edition, returns that one book. With null, appends to the 1962 book each 2009 song
     * that its list does not already contain. For example, with 3 songs in 1962 and only one new
     * 2009 song, that song lands at index 3 and positionMap maps its version-number key to 3.
     */
    @JvmStatic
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
            val hymns2: MutableList<Song> = book2009.songs as MutableList<Song>;
            val hymns: MutableList<Song> = book.songs as MutableList<Song>;
            // pos starts at the end of the 1962 list and grows only when a song is added, so each
            // positionMap value equals the index that song is added at.
            var pos: Int = hymns.size;
            for (hymn in hymns2) {
                if (!hymns.contains(hymn)) {
                    book.positionMap.put(Playlist.makeKey(hymn.version, hymn.number), pos);
                    hymns.add(hymn);
                    pos++;
                }
            }
            book.name = "Himnario";
        }
        return book;
    }

    @JvmStatic
    fun buildHymnPages(edition: String): Playlist {
        val songs: LinkedList<Song> = LinkedList()
        // An edition missing from pageCounts throws at the !! operator. A count of 0 gives an
        // empty book, since 1..0 is empty.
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
     * Returns a value in first..last inclusive. nextInt(from, until) excludes until, so last + 1
     * is used unless last is Int.MAX_VALUE, where it would overflow. In that case the draw is
     * shifted down one and back up; for example, 5..Int.MAX_VALUE draws from 4 until MAX and adds
     * 1. Only the full Int range reaches plain nextInt().
     */
    fun nextIntInRange(random: Random, range: IntRange): Int {
        if (range.isEmpty()) {
            throw IllegalArgumentException("Cannot get random in empty range: $range")
        }
        val start = range.first
        val end = range.last
        if (end < Int.MAX_VALUE) {
            return random.nextInt(start, end + 1)
        } else if (start > Int.MIN_VALUE) {
            return random.nextInt(start - 1, end) + 1
        } else {
            return random.nextInt()
        }
    }

    fun resolveThemeResourceId(context: Context, resolveType: Int): Int {
        val typedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(resolveType))
        // Gives -1 when the Animation_Activity style does not set the attribute. The array is
        // recycled right after this, so nothing may read it later.
        val resourceId = typedArray.getResourceId(0, -1)
        typedArray.recycle()
        return resourceId
    }

    /**
     * The extra unitLong object exists only in the returned array and is not written back. A
     * JSONException gives an empty array, not a partial one, because ary is replaced only after
     * all songs are attached.
     */
    @JvmStatic
    fun getPlaylistsWithSongs(): JSONArray {
        var ary: JSONArray = JSONArray()
        try {
            val playlists: JSONArray = loadPlaylists(AppUtils.activeContext!!)!!
            var i = 0
            while (i < playlists.length()) {
                val playlistObj: JSONObject = playlists.getJSONObject(i)
                playlistObj.put(
                    "songs",
                    loadSongs(
                        AppUtils.activeContext!!, playlistObj.getLong("id")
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
                    AppUtils.activeContext!!,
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

    @JvmStatic
    @Throws(JSONException::class)
    fun buildSongEntry(id: Long?, name: String?): JSONObject {
        var song: JSONObject = JSONObject()
        if (id != null) {
            song.put("id", id)
        } else {
            // A null id becomes the current time in milliseconds, which is how savePlaylistName
            // gives a new playlist its id.
            song.put("id", System.currentTimeMillis())
        }
        song.put("name", name)
        return song
    }

    @JvmStatic
    fun loadPlaylists(context: Context): JSONArray? {
        // A missing key reads as "[]", so a fresh install gives an empty array. Unparsable text is
        // logged and null is returned.
        var playlist: String? =
            context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("DB_PLAYLIST", "[]")
        var ary: JSONArray? = null
        try {
            ary = JSONArray(playlist)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ary
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun loadPlaylistEntries(context: Context, long: Long): ArrayList<Song> {
        val pageAry: JSONArray = loadSongs(
            context,
            long
        )
        val velmeZa: ArrayList<Song> = ArrayList<Song>()
        var i = 0
        while (i < pageAry.length()) {
            val page: JSONObject = pageAry.getJSONObject(i)
            // type stays null when the entry has none, as in unitLong entries. Titles come from
            // HymnCache by version and number, and a missing version or number throws to the
            // caller.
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

    @JvmStatic
    fun loadSongs(context: Context, id: Long): JSONArray {
        val sharedPref: SharedPreferences = context.getSharedPreferences("titanium", Context.MODE_PRIVATE)
        val concat = StringBuilder()
        concat.append("DB_PLAYLIST_SONG-")
        concat.append(id)
        // For example, id 42 reads "DB_PLAYLIST_SONG-42". Unparsable text yields an empty array,
        // and JSON null slots are dropped so callers can call getJSONObject on every index.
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
     * Searches only the unitLong list, matching version and number and ignoring type. An entry
     * missing either field is logged and skipped rather than ending the search.
     */
    @JvmStatic
    @Throws(JSONException::class)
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
     * Returns 0 and writes nothing when any playlist already has the name, ignoring case.
     * Otherwise a non-null id renames the playlist with that id, while a null id appends a new
     * entry stamped by buildSongEntry. The array is then saved with a sync, and song's id is
     * returned.
     */
    @JvmStatic
    @Throws(JSONException::class)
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
     * Drops every entry that matches, not just the first, and saves with a sync even when nothing
     * matched.
     */
    @JvmStatic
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
            // For the unitLong list the type becomes "", which always equals currentEdition, so
            // only version and number decide there.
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
     * number all match, and a missing type counts as "". The unitLong list ignores the type.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun addSong(context: Context?, id: Long, edition: String?, version: String?, number: Int) {
        val song: JSONObject = JSONObject()
        // JSONObject.put with a null value leaves the key out, so a null edition gives an entry
        // with no type.
        song.put("type", edition)
        song.put("version", version)
        song.put("number", number)
        val songs: JSONArray = loadSongs((context)!!, id)
        var i: Int = 0
        var isDup = false
        while (i < songs.length()) {
            val songTmp: JSONObject = songs.getJSONObject(i)
            val songType = if (AppConstants.unitLong != id && song.has("type")) song.getString("type") else ""
            val songTmpType = if (songTmp.has("type")) songTmp.getString("type") else ""
            if (songType == songTmpType) {
                if (songTmp.getString("version") == song.getString("version")) {
                    // Numbers compare as strings; getString renders a stored 7 and the new int 7
                    // both as "7".
                    if (songTmp.getString("number") == song.getString("number")) {
                        isDup = true
                    }
                }
            }
            i++
        }

        if (!isDup) {
            // unitLong entries are stored without type, matching hasSong and removeSong, which
            // ignore type there.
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

    /**
     * apply() queues the disk write and returns at once, while reads in this process already see
     * the new text. When sync is true, it also calls SignInFragment.scheduleSync.
     */
    @JvmStatic
    fun savePlaylistJson(context: Context?, items: String, pages: JSONArray, sync: Boolean) {
        val editor: SharedPreferences.Editor =
            context!!.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit()
        editor.putString(items, pages.toString())
        editor.apply()
        if (sync) {
            SignInFragment.scheduleSync(3, false)
        }
    }

    var debugFlag: Boolean? = null

}
