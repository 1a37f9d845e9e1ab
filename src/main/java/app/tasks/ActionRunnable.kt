/*
 * Runs one small job chosen by an integer kind, casting the untyped owner and arg to the types
 * that kind needs and handing them to a static helper in the companion object. The jobs cover hymn
 * navigation and the queue sheet, text sizing, download and billing hooks, starting and stopping
 * playback, an HTTP round trip and resizing an ad web view. All three fields are set at
 * construction, so an instance can be queued and run later without relying on outside state. Kinds
 * 21 and 22 form a chain: 21 performs the blocking request and posts a new kind 22 instance
 * through UserAgentTask.mainHandler, and that instance hands the response body to the task's
 * callback.
 */
package app.tasks

import ads.bridge.AdScriptBridge
import ads.bridge.AdWebView
import android.widget.Toast
import app.catalog.UserAgentTask
import app.velmeza.pager.HymnPagerAdapter
import app.velmeza.pager.ImageLoaderHolder
import app.playlist.PlaylistSheetFragment
import app.playlist.PlayerCallback
import app.playlist2.Song
import app.playlist2.SongHolder
import app.util.AppUtils
import app.player.BillingManager
import app.player.PurchaseTask
import app.player.PlaybackController
import app.player.DownloadTask
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import mx.cynetia.himnario.R
import mx.cynetia.himnario.activity.MainActivity

/**
 * Same pattern as TaskRunnable, but kind comes first. A kind without a branch here does
 * nothing.
 */
class ActionRunnable(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val arg: Any?) : java.lang.Runnable {
    override fun run() {
        // Branches that cast arg to a non-null type (10, 12, 13, 14 and 21) throw on a null arg
        // right here. Kinds 17 to 20, 22 and 26 let a null arg through to their helper.
        when (kind) {
            10 -> {
                val owner = owner as MainActivity
                val arg = arg as SongHolder
                run10(owner, arg)
            }
            12 -> {
                val owner = owner as HymnPagerAdapter
                val arg = arg as IntArray
                run12(owner, arg)
            }
            13 -> {
                val owner = owner as HymnPagerAdapter
                val arg = arg as FloatArray
                run13(owner, arg)
            }
            14 -> {
                val owner = owner as ImageLoaderHolder
                val arg = arg as Array<String>
                run14(owner, arg)
            }
            17 -> {
                val owner = owner as BillingManager
                val arg = arg as PurchaseTask?
                run17(owner, arg)
            }
            18 -> {
                val owner = owner as DownloadTask
                val arg = arg as String?
                run18(owner, arg)
            }
            19 -> {
                val owner = owner as PlaybackController
                val arg = arg as SongHolder?
                run19(owner, arg)
            }
            20 -> {
                val owner = owner as PlaybackController
                val arg = arg as PlayerCallback?
                run20(owner, arg)
            }
            21 -> {
                val owner = owner as UserAgentTask
                val arg = arg as Array<String>
                run21(owner, arg)
            }
            22 -> {
                val owner = owner as UserAgentTask
                val arg = arg as String?
                run22(owner, arg)
            }
            26 -> {
                val owner = owner as AdScriptBridge
                val arg = arg as String?
                run26(owner, arg)
            }
        }
    }

    companion object {
        private fun run10(owner: MainActivity, arg: SongHolder) {
            MainActivity.firebaseAnalytics
            // arg.position serves as the action code tested below, while arg.index is forwarded
            // separately to selectHymnPage.
            val i2: Int = arg.position
            // Action 1 opens the song only when both version and number are set. Action 20 shows the
            // queue sheet, and any other action is ignored.
            if (i2 == 1) {
                val song: Song? = arg.song
                if (song != null && song.version != null && song.number != null) {
                    owner.selectHymnPage(song.version, song.number, arg.index)
                    return
                }
                // Returning even when the song is incomplete keeps action 1 from falling through
                // to the action 20 check below.
                return
            }
            if (i2 != 20) {
                return
            }
            // A new sheet is created on every call and registered under the tag
            // PlayerQueueBottomSheet, which FragmentManager.findFragmentByTag can later use to
            // find it.
            PlaylistSheetFragment().show(owner.supportFragmentManager, "PlayerQueueBottomSheet")
        }

        private fun run12(owner: HymnPagerAdapter, arg: IntArray) {
            // Only the first element is read. The same value goes to d_2.setTextSize with the
            // adapter's context first, and then to updateTextSize.
            val iZL = arg[0]
            com.bumptech.glide.d_2.setTextSize(owner.context, iZL)
            owner.updateTextSize(arg[0])
        }

        private fun run13(owner: HymnPagerAdapter, arg: FloatArray) {
            val fF: Float = arg[0]
            // The float is rounded, as PinchZoomListener rounds it for the slider and label, before
            // being applied like the int variant in run12.
            val iZL = Math.round(fF)
            // Math.round rounds halves upward, so 17.5 becomes 18, 17.49 becomes 17 and -2.5
            // becomes -2. Both calls receive the rounded value.
            com.bumptech.glide.d_2.setTextSize(owner.context, iZL)
            owner.updateTextSize(iZL)
        }

        private fun run14(owner: ImageLoaderHolder, arg: Array<String>) {
            val activity = owner.activity
            var string: String = activity.resources.getString(R.string.message_no_space)
            val str: String = arg.size.let { if (it == 0) "" else arg[0] }
            // The space message from resources is kept only when the first error text contains
            // space in any letter case, so Disk SPACE full keeps it. Timeout, or an empty array
            // read as an empty string, switches to the fixed literal.
            if (!str.lowercase(Locale.getDefault()).contains("space")) {
                string = "La descarga ha fallado."
            }
            // While AppUtils.isActivityVisible is false the message is built but no toast is
            // shown.
            if (AppUtils.isActivityVisible) {
                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
            }
        }

        private fun run17(owner: BillingManager, arg: PurchaseTask?) {
            owner.ensureConnected(arg)
        }

        private fun run18(owner: DownloadTask, arg: String?) {
            // arg may be null and is passed to progressText.setText unchanged.
            owner.progressText.setText(arg)
        }

        private fun run19(owner: PlaybackController, arg: SongHolder?) {
            // Kinds 19 and 20 share the PlaybackController owner and differ only in the call: 19
            // starts playback with a SongHolder, 20 stops it with a PlayerCallback, and either may
            // be null.
            owner.startPlayback(arg)
        }

        private fun run20(owner: PlaybackController, arg: PlayerCallback?) {
            owner.stopPlayback(arg)
        }

        /**
         * Blocks on network I/O, so it must not run on the main thread. The result is always
         * posted back as kind 22. It is null when the request throws or when method is not 1,
         * 2 or 3. Response lines are joined without line breaks.
         */
        private fun run21(owner: UserAgentTask, arg: Array<String>) {
            var strR: String? = null
            // 1 sends a GET, 2 a POST and 3 a PUT with the second element as body
            val method: Int = owner.method
            if (method == 1) {
                // The path in arg[0] is appended directly to UserAgentTask.apiBase with no
                // separator, so any slash must already be in one of them. This read happens before
                // the try.
                val str: String = arg[0]
                var connection: HttpURLConnection? = null
                try {
                    // No request method is set, so HttpURLConnection uses its default, GET.
                    connection = URL(UserAgentTask.apiBase + str).openConnection() as HttpURLConnection
                    connection.setRequestProperty("User-Agent", UserAgentTask.getUserAgent())
                    // getResponseCode sends the request and waits for the status. For a status of
                    // 400 or above, getInputStream then throws, so an error response lands in the
                    // catch and leaves strR null.
                    connection.getResponseCode()
                    val bufferedReader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val sb = StringBuilder()
                    // use closes the reader, and with it the connection's input stream, even if
                    // readLine throws.
                    bufferedReader.use {
                        while (true) {
                            val line = bufferedReader.readLine() ?: break
                            sb.append(line)
                        }
                    }
                    strR = sb.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // disconnect runs on success and on failure. connection is still null if
                    // openConnection or the cast threw.
                    connection?.disconnect()
                }
            } else if (method == 2 || method == 3) {
                // For POST and PUT, arg must hold the path and then the request body. Both reads
                // happen before the try.
                val str2: String = arg[0]
                val str3: String = arg[1]
                var connection: HttpURLConnection? = null
                try {
                    val url2 = URL(UserAgentTask.apiBase + str2)
                    connection = url2.openConnection() as HttpURLConnection
                    // Method 2 maps to POST and 3 to PUT; the rest of the setup is identical for
                    // both.
                    val strH: String = if (method == 2) "POST" else "PUT"
                    connection.setRequestMethod(strH)
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("User-Agent", UserAgentTask.getUserAgent())
                    // setDoOutput must be called before getOutputStream, otherwise
                    // HttpURLConnection refuses to open an output stream.
                    connection.setDoOutput(true)
                    // The body is written as UTF-8 bytes to match the JSON content type, and use
                    // closes the stream before the status is requested.
                    DataOutputStream(connection.getOutputStream()).use { dataOutputStream ->
                        dataOutputStream.write(str3.toByteArray(Charsets.UTF_8))
                        dataOutputStream.flush()
                    }
                    // As in the GET branch, an error status makes getInputStream throw, and the
                    // caught exception leaves the result null.
                    connection.getResponseCode()
                    val reader = InputStreamReader(connection.getInputStream())
                    val bufferedReader2 = BufferedReader(reader)
                    val sb2 = StringBuilder()
                    bufferedReader2.use {
                        while (true) {
                            val line = bufferedReader2.readLine() ?: break
                            sb2.append(line)
                        }
                    }
                    strR = sb2.toString()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                } finally {
                    connection?.disconnect()
                }
            }
            // Because the result travels in a new ActionRunnable, run22 executes on the thread of
            // UserAgentTask.mainHandler, not on the thread doing the I/O.
            UserAgentTask.mainHandler.post(ActionRunnable(22, owner, strR))
        }

        private fun run22(owner: UserAgentTask, arg: String?) {
            // The callback is read when kind 22 runs, not when the request started, so a callback
            // cleared in between drops the result. The body is wrapped in a one-element array,
            // which holds null on failure.
            val callback = owner.callback
            if (callback != null) {
                callback.onResult(arrayOf(arg))
            }
        }

        private fun run26(owner: AdScriptBridge, arg: String?) {
            // arg is parsed as a float, scaled by the screen density and truncated toward zero:
            // 250 at density 2.75 gives 687.5, so 687. A null arg fails at !!, and non-numeric
            // text fails in toFloat.
            val i2: Int = (arg!!.toFloat() * owner.context.resources.displayMetrics.density).toInt()
            val banner = owner.webView
            AdWebView.updateWebViewHeight(banner, i2)
            // onAdLoaded is reported only after the height has been updated, and only when the web
            // view has a listener set.
            val listener = banner.listener
            if (listener != null) {
                listener.onAdLoaded()
            }
        }
    }
}
