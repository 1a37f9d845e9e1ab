/*
 * Holds standalone helpers that share no state except featureAnalysisEnabled, which gates
 * logFeatureFromStack. Each one takes its inputs as arguments and finishes its work in a single
 * call. They produce a checked listener holder, feature keys written to preferences plus an
 * optional analysis log, a future wired to a completer, a callable run under relaxed disk rules,
 * and a list of bundles.
 */
package app.playlist3

import android.content.Context
import android.content.SharedPreferences
import analysis.AnalysisLogBuilder
import analysis.AnalysisLogType
import android.os.BaseBundle
import android.os.Bundle
import android.os.Looper
import android.os.StrictMode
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
import java.util.concurrent.Callable

// Library members of PlaylistStore (GMS ListenerHolders, Facebook SDK feature manager,
// CallbackToFutureAdapter-like startSuspended, GMA StrictModeUtil, analytics events to bundles),
// moved here unchanged: the app never calls them and they need library internals that no served
// version has.
object PlaylistStore {
    fun createListenerHolder(
        looper: Looper,
        listener: Any,
        listenerKey: String
    ): com.google.android.gms.common.api.internal.p_2<Any?> {
        // Arguments are checked in the order listener, looper, key, so when several are null the
        // message names the first one in that order.
        Preconditions.checkNotNull(listener, "Listener must not be null")
        Preconditions.checkNotNull(looper, "Looper must not be null")
        Preconditions.checkNotNull(listenerKey, "Listener type must not be null")
        return com.google.android.gms.common.api.internal.p_2<Any?>(looper, listener, listenerKey)
    }

    /**
     * Returns at once when analysis is off or there is no throwable. For each stack frame it finds
     * the feature whose prefix starts the frame's class name, stores its key in the
     * "com.facebook.internal.FEATURE_MANAGER" preferences and collects its name. The set keeps
     * each feature once, however many frames match.
     */
    fun logFeatureFromStack(e1: Throwable?) {
        if (!featureAnalysisEnabled || e1 == null) {
            return
        }

        // Record each SDK feature whose classes appear in the stack trace
        val detectedFeatures = HashSet<String?>()
        for (stackElement: StackTraceElement? in e1.getStackTrace()) {
            val className: String? = stackElement!!.getClassName()
            // The shared prefix map is filled under a lock only while it is empty, so the first
            // caller fills it and later frames and calls reuse it.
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
            // The first entry in the map's iteration order whose prefix matches wins. Frames with
            // no match stay Unknown and record nothing.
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
                // The key is "FBSDKFeature" followed by the feature's toString, so repeated hits
                // rewrite the same key with the same value.
                val key: String = "FBSDKFeature${feature}"
                val value = "18.1.3"
                prefs.edit().putString(key, value).apply()

                detectedFeatures.add(feature.toString())
            }
        }

        // The log file is written only when P_2.c() returns true and at least one feature was
        // found. Its timestamp is in seconds and its name is "analysis_log_" plus that value plus
        // ".json"; for example, timestamp 12345 gives analysis_log_12345.json.
        if (P_2.c() && !detectedFeatures.isEmpty()) {
            val features: JSONArray = JSONArray(detectedFeatures)
            val log: AnalysisLogBuilder = AnalysisLogBuilder()
            log.type = AnalysisLogType.Analysis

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
     * The completer is linked to its future before block runs, so the block can complete or cancel
     * through it at once. The tag starts as the block's class and becomes the block's return value
     * when that is non-null. An exception from attachCompleter is not rethrown; it fails the
     * returned future instead.
     */
    fun startSuspended(block: FutureResolver): CompleterFuture {
        val completer: FutureCompleter = FutureCompleter()
        completer.cancellationFuture = PendingFuture()

        val coroutine: CompleterFuture = CompleterFuture(completer)
        completer.future = coroutine
        completer.tag = block.javaClass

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
     * Runs the callable with the current thread policy widened to allow disk reads and writes, and
     * the finally block restores the saved policy whether call returns or throws. Any Throwable,
     * including one from the callable, is logged, reported through zzbwf and turned into null. A
     * null result therefore cannot tell a failure apart from a callable that returned null.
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
                StrictMode.setThreadPolicy(threadPolicy)
            }
        } catch (e: Throwable) {
            Log2.d("Unexpected exception.", e)
            zzbwf.zza(context).zzh(e, "StrictModeUtil.runWithLaxStrictMode")
            return null
        }
    }

    /**
     * Off by default, so logFeatureFromStack does nothing until this is set to true.
     */
    var featureAnalysisEnabled = false

    /**
     * Makes one Bundle per event, in input order, holding only the event's type and timestamp; an
     * empty list gives an empty list.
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
