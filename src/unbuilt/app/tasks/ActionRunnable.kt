package app.tasks

import ads.AdHeightTask
import ads.BannerContainer
import analytics.CollectorEvent
import analytics.MetricsReporter
import android.app.job.JobParameters
import android.graphics.Typeface
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.os.Handler
import android.support.v4.media.session.n_2
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.catalog.UserAgentTask
import app.velmeza.pager.HymnPagerAdapter
import app.velmeza.pager.ImageLoaderHolder
import app.playlist.PlaylistSheetFragment
import app.playlist.QueueEntry
import app.playlist2.Song
import app.playlist2.SongHolder
import app.util.AppUtils
import audio.AudioEventTask
import audio.AudioOutputRenderer
import audio.AudioTrackInfo
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import components.ProviderSet
import components.ProviderSlot
import events.EventDispatcher
import extractor.SeekTable
import fonts.TypefaceCallback
import guard.CrashGuard
import inject.ProviderCallback
import inject.ProviderValue
import jobs.EventTimeTask
import media.MediaTimeline
import media.VideoDimensions
import screens.ItemBinder
import screens.ItemEntry
import screens.PlayerPanel
import screens.TitleHolder
import source.MediaPeriodId
import source.StreamingPeriod
import util.Diagnostics
import util.ValueConsumer
import video.VideoListenerHolder
import watchers.InputWatcher
import wrapper.RendererRef
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.Arrays
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import mx.cynetia.himnario.activity.MainActivity

/**
 * Same pattern as TaskRunnable, but kind comes first. Any kind other than 0 to 28 takes the
 * ProviderSet branch.
 */
class ActionRunnable(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val arg: Any?) : java.lang.Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val owner = owner as ExoPlayerImpl
                val arg = arg as PlaybackInfoUpdate
                run0(owner, arg)
            }
            1 -> {
                val owner = owner as PlaybackWorker
                val arg = arg as QueuedMessage
                run1(owner, arg)
            }
            2 -> {
                val owner = owner as MetricsReporter
                val arg = arg as TrackChangeEvent
                run2(owner, arg)
            }
            3 -> {
                val owner = owner as MetricsReporter
                val arg = arg as NetworkEvent
                run3(owner, arg)
            }
            4 -> {
                val owner = owner as MetricsReporter
                val arg = arg as PlaybackErrorEvent
                run4(owner, arg)
            }
            5 -> {
                val owner = owner as MetricsReporter
                val arg = arg as PlaybackMetrics
                run5(owner, arg)
            }
            6 -> {
                val owner = owner as MetricsReporter
                val arg = arg as PlaybackStateEvent
                run6(owner, arg)
            }
            7 -> {
                val owner = owner as EventDispatcher
                val arg = arg as CounterSnapshot
                run7(owner, arg)
            }
            8 -> {
                val owner = owner as RendererRef
                val arg = arg as AudioTrackInfo?
                run8(owner, arg)
            }
            9 -> {
                val owner = owner as JobInfoSchedulerService
                val arg = arg as JobParameters
                run9(owner, arg)
            }
            10 -> {
                val owner = owner as MainActivity
                val arg = arg as SongHolder
                run10(owner, arg)
            }
            11 -> {
                val owner = owner as TypefaceCallback
                val arg = arg as Typeface?
                run11(owner, arg)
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
            15 -> {
                val owner = owner as ValueConsumer
                val arg = arg as Any?
                run15(owner, arg)
            }
            16 -> {
                val owner = owner as StreamingPeriod
                val arg = arg as SeekTable?
                run16(owner, arg)
            }
            17 -> {
                val owner = owner as ItemBinder
                val arg = arg as ItemEntry?
                run17(owner, arg)
            }
            18 -> {
                val owner = owner as TitleHolder
                val arg = arg as String?
                run18(owner, arg)
            }
            19 -> {
                val owner = owner as PlayerPanel
                val arg = arg as SongHolder?
                run19(owner, arg)
            }
            20 -> {
                val owner = owner as PlayerPanel
                val arg = arg as QueueEntry?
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
            23 -> {
                val owner = owner as EventDispatcher
                val arg = arg as VideoDimensions?
                run23(owner, arg)
            }
            24 -> {
                val owner = owner as n_2
                val arg = arg as VideoDimensions?
                run24(owner, arg)
            }
            25 -> {
                val owner = owner as n_2
                val arg = arg as CounterSnapshot
                run25(owner, arg)
            }
            26 -> {
                val owner = owner as AdHeightTask
                val arg = arg as String?
                run26(owner, arg)
            }
            27 -> {
                val owner = owner as View
                val arg = arg as InputWatcher?
                run27(owner, arg)
            }
            28 -> {
                val owner = owner as ProviderSlot
                val arg = arg as ProviderValue?
                run28(owner, arg)
            }
            else -> {
                val owner = owner as ProviderSet
                val arg = arg as ProviderValue?
                run29(owner, arg)
            }
        }
    }

    companion object {
        /**
         * Applies a playback info update only once every pending ack is counted down. For example,
         * with pendingAcks 3, an update carrying 2 leaves 1 and is not applied, and a later one
         * carrying 1 reaches 0 and is applied. Discontinuity flags from skipped updates are kept
         * until then.
         */
        private fun run0(owner: ExoPlayerImpl, arg: PlaybackInfoUpdate) {
            val i2 = owner.pendingAcks - arg.ackCount
            owner.pendingAcks = i2
            if (arg.hasDiscontinuity) {
                owner.pendingReason = arg.discontinuityReason
                owner.pendingDiscontinuity = true
            }
            if (i2 == 0) {
                val info = arg.playbackInfo as PlaybackSnapshot
                val timeline = info.timeline
                // Going from a nonempty timeline to an empty one drops the masked seek position.
                if (!owner.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                    owner.maskingWindowIndex = -1
                    owner.maskingPositionMs = 0L
                }
                if (!timeline.isEmpty()) {
                    // The timeline must be a CompositeTimeline with exactly one child per source
                    // snapshot. Children are paired with snapshots by index.
                    val list = Arrays.asList(*(timeline as CompositeTimeline).timelines)
                    Diagnostics.checkState(list.size == owner.sourceSnapshots.size)
                    var i3 = 0
                    while (i3 < list.size) {
                        (owner.sourceSnapshots[i3] as SourceSnapshot).timeline = list[i3] as MediaTimeline?
                        i3++
                    }
                }
                val z: Boolean
                val longValue: Long
                if (owner.pendingDiscontinuity) {
                    // A discontinuity is reported only if the period or the position actually
                    // changed.
                    z = info.periodId != owner.playbackInfo.periodId || info.discontinuityStartUs != owner.playbackInfo.positionUs
                    // With no change the value is -9223372036854775807L, which is Long.MIN_VALUE +
                    // 1. For an ad or an empty timeline it is the raw start. Otherwise the
                    // period's window offset is added, so 2_000_000 us plus 500_000 gives
                    // 2_500_000.
                    longValue = if (!z || timeline.isEmpty() || info.periodId.isAd()) {
                        if (z) info.discontinuityStartUs else -9223372036854775807L
                    } else {
                        val playbackDurationUs: Long = info.discontinuityStartUs
                        val period = owner.period
                        // Fills owner.period in place, and the next line reads it from there.
                        timeline.periodByUid(info.periodId.periodUid, period)
                        playbackDurationUs + period.positionInWindowUs
                    }
                } else {
                    z = false
                    longValue = -9223372036854775807L
                }
                // The flag is cleared even when no discontinuity was reported. pendingReason is
                // left as is.
                owner.pendingDiscontinuity = false
                owner.updatePlaybackInfo(info, 1, z, owner.pendingReason, longValue, -1)
            }
        }

        private fun run1(owner: PlaybackWorker, arg: QueuedMessage) {
            try {
                // The empty block only takes and releases arg's monitor. Writes made under that
                // lock by another thread are therefore visible before the message is read.
                synchronized(arg) {}
                try {
                    arg.target.handleMessage(arg.type, arg.payload)
                } finally {
                    // The message is marked processed even when handling throws.
                    arg.markProcessed(true)
                }
            } catch (e2: PlaybackFailure) {
                Diagnostics.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e2)
                // Logged, then rethrown unchecked so the failure surfaces on this thread.
                throw RuntimeException(e2)
            }
        }

        private fun run10(owner: MainActivity, arg: SongHolder) {
            MainActivity.firebaseAnalytics
            val i2: Int = arg.action
            // Action 1 opens the song only when both name and number are set. Action 20 shows the
            // queue sheet, and any other action is ignored.
            if (i2 == 1) {
                val song: Song? = arg.song
                if (song != null && song.name != null && song.number != null) {
                    owner.openSong(song.name, song.number, arg.payload)
                    return
                }
                return
            }
            if (i2 != 20) {
                return
            }
            PlaylistSheetFragment().showSheet(owner.supportFragmentManager, "PlayerQueueBottomSheet")
        }

        private fun run11(owner: TypefaceCallback, arg: Typeface?) {
            owner.deliver(arg)
        }

        private fun run12(owner: HymnPagerAdapter, arg: IntArray) {
            val iZL = arg[0]
            com.bumptech.glide.d_2.A(owner.context, iZL)
            owner.applySetting(arg[0])
        }

        private fun run13(owner: HymnPagerAdapter, arg: FloatArray) {
            val fF: Float = arg[0]
            // The float is truncated toward zero, so 2.7 becomes 2, before being applied like the
            // int variant in run12.
            val iZL = fF.toInt()
            com.bumptech.glide.d_2.A(owner.context, iZL)
            owner.applySetting(iZL)
        }

        private fun run14(owner: ImageLoaderHolder, arg: Array<String>) {
            val activity = owner.activity
            // The resource text is shown only when the first element mentions "space" in any
            // letter case. Otherwise the fixed message replaces it. An empty array counts as no
            // match.
            var string: String = activity.resources.getString(2131820964)
            val str: String = arg.size.let { if (it == 0) "" else arg[0] }
            if (!str.lowercase(Locale.getDefault()).contains("space")) {
                string = "La descarga ha fallado."
            }
            if (AppUtils.canNotify()) {
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(activity, string, 0).show()
            }
        }

        private fun run15(owner: ValueConsumer, arg: Any?) {
            owner.accept(arg)
        }

        private fun run16(owner: StreamingPeriod, arg: SeekTable?) {
            owner.setSeekMap(arg)
        }

        private fun run17(owner: ItemBinder, arg: ItemEntry?) {
            owner.bind(arg)
        }

        private fun run18(owner: TitleHolder, arg: String?) {
            owner.holder.setText(arg)
        }

        private fun run19(owner: PlayerPanel, arg: SongHolder?) {
            owner.handleAction(arg)
        }

        private fun run2(owner: MetricsReporter, arg: TrackChangeEvent) {
            owner.session.reportTrackChangeEvent(arg)
        }

        private fun run20(owner: PlayerPanel, arg: QueueEntry?) {
            owner.showQueueItem(arg)
        }

        /**
         * Blocks on network I/O, so it must not run on the main thread. The result is always
         * posted back as kind 22. It is null when the request throws or when hymnNumber is not 1,
         * 2 or 3. Response lines are joined without line breaks.
         */
        private fun run21(owner: UserAgentTask, arg: Array<String>) {
            var strR: String? = null
            // 1 sends a GET, 2 a POST and 3 a PUT with the second element as body
            val i2: Int = owner.hymnNumber
            if (i2 == 1) {
                val str: String = arg[0]
                try {
                    // arg[0] is appended directly to the base, so it must start with the path
                    // separator.
                    val connection = URL("https://api.app.example$str").openConnection() as HttpsURLConnection
                    connection.setRequestProperty("User-Agent", UserAgentTask.userAgent())
                    // Forces the request to be sent. For an error status, getInputStream throws,
                    // the catch runs, and the result stays null.
                    connection.getResponseCode()
                    val bufferedReader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val sb = StringBuilder()
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        sb.append(line)
                    }
                    bufferedReader.close()
                    strR = sb.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (i2 == 2 || i2 == 3) {
                val str2: String = arg[0]
                val str3: String = arg[1]
                try {
                    val url2 = URL("https://api.app.example$str2")
                    val connection = url2.openConnection() as HttpsURLConnection
                    val strH: String = if (i2 == 2) "POST" else "PUT"
                    connection.setRequestMethod(strH)
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("User-Agent", UserAgentTask.userAgent())
                    connection.setDoOutput(true)
                    val dataOutputStream = DataOutputStream(connection.getOutputStream())
                    dataOutputStream.writeBytes(str3)
                    dataOutputStream.flush()
                    dataOutputStream.close()
                    connection.getResponseCode()
                    val reader = InputStreamReader(connection.getInputStream())
                    val bufferedReader2 = BufferedReader(reader)
                    val sb2 = StringBuilder()
                    while (true) {
                        val line = bufferedReader2.readLine() ?: break
                        sb2.append(line)
                    }
                    bufferedReader2.close()
                    strR = sb2.toString()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
            UserAgentTask.mainHandler.post(ActionRunnable(22, owner, strR))
        }

        private fun run22(owner: UserAgentTask, arg: String?) {
            val callback = owner.callback
            // With no callback registered, the result is dropped.
            if (callback != null) {
                callback.onResult(arrayOf(arg))
            }
        }

        private fun run23(owner: EventDispatcher, arg: VideoDimensions?) {
            (owner.listener as VideoListenerHolder).videoListener.onVideoSizeChanged(arg)
        }

        private fun run24(owner: n_2, arg: VideoDimensions?) {
            val player = (owner.c as PlayerEventRelay).player!!
            val event = VideoSizeEvent(arg)
            player.listeners.sendEvent(25, event)
        }

        private fun run25(owner: n_2, arg: CounterSnapshot) {
            // Empty block for memory visibility, as in run1. The counters are read only inside the
            // event task.
            synchronized(arg) {}
            val collector = (owner.c as PlayerEventRelay).player.analyticsCollector
            val eventTime = collector.eventTime(collector.state.playing as MediaPeriodId?)
            collector.sendEvent(eventTime, 1020, EventTimeTask(eventTime, arg, 8))
        }

        private fun run26(owner: AdHeightTask, arg: String?) {
            // arg must be a numeric string, scaled by the display density and truncated. For
            // example, "12.5" at density 2.0 gives 25. A null or non-numeric value throws here,
            // before any height is applied.
            val i2: Int = (arg!!.toFloat() * owner.context.resources.displayMetrics.density).toInt()
            val banner = owner.banner
            BannerContainer.applyHeight(banner, i2)
            val listener = banner.listener
            if (listener != null) {
                listener.onAdLoaded()
            }
        }

        private fun run27(owner: View, arg: InputWatcher?) {
            if (!CrashGuard.isDisabled(InputWatcher::class.java)) {
                try {
                    // Only EditText views get watched, and arg must be non-null for them. Any
                    // throw is reported to CrashGuard instead of propagating.
                    if (owner is EditText) {
                        arg!!.watch(owner)
                    }
                } catch (th: Throwable) {
                    CrashGuard.report(InputWatcher::class.java, th)
                }
            }
        }

        /**
         * One-shot provide. A second call throws. The callback is taken and cleared under the
         * lock, together with storing the value, so it can be handed out only once.
         */
        private fun run28(owner: ProviderSlot, arg: ProviderValue?) {
            if (owner.value !== ProviderSlot.UNSET) {
                throw IllegalStateException("provide() can be called only once.")
            }
            var callback: ProviderCallback?
            synchronized(owner) {
                callback = owner.callback
                owner.callback = null
                owner.value = arg
            }
            // Called outside the lock. It throws if no callback was registered.
            callback!!.onProvided(arg)
        }

        private fun run3(owner: MetricsReporter, arg: NetworkEvent) {
            owner.session.reportNetworkEvent(arg)
        }

        private fun run4(owner: MetricsReporter, arg: PlaybackErrorEvent) {
            owner.session.reportPlaybackErrorEvent(arg)
        }

        private fun run5(owner: MetricsReporter, arg: PlaybackMetrics) {
            owner.session.reportPlaybackMetrics(arg)
        }

        private fun run6(owner: MetricsReporter, arg: PlaybackStateEvent) {
            owner.session.reportPlaybackStateEvent(arg)
        }

        private fun run7(owner: EventDispatcher, arg: CounterSnapshot) {
            synchronized(arg) {}
            val relay = owner.listener as PlayerEventRelay
            val collector = relay.player.analyticsCollector
            collector.sendEvent(collector.eventTime(collector.state.playing as MediaPeriodId?), 1013, CollectorEvent(4))
        }

        private fun run8(owner: RendererRef, arg: AudioTrackInfo?) {
            val dispatcher = (owner.target as AudioOutputRenderer).eventDispatcher
            val handler: Handler? = dispatcher.handler as Handler?
            handler?.post(AudioEventTask(9, dispatcher, arg))
        }

        private fun run9(owner: JobInfoSchedulerService, arg: JobParameters) {
            JobInfoSchedulerService.a
            // false means the job is not asked to be rescheduled.
            owner.jobFinished(arg, false)
        }

        /**
         * Until values exists, providers are queued unresolved in pending. After that, each is
         * resolved at once with get(), so arg must be non-null then.
         */
        private fun run29(owner: ProviderSet, arg: ProviderValue?) {
            synchronized(owner) {
                if (owner.values == null) {
                    owner.pending.add(arg)
                } else {
                    owner.values.add(arg!!.get())
                }
            }
        }
    }
}
