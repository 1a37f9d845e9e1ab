/*
 * Dispatches on kind to handlers that do six jobs: rebuild an analytics queue state, forward load
 * events, persist a non-fatal exception, issue reflective purchase queries through dynamic
 * proxies, start an emoji font load, and run two call sequences on com.facebook.login types. run()
 * casts owner, arg and extra for the chosen kind and calls one companion helper. Any kind other
 * than 0, 1 and 5 to 9 takes the else branch and must carry an x_2 owner. The purchase handlers
 * wrap their work in try blocks that report each Throwable to CrashGuard instead of rethrowing.
 */
package app.tasks

import android.os.Bundle
import android.util.Log
import android.util.Pair
import analytics.AnalyticsController
import analytics.AnalyticsState
import billing.ProxyCallHandler
import billing.ProxyInvocationHandlerBinder
import billing.ProxyInvocationHandlerHolder
import billing.ProxyRequest
import billing.PurchaseQueryHandler
import billing.ReflectionUtils
import collect.TimelineHolder
import collect.TrackGroupHolder
import crash.CrashReporterHolder
import app.events.EventMetadata
import emoji.ProviderLoaderHolder
import fontprovider.FontProviderLoader
import guard.CrashGuard
import loading.EmojiInitCallback
import media.TimelinePeriod
import source.MediaLoadData
import source.MediaPeriodId
import java.lang.reflect.Proxy
import java.util.concurrent.ThreadPoolExecutor

// Library kinds of TaskRunnable (ExoPlayer analytics 0-1, Crashlytics non-fatal 5, Facebook
// in-app-purchase proxies 6-7, EmojiCompat font loader 8, Facebook login 9 and the else branch),
// moved here unchanged: the app never constructs them and they need library internals that no
// served version has.
class TaskRunnable(@JvmField val owner: Any?, @JvmField val arg: Any?, @JvmField val extra: Any?, @JvmField val kind: Int) : java.lang.Runnable {
    override fun run() {
        // Kind 0 leaves extra uncast, and kind 5 passes arg and extra untyped; those casts happen
        // inside run0 and run5.
        when (kind) {
            0 -> {
                val owner = owner as PlayerSession
                val arg = arg as TrackGroupHolder
                run0(owner, arg, extra)
            }
            1 -> {
                val owner = owner as SourceEventForwarder
                val arg = arg as Pair<*, *>
                val extra = extra as MediaLoadData?
                run1(owner, arg, extra)
            }
            5 -> {
                val owner = owner as CrashReporterHolder
                run5(owner, arg, extra)
            }
            6 -> {
                val owner = owner as ProxyInvocationHandlerHolder
                val arg = arg as ProxyRequest
                val extra = extra as java.lang.Runnable?
                run6(owner, arg, extra)
            }
            7 -> {
                val owner = owner as ProxyInvocationHandlerBinder
                val arg = arg as ProxyRequest
                val extra = extra as java.lang.Runnable?
                run7(owner, arg, extra)
            }
            8 -> {
                val owner = owner as ProviderLoaderHolder
                val arg = arg as EmojiInitCallback
                val extra = extra as ThreadPoolExecutor
                run8(owner, arg, extra)
            }
            9 -> {
                val owner = owner as com.facebook.login.b_2
                val arg = arg as com.facebook.login.n_2
                val extra = extra as Bundle?
                run9(owner, arg, extra)
            }
            else -> {
                val owner = owner as com.facebook.login.x_2
                val arg = arg as com.facebook.login.n_2
                val extra = extra as Bundle?
                run10(owner, arg, extra)
            }
        }
    }

    companion object {
        private fun run0(owner: PlayerSession, arg: TrackGroupHolder, extra: Any?) {
            // arg.build() yields the period list, and the queue is replaced on every call, even
            // with an empty list. A non-empty list makes its first entry the playing period and
            // extra the reading one; an empty list leaves both unchanged.
            val list = arg.build()
            val c = owner.analytics
            val state = c.player!!
            val d = c.state
            d.queue = TimelineHolder.fromList(list)
            if (!list.isEmpty()) {
                d.playing = list[0] as MediaPeriodId?
                d.reading = extra as MediaPeriodId
            }
            // current is resolved only while it is still null, from the player, the new queue, the
            // playing period and period. An existing value is kept.
            if (d.current == null) {
                d.current = AnalyticsState.resolveCurrent(state, d.queue as TimelineHolder?, d.playing as MediaPeriodId?, d.period as TimelinePeriod?)
            }
            // The player must be an ExoPlayerImpl for currentTimeline. The state receives that
            // timeline only after the queue has been rebuilt.
            d.onTimelineChanged((state as ExoPlayerImpl).currentTimeline())
        }

        private fun run1(owner: SourceEventForwarder, arg: Pair<*, *>, extra: MediaLoadData?) {
            val controller = owner.sourceList.eventListener as AnalyticsController
            // arg.first must be an Int and arg.second a MediaPeriodId or null. Both are unpacked
            // from the Pair and passed with extra to onLoadData.
            controller.onLoadData(arg.first as Int, arg.second as MediaPeriodId?, extra)
        }

        private fun run5(owner: CrashReporterHolder, arg: Any?, extra: Any?) {
            val g = owner.controller
            val currentThread = Thread.currentThread()
            val currentTimeMillis = System.currentTimeMillis()
            val session = g!!.handler
            // Nothing is written while the handler reports busy; with no handler, the write
            // proceeds.
            if (session == null || !session.busy.get()) {
                // The time is captured before the check and cut to whole seconds by integer
                // division, so 125999 ms gives 125.
                val j = currentTimeMillis / 1000L
                val e = g.sessionId()
                if (e == null) {
                    Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null)
                } else {
                    // extra is read as string-to-string metadata and arg as the exception. The
                    // thread captured at entry is persisted with it under the type error.
                    val eventMetadata = EventMetadata(e, j, extra as Map<String, String>?)
                    val persister = g.persister!!
                    val str3 = "Persisting non-fatal event for session $e"
                    // The verbose line is built every time but logged only when the tag allows
                    // level 2, Log.VERBOSE.
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) Log.v("FirebaseCrashlytics", str3, null)
                    persister.persistEvent(arg as Exception?, currentThread, "error", eventMetadata, false)
                }
            }
        }

        private fun run6(owner: ProxyInvocationHandlerHolder, arg: ProxyRequest, extra: java.lang.Runnable?) {
            val cls = ProxyInvocationHandlerHolder::class.java
            // When CrashGuard has disabled this class, no query is sent. Otherwise any Throwable
            // below is reported for the class instead of thrown.
            if (!CrashGuard.isDisabled(cls)) {
                try {
                    val l2 = owner.listenerClass
                    // The proxy implements listenerClass and routes its calls to a
                    // PurchaseQueryHandler built from owner, the request and extra.
                    val proxy = Proxy.newProxyInstance(l2.classLoader, arrayOf(l2), PurchaseQueryHandler(owner, arg, extra))
                    val clientClass = owner.clientClass
                    val method = owner.queryMethod
                    var client: Any? = null
                    // If reading client is disabled or throws, client stays null and is still
                    // passed to invokeMethod, followed by arg.type and the proxy.
                    if (!CrashGuard.isDisabled(owner)) {
                        try {
                            client = owner.client
                        } catch (th: Throwable) {
                            CrashGuard.report(owner, th)
                        }
                    }
                    ReflectionUtils.invokeMethod(clientClass, method, client, arg.type, proxy)
                } catch (th: Throwable) {
                    CrashGuard.report(cls, th)
                }
            }
        }

        private fun run7(owner: ProxyInvocationHandlerBinder, arg: ProxyRequest, extra: java.lang.Runnable?) {
            val cls = ProxyInvocationHandlerBinder::class.java
            if (!CrashGuard.isDisabled(cls)) {
                try {
                    val listenerClass = owner.listenerClass
                    // Here the proxy's handler is a ProxyCallHandler that holds the request and
                    // extra in a two-element array, with 1 as its last argument.
                    val proxy = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass), ProxyCallHandler(owner, arrayOf<Any?>(arg, extra), 1))
                    val obj = owner.clientClass
                    val method = owner.queryMethod
                    var obj2: Any? = null
                    if (!CrashGuard.isDisabled(owner)) {
                        try {
                            obj2 = owner.client
                        } catch (th: Throwable) {
                            CrashGuard.report(owner, th)
                        }
                    }
                    val cls2 = owner.builderClass
                    var params: Any? = null
                    // params is built in three reflective steps: newBuilder, setType with
                    // arg.type, then build. If a step throws, it is reported, params stays null,
                    // and the query below still runs.
                    if (!CrashGuard.isDisabled(owner)) {
                        try {
                            val builder = ReflectionUtils.invokeMethod(owner.paramsClass, owner.newBuilderMethod, null)
                            val typedBuilder = ReflectionUtils.invokeMethod(cls2, owner.setTypeMethod, builder, arg.type)
                            params = ReflectionUtils.invokeMethod(cls2, owner.buildMethod, typedBuilder)
                        } catch (th: Throwable) {
                            CrashGuard.report(owner, th)
                        }
                    }
                    ReflectionUtils.invokeMethod(obj, method, obj2, params, proxy)
                } catch (th: Throwable) {
                    CrashGuard.report(cls, th)
                }
            }
        }

        private fun run8(owner: ProviderLoaderHolder, arg: EmojiInitCallback, extra: ThreadPoolExecutor) {
            try {
                // A null config is turned into an exception so that the catch reports it through
                // arg.onFailed like any other failure.
                val config = FontProviderLoader.load(owner.context) ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                val fontLoader = config.loader as androidx.emoji2.text.n_2
                // The executor is assigned to the loader inside a synchronized block before the
                // load starts with a callback wrapping arg and the same executor.
                synchronized(fontLoader.d) {
                    fontLoader.f = extra
                }
                (config.loader as androidx.emoji2.text.g_2).a(androidx.emoji2.text.i(arg, extra))
            } catch (th: Throwable) {
                // On any failure arg is told and the executor is shut down, after which
                // ThreadPoolExecutor rejects new tasks.
                arg.onFailed(th)
                extra.shutdown()
            }
        }

        private fun run9(owner: com.facebook.login.b_2, arg: com.facebook.login.n_2, extra: Bundle?) {
            // q receives the bundle only if i returns normally. An r_2 thrown by i or by that q
            // call leads to a second q call with a null bundle and the exception.
            try {
                owner.i(arg, extra)
                owner.q(arg, extra, null)
            } catch (e2: com.facebook.r_2) {
                owner.q(arg, null, e2)
            }
        }

        private fun run10(owner: com.facebook.login.x_2, arg: com.facebook.login.n_2, extra: Bundle?) {
            // After i, p receives the bundle. A z_2 is unpacked through the value read from its a
            // field into o's arguments, and the string template turns a null b into the text null.
            // An r_2 calls o with only its message.
            try {
                owner.i(arg, extra)
                owner.p(arg, extra)
            } catch (e3: com.facebook.z_2) {
                val error = e3.a
                owner.o(arg, error.d, error.a(), "${error.b}")
            } catch (e4: com.facebook.r_2) {
                owner.o(arg, null, e4.message, null)
            }
        }
    }
}
