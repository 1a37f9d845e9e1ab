/*
 * Stateless helpers shared across the app, plus two values cached on first use: whether Play
 * Services is available and the shorter screen side in pixels. Several helpers reach the UI
 * through static fields on MainActivity and FullscreenActivity, and activeContext picks which one
 * to use. So checkPlayServices and pickImageSize need one of those to be set the first time they
 * run. The others build share, report and store intents, compare Bundles deeply, fold Spanish
 * search text, copy and delete directory trees, and change ASCII case regardless of locale.
 */
package app.util

import app.catalog.AppConstants
import app.player.HymnCache
import com.google.android.gms.common.GoogleApiAvailability
import app.storage.StorageUtils
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import android.widget.EditText
import com.google.android.gms.common.internal.Objects
import java.io.File
import java.io.IOException
import java.lang.reflect.Array
import java.util.Locale
import mx.cynetia.himnario.activity.FullscreenActivity
import mx.cynetia.himnario.activity.MainActivity
import org.json.JSONException
import org.json.JSONObject

object AppUtils {
    /**
     * Null until checkPlayServices first runs, then fixed for the rest of the process.
     */
    var playServicesAvailable: Boolean? = null
    /**
     * Shorter screen side in pixels; 0 means not yet measured, and pickImageSize fills it once.
     */
    var screenMinSize = 0

    fun hasInputType(editText: EditText?): Boolean {
        // Throws if editText is null despite the nullable type; an input type of 0 counts as
        // having none.
        return editText!!.inputType != 0
    }

    @JvmStatic
    val activeContext: Context?
        get() {
            // Order matters: the app-wide context wins even when no activity is started, then a
            // started MainActivity, then a started FullscreenActivity; null when none applies.
            if (MainActivity.appContext != null) {
                return MainActivity.appContext
            } else if (MainActivity.instance != null && MainActivity.isStarted) {
                return MainActivity.instance
            } else if (FullscreenActivity.instance != null && FullscreenActivity.isStarted) {
                return FullscreenActivity.instance
            }

            return null
        }

    @JvmStatic
    val isActivityVisible: Boolean
        get() = MainActivity.isStarted || FullscreenActivity.isStarted

    @JvmStatic
    val isNoActivityVisible: Boolean
        get() = !MainActivity.isStarted && !FullscreenActivity.isStarted

    @JvmStatic
    fun checkPlayServices(): Boolean {
        // Only the first call queries Play Services; later calls return the cached answer even if
        // availability changes.
        if (playServicesAvailable == null) {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val context = activeContext
            // Needs a non-null activeContext on this first call, or it throws.
            val playServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(context!!, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
            // A result code of 0 means available; any other code is cached as false.
            AppUtils.playServicesAvailable = (playServicesAvailable == 0)
        }

        return playServicesAvailable!!
    }

    /**
     * Deep equality: two nulls are equal, one null is not, sizes must match, and each key of the
     * first must map to an equal value in the second.
     */
    fun bundlesEqual(bundle: Bundle?, bundle2: Bundle?): Boolean {
        if (bundle == null && bundle2 == null) {
            return true
        } else if (bundle == null || bundle2 == null) {
            return false
        } else if (bundle.size() != bundle2.size()) {
            return false
        }

        // Equal sizes plus every key of bundle found in bundle2 mean the key sets match, so
        // bundle2 needs no separate pass.
        val keys: MutableIterator<*> = bundle.keySet().iterator()
        while (keys.hasNext()) {
            val key = keys.next() as String?
            if (!bundle2.containsKey(key)) {
                return false
            }

            val value1 = bundle[key]
            val value2 = bundle2[key]
            // A null value matches only a null value on the other side.
            if (value1 == null || value2 == null) {
                if (value1 != null || value2 != null) {
                    return false
                }
            } else if (value1 is Bundle) {
                // Nested Bundles recurse, so the call depth follows the nesting depth.
                if (value2 !is Bundle || !bundlesEqual(value1, value2)) {
                    return false
                }
            } else if (value1.javaClass.isArray) {
                // Arrays, primitive ones included, are compared element by element through
                // reflection, because equals on arrays compares identity; two IntArrays of [1, 2]
                // are equal here.
                val len = Array.getLength(value1)
                if (!value2.javaClass.isArray || len != Array.getLength(value2)) {
                    return false
                }

                for (i in 0..<len) {
                    if (!Objects.equal(Array.get(value1, i), Array.get(value2, i))) {
                        return false
                    }
                }
            } else {
                // All other values use their own equals.
                if (value1 != value2) {
                    return false
                }
            }
        }

        return true
    }

    @JvmStatic
    fun logFirebaseEvent(bundle: Bundle?, event: String?) {
        // Does nothing when no analytics instance is set; a null event throws inside the try and
        // is swallowed with any other exception, so logging never reaches the caller.
        val firebaseAnalytics = MainActivity.firebaseAnalytics
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(event!!, bundle)
            } catch (ignored: Exception) {
            }
        }
    }

    fun lerp(start: Float, end: Float, amount: Float): Float {
        // amount 0 gives start and 1 gives end; start 10, end 20, amount 0.25 gives 0.25*20 +
        // 0.75*10 = 12.5. Amounts outside 0..1 are not clamped and extrapolate.
        return amount * end + (1.0f - amount) * start
    }

    fun <T> readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? {
        // Reads an int marker first: nonzero means the object follows and creator builds it, 0
        // means null and nothing more is read. The writer must use the same layout.
        val hasValue = parcel.readInt()
        return if (hasValue != 0) creator.createFromParcel(parcel) else null
    }

    @JvmStatic
    fun copyJson(json: JSONObject): JSONObject {
        // Shallow copy: top-level keys are new, but nested JSONObject or JSONArray values are
        // shared with the source.
        val copy = JSONObject()
        for (key in json.keys()) {
            try {
                // A failed put is printed and that key is skipped, so the copy can hold fewer
                // keys.
                copy.put(key, json[key])
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return copy
    }

    @JvmStatic
    fun buildShareHymnIntent(context: Context?, edition: String, hymnNumber: Int?): Intent {
        // Builds a text/plain ACTION_SEND intent holding the hymn number, its page text and a link
        // built from edition and number.
        val hymnPageText = HymnCache.getPageText(context, edition, hymnNumber)
        val textBuilder = StringBuilder().apply {
            append("🎵 Himno # ").append(hymnNumber).append(" - ").append(hymnPageText)
            // Only the 1962 edition adds its edition name on a second line.
            if ("1962" == edition) {
                append("\n(Himnario ").append(AppConstants.editionNames[edition]).append(")")
            }
            append("\n\nEscúchalo en el Himnario Adventista:\n")
            // Edition 2009 with hymn 45 ends in /hymn/2009/45; a null hymnNumber is appended as
            // the text null.
            append("https://hymnal.example/hymn/").append(edition).append("/").append(hymnNumber)
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_TEXT, textBuilder.toString())

        return shareIntent
    }

    @JvmStatic
    fun buildReportEmailIntent(context: Context, edition: String?, hymnNumber: Int?): Intent {
        var hymnPageText = ""
        // Hymn details go in only when edition and number are both given; otherwise the body uses
        // the general prompt below.
        if (edition != null && hymnNumber != null) {
            hymnPageText = "Himno # " + hymnNumber + " (" + AppConstants.editionNames[edition] + ")\n\n" +
                    HymnCache.getPageText(context, edition, hymnNumber)
        }

        var version: String? = ""
        try {
            // Any failure reading the version is printed, and the subject is still built.
            version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val emailTitle = "Reporte de fallo en Himnario Adventista " + version
        var emailCuerpo = "Modelo: "
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.getDefault())
        val model = Build.MODEL.uppercase(Locale.getDefault())
        // Avoids repeating the maker when the model already starts with it: maker ACME with model
        // ACME X1 gives ACME X1, not ACME ACME X1.
        emailCuerpo += if (model.startsWith(manufacturer)) {
            model + ", API: "
        } else {
            "$manufacturer $model, API: "
        }
        emailCuerpo += Build.VERSION.SDK_INT
        emailCuerpo += "\n--------------------------\n"
        emailCuerpo += if (!hymnPageText.isEmpty()) {
            hymnPageText + "\n--------------------------\n\n" +
                    "Si hay algún problema con la letra del himno, por favor descríbelo, o si quieres reportar otro problema puedes escribirlo a continuación:\n\n"
        } else {
            "Si quieres reportar un problema puedes describirlo a continuación, puedes adjuntar imágenes o videos para ayudar a resolverlo más rápido.\n\n"
        }

        val intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a mailto URI limits handlers to email apps; recipient, subject and
        // body travel as extras.
        intent.setData(Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("reportes@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle)
        intent.putExtra(Intent.EXTRA_TEXT, emailCuerpo)

        return intent
    }

    @JvmStatic
    fun normalizeSearchText(text: String): String {
        var text = text
        // Folds text for accent-insensitive search. Lowercasing with Locale.US first means
        // uppercase accented letters are caught by the replacements below.
        text = text.trim { it <= ' ' }.lowercase(Locale.US)
        text = text.replace("á", "a")
        text = text.replace("é", "e")
        text = text.replace("í", "i")
        text = text.replace("ó", "o")
        text = text.replace("ú", "u")
        text = text.replace("ü", "u")
        text = text.replace("ñ", "n")
        // Runs last so the folded letters survive. Each other char, digits included, becomes one
        // space and spaces are not collapsed: " Canción 12! " gives "cancion" followed by four
        // spaces.
        text = text.replace("[^a-z]".toRegex(), " ")
        return text
    }

    @Throws(IOException::class)
    fun copyDirectory(sourceDir: File?, dest: File?) {
        // A missing or non-directory source copies nothing; a null source throws.
        if (!sourceDir!!.isDirectory) return

        if (sourceDir.exists()) {
            if (!dest!!.exists()) dest.mkdirs()
            val children = sourceDir.listFiles()
            // listFiles gives null on an I/O error, and then nothing is copied at this level.
            if (children != null) {
                for (child in children) {
                    if (child.isDirectory) {
                        copyDirectory(child, File(dest, child.name))
                    } else {
                        // Plain files are copied by StorageUtils.copyToDownloads, with source and
                        // target passed as absolute paths.
                        StorageUtils.copyToDownloads(child.absolutePath, File(dest, child.name).absolutePath)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun deleteRecursively(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            // Children go first because File.delete fails on a non-empty directory; each delete
            // result is ignored, so failures pass silently.
            for (child in fileOrDirectory.listFiles() ?: emptyArray()) deleteRecursively(child)
        }
        fileOrDirectory.delete()
    }

    /** Compares two strings, ignoring case for ASCII letters only. */
    fun equalsIgnoreAsciiCase(first: String, second: String): Boolean {
        val length = first.length
        // Identical instances skip the scan.
        if (first === second) {
            return true
        }
        if (length != second.length) {
            return false
        }
        for (i in 0..<length) {
            val c1 = first[i]
            val c2 = second[i]
            if (c1 != c2) {
                // Setting bit 0x20 lowercases an ASCII letter, and subtracting 'a' then gives
                // 0..25 only for letters: 'Q' (0x51) and 'q' (0x71) both give 16. Other chars give
                // 26 or more, or wrap to a high char, so they must match exactly.
                val letterIndex = ((c1.code or 0x20) - 'a'.code).toChar()
                if (letterIndex >= '\u001a' || letterIndex != ((c2.code or 0x20) - 'a'.code).toChar()) {
                    return false
                }
            }
        }
        return true
    }

    /** Resolves a theme attribute of the main activity and returns its data. */
    @JvmStatic
    fun getThemeAttributeData(attribute: Int): Int {
        val value = TypedValue()
        // Needs MainActivity.instance to be set; passing true resolves references, so data holds
        // the final value.
        MainActivity.instance!!.theme.resolveAttribute(attribute, value, true)
        return value.data
    }

    @JvmStatic
    fun pickImageSize(edition: String?, type: String?): Int {
        // Only three pairs have a table: 1962 image, 2009 image and 2009 music-sheet. Any other
        // edition or type returns 0.
        val sizes: List<Int>? = if ("1962" == edition && "image" == type) {
            AppConstants.screenWidthsC
        } else if ("2009" == edition) {
            if ("image" == type) {
                AppConstants.screenWidthsB
            } else if ("music-sheet" == type) {
                AppConstants.screenWidthsA
            } else {
                null
            }
        } else {
            null
        }
        if (sizes != null) {
            if (screenMinSize == 0) {
                // Measured once from the default display and cached, so later rotations don't
                // change the pick; needs a non-null activeContext the first time.
                val display: Display = (activeContext!!.getSystemService("window") as WindowManager).defaultDisplay
                val point = Point()
                display.getSize(point)
                screenMinSize = Math.min(point.x, point.y)
            }
            val minSize = screenMinSize
            // Largest available size that still fits the shorter screen side
            for (i in sizes.size - 1 downTo 0) {
                val size = sizes[i]
                if (minSize >= size) {
                    return size
                }
            }
            // The scan returns the last entry not above the shorter side. With sizes [480, 720,
            // 1080] and a side of 800 it returns 720; with 300 nothing fits, and the first entry,
            // 480, is returned.
            return sizes[0]
        }
        return 0
    }

    @JvmStatic
    fun formatDuration(seconds: Int): String {
        // Formats as m:ss: 125 gives 2:05 and 59 gives 0:59. Minutes never roll into hours (3725
        // gives 62:05), and a negative input gives 0:00.
        var minutes = 0
        var seconds = seconds
        if (seconds >= 60) {
            minutes = seconds / 60
            seconds %= 60
        }
        return minutes.toString() + ":" + (if (seconds < 10) "0" else "") + (if (seconds >= 0) seconds else 0)
    }

    @JvmStatic
    fun openPlayStore() {
        try {
            // Tries the market URI first and falls back to the web store page when no app handles
            // it; both need MainActivity.instance to be set.
            MainActivity.instance!!.startActivity(buildPlayStoreIntent("market://details"))
        } catch (anfe: ActivityNotFoundException) {
            MainActivity.instance!!.startActivity(buildPlayStoreIntent("https://play.google.com/store/apps/details"))
        }
    }

    fun buildPlayStoreIntent(uriSpec: String): Intent {
        // Appends the fixed package id as the id query parameter to either base URI.
        val uri = Uri.parse(uriSpec + "?id=mx.cynetia.himnario")
        return Intent(Intent.ACTION_VIEW, uri).apply {
            // NO_HISTORY keeps the store page off the back stack; NEW_DOCUMENT with MULTIPLE_TASK
            // opens it in a separate task.
            addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
        }
    }

    /** Use to force a value to be ASCII lowercase regardless of app locale.  */
    fun toLowerAscii(value: String): String {
        val length = value.length

        // Returns the same instance when there is no A-Z. Otherwise it copies once, at the first
        // uppercase letter, and flips bit 0x20 only on A-Z from there: "ÀbC" gives "Àbc".
        for (i in 0..<length) {
            val current = value[i]
            if (current in 'A'..'Z') {
                val chars = value.toCharArray()
                for (j in i..<length) {
                    val c = chars[j]
                    if (c in 'A'..'Z') {
                        chars[j] = (c.code xor 0x20).toChar()
                    }
                }
                return String(chars)
            }
        }

        return value
    }

    /** Use to force a value to be ASCII uppercase regardless of app locale.  */
    fun toUpperAscii(value: String): String {
        var length = value.length

        // Mirror of toLowerAscii for a-z: returns the input as is when no lowercase ASCII is
        // found, otherwise flips bit 0x20 on a-z from the first one.
        for (i in 0..<length) {
            val current = value[i]
            if (current in 'a'..'z') {
                val chars = value.toCharArray()
                for (j in i..<length) {
                    val c = chars[j]
                    if (c in 'a'..'z') {
                        chars[j] = (c.code xor 0x20).toChar()
                    }
                }
                return String(chars)
            }
        }

        return value
    }

    /**
     * Converts a zero-based value to its one-based position among six positions.
     *
     * @param enumValue the zero-based value to be converted
     * @return the position of that value, or 1 when it is out of range
     */
    fun toOneBased(enumValue: Int): Int {
        val positions = intArrayOf(1, 2, 3, 4, 5, 6)
        // 0 gives 1 and 5 gives 6, while 6 or -1 fall back to 1, so input 0 and out-of-range input
        // give the same result.
        for (candidatePosition in positions) {
            if (candidatePosition - 1 == enumValue) {
                return candidatePosition
            }
        }

        return 1
    }


}
