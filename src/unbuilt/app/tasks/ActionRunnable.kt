/*
 * Dispatches on kind in the same way as the app's ActionRunnable, but these handlers drive player
 * and media state. They acknowledge queued playback-info updates, deliver queued messages, forward
 * metrics, video size and audio events, finish scheduled jobs, pass values to consumers and seek
 * maps, attach input watchers, and fill deferred providers. run() casts owner and arg, then calls
 * one companion helper. Several helpers enter an empty synchronized block on arg before reading
 * it, and the provider helpers change owner while holding its lock, so ordering with other threads
 * rests on those monitors.
 */
package app.tasks

import android.view.View
import android.widget.EditText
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
import source.MediaPeriodId
import source.StreamingPeriod
import util.Diagnostics
import util.ValueConsumer
import video.VideoListenerHolder
import watchers.InputWatcher
import wrapper.RendererRef
import java.util.Arrays

// Library kinds of ActionRunnable (ExoPlayerImpl 0-1, MediaMetrics 2-6, ExoPlayer analytics and
// video size 7 and 23-25, audio renderer 8, DataTransport JobInfoSchedulerService 9, Typeface
// callback 11, Consumer 15, setSeekMap 16, Facebook codeless InputWatcher 27, Firebase components
// OptionalProvider 28 and LazySet, the else branch), moved here unchanged: the app never constructs
// them and they need library internals that no served version has.
class ActionRunnable(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val arg: Any?) : java.lang.Runnable {
    override fun run() {
        // Unlike the app's runnable, unmatched kinds are not ignored. 10, 12 to 14, 17 to 22, 26
        // and any other value reach the else branch and its ProviderSet cast, which throws
        // ClassCastException unless owner is one.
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
            11 -> {
                val owner = owner as TypefaceCallback
                val arg = arg as Typeface?
                run11(owner, arg)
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
        private fun run0(owner: ExoPlayerImpl, arg: PlaybackInfoUpdate) {
            // pendingAcks is reduced by the update's ackCount. With 3 pending and ackCount 2 it
            // drops to 1 and nothing is applied; a later update with ackCount 1 brings it to 0,
            // and only that update is applied.
            val i2 = owner.pendingAcks - arg.ackCount
            owner.pendingAcks = i2
            // The discontinuity is latched on owner instead of being applied now. A discontinuity
            // that arrives while acks are still pending is therefore reported with the later
            // update that brings the count to zero.
            if (arg.hasDiscontinuity) {
                owner.pendingReason = arg.discontinuityReason
                owner.pendingDiscontinuity = true
            }
            if (i2 == 0) {
                val info = arg.playbackInfo as PlaybackSnapshot
                val timeline = info.timeline
                // Only the change from a non-empty to an empty timeline resets the masking index
                // to -1 and the masking position to 0; an empty timeline that was already empty
                // leaves them alone.
                if (!owner.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                    owner.maskingWindowIndex = -1
                    owner.maskingPositionMs = 0L
                }
                if (!timeline.isEmpty()) {
                    // The new timeline is cast to CompositeTimeline, whose child timelines must
                    // pair one to one with sourceSnapshots. checkState enforces equal counts
                    // before each snapshot receives its child by position.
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
                    // A latched discontinuity is reported only if the period or the start position
                    // actually changed. A pending flag with the same period and position yields z
                    // false.
                    z = info.periodId != owner.playbackInfo.periodId || info.discontinuityStartUs != owner.playbackInfo.positionUs
                    // Unless a change is reported, the fixed constant is used. For an ad period or
                    // an empty timeline, discontinuityStartUs passes through as is. Otherwise
                    // positionInWindowUs is added: 5000000 plus 2000000 gives 7000000.
                    longValue = if (!z || timeline.isEmpty() || info.periodId.isAd()) {
                        if (z) info.discontinuityStartUs else -9223372036854775807L
                    } else {
                        val playbackDurationUs: Long = info.discontinuityStartUs
                        val period = owner.period
                        // periodByUid fills the reusable owner.period in place, and the code reads
                        // positionInWindowUs from it afterwards instead of using the return value.
                        timeline.periodByUid(info.periodId.periodUid, period)
                        playbackDurationUs + period.positionInWindowUs
                    }
                } else {
                    z = false
                    longValue = -9223372036854775807L
                }
                // The flag is cleared before updatePlaybackInfo, so anything that call triggers
                // sees no pending discontinuity. pendingReason keeps its last value.
                owner.pendingDiscontinuity = false
                owner.updatePlaybackInfo(info, 1, z, owner.pendingReason, longValue, -1)
            }
        }

        private fun run1(owner: PlaybackWorker, arg: QueuedMessage) {
            try {
                // The empty synchronized block acquires and releases arg's monitor. This makes
                // writes made under that lock by another thread visible before the message is
                // read.
                synchronized(arg) {}
                try {
                    arg.target.handleMessage(arg.type, arg.payload)
                } finally {
                    // markProcessed runs even when handleMessage throws, so the message is marked
                    // either way. A PlaybackFailure is then logged and rethrown wrapped in
                    // RuntimeException.
                    arg.markProcessed(true)
                }
            } catch (e2: PlaybackFailure) {
                Diagnostics.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e2)
                throw RuntimeException(e2)
            }
        }
        /**
         * Kinds 11, 15 and 16 pass arg, possibly null, straight to a single owner method.
         */
        private fun run11(owner: TypefaceCallback, arg: Typeface?) {
            owner.deliver(arg)
        }

        private fun run15(owner: ValueConsumer, arg: Any?) {
            owner.accept(arg)
        }

        private fun run16(owner: StreamingPeriod, arg: SeekTable?) {
            owner.setSeekMap(arg)
        }

        private fun run2(owner: MetricsReporter, arg: TrackChangeEvent) {
            // Kinds 2 to 6 each forward one event object, unchanged, to the matching report method
            // on owner.session.
            owner.session.reportTrackChangeEvent(arg)
        }

        /**
         * owner.listener must be a VideoListenerHolder or the cast throws. The size may be null
         * and is passed on as is.
         */
        private fun run23(owner: EventDispatcher, arg: VideoDimensions?) {
            (owner.listener as VideoListenerHolder).videoListener.onVideoSizeChanged(arg)
        }

        private fun run24(owner: n_2, arg: VideoDimensions?) {
            // The relay's player must be present or !! throws. The size is wrapped in a
            // VideoSizeEvent and sent through player.listeners with id 25.
            val player = (owner.c as PlayerEventRelay).player!!
            val event = VideoSizeEvent(arg)
            player.listeners.sendEvent(25, event)
        }

        private fun run25(owner: n_2, arg: CounterSnapshot) {
            synchronized(arg) {}
            // The event time is derived from the period the collector state marks as playing. The
            // same CounterSnapshot is passed into EventTimeTask with 8 as its last argument, under
            // code 1020.
            val collector = (owner.c as PlayerEventRelay).player.analyticsCollector
            val eventTime = collector.eventTime(collector.state.playing as MediaPeriodId?)
            collector.sendEvent(eventTime, 1020, EventTimeTask(eventTime, arg, 8))
        }

        private fun run27(owner: View, arg: InputWatcher?) {
            // When CrashGuard has disabled InputWatcher nothing happens. Otherwise only EditText
            // owners are watched, arg must then be non-null, and any throw is reported to
            // CrashGuard instead of propagating.
            if (!CrashGuard.isDisabled(InputWatcher::class.java)) {
                try {
                    if (owner is EditText) {
                        arg!!.watch(owner)
                    }
                } catch (th: Throwable) {
                    CrashGuard.report(InputWatcher::class.java, th)
                }
            }
        }

        private fun run28(owner: ProviderSlot, arg: ProviderValue?) {
            // Any value other than UNSET means a value was already provided, so a second call
            // throws. This check is made before the lock is taken.
            if (owner.value !== ProviderSlot.UNSET) {
                throw IllegalStateException("provide() can be called only once.")
            }
            var callback: ProviderCallback?
            synchronized(owner) {
                callback = owner.callback
                owner.callback = null
                owner.value = arg
            }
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
            // Same empty-lock handshake as run1. After it, the snapshot is not read again; only a
            // CollectorEvent(4) is sent under code 1013 at the playing period's event time.
            synchronized(arg) {}
            val relay = owner.listener as PlayerEventRelay
            val collector = relay.player.analyticsCollector
            collector.sendEvent(collector.eventTime(collector.state.playing as MediaPeriodId?), 1013, CollectorEvent(4))
        }

        private fun run8(owner: RendererRef, arg: AudioTrackInfo?) {
            val dispatcher = (owner.target as AudioOutputRenderer).eventDispatcher
            // The audio info is not handled here but reposted to the dispatcher's handler as
            // AudioEventTask kind 9. With no handler, it is dropped.
            val handler: Handler? = dispatcher.handler as Handler?
            handler?.post(AudioEventTask(9, dispatcher, arg))
        }
        private fun run9(owner: JobInfoSchedulerService, arg: JobParameters) {
            JobInfoSchedulerService.a
            // jobFinished with wantsReschedule false tells JobScheduler the job is complete and
            // should not be run again for these parameters.
            owner.jobFinished(arg, false)
        }

        private fun run29(owner: ProviderSet, arg: ProviderValue?) {
            // Under owner's lock, while values is still null, arg is parked in pending unresolved.
            // Once values exists, arg is resolved with get() and only the result is stored, so arg
            // must then be non-null.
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
