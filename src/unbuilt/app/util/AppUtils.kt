/*
 * Ad request helpers read the query_info_type string from request extras and map requester_type_0
 * through requester_type_8 either to zzflr constants or to bare digit strings. classifyAdRequest
 * sorts a request into codes 1 to 5. The rest dispatch an ad event behind a flag, read a finished
 * future without blocking, and wrap a Source.
 */
package app.util

import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import app.ads.AdRequestParcel
import app.ads.AdsSingletons
import app.async.ResultFuture
import app.pipeline.Source
import app.pipeline.SourceWrapper
import app.tasks.DispatchRunnable
import com.google.android.gms.internal.ads.zzbeu
import com.google.android.gms.internal.ads.zzcbv
import com.google.android.gms.internal.ads.zzdvn
import com.google.android.gms.internal.ads.zzfgn
import com.google.android.gms.internal.ads.zzflr
import java.util.concurrent.ExecutionException

// Library members of AppUtils (Google Mobile Ads SCAR request types, Guava getDone, pipeline
// Source.wrap), moved here unchanged: the app never calls them and they need library internals
// that no served version has.
object AppUtils {
    fun getScarRequestType(bundle: Bundle): zzflr {
        var source = bundle
        // Extras nested under the AdMob adapter key replace the top level when present; the type
        // is then read only from them, with no fallback to the outer bundle.
        val neededAdditionalParameters = bundle.getBundle("com.google.ads.mediation.admob.AdMobAdapter")
        if (neededAdditionalParameters != null) {
            source = neededAdditionalParameters
        }

        val typeName = source.getString("query_info_type")
        // Null, empty and unknown names all give SCAR_REQUEST_TYPE_UNSPECIFIED.
        if (TextUtils.isEmpty(typeName)) {
            return zzflr.SCAR_REQUEST_TYPE_UNSPECIFIED
        } else {
            when (typeName) {
                "requester_type_0" -> return zzflr.SCAR_REQUEST_TYPE_ADMOB
                "requester_type_1" -> return zzflr.SCAR_REQUEST_TYPE_INBOUND_MEDIATION
                "requester_type_2" -> return zzflr.SCAR_REQUEST_TYPE_GBID
                "requester_type_3" -> return zzflr.SCAR_REQUEST_TYPE_GOLDENEYE
                "requester_type_4" -> return zzflr.SCAR_REQUEST_TYPE_YAVIN
                "requester_type_5" -> return zzflr.SCAR_REQUEST_TYPE_UNITY
                "requester_type_6" -> return zzflr.SCAR_REQUEST_TYPE_PAW
                "requester_type_7" -> return zzflr.SCAR_REQUEST_TYPE_GUILDER
                "requester_type_8" -> return zzflr.SCAR_REQUEST_TYPE_GAM_S2S
                else -> return zzflr.SCAR_REQUEST_TYPE_UNSPECIFIED
            }
        }
    }

    fun getQueryInfoType(queryInfo: AdRequestParcel?): String? {
        // Gives "unspecified" when there are no extras, but null when the extras lack the key.
        val extras = queryInfo?.extras
        return if (extras != null) {
            extras.getString("query_info_type")
        } else "unspecified"
    }

    fun normalizeRequesterType(queryInfoType: String?): String? {
        // Known names shrink to their digit (requester_type_3 gives "3"); null or empty gives
        // "unspecified", and any other string passes through unchanged.
        if (TextUtils.isEmpty(queryInfoType)) {
            return "unspecified"
        }
        when (queryInfoType) {
            "requester_type_0" -> return "0"
            "requester_type_1" -> return "1"
            "requester_type_2" -> return "2"
            "requester_type_3" -> return "3"
            "requester_type_4" -> return "4"
            "requester_type_5" -> return "5"
            "requester_type_6" -> return "6"
            "requester_type_7" -> return "7"
            "requester_type_8" -> return "8"
            else -> return queryInfoType
        }
    }

    fun classifyAdRequest(request: zzfgn): Int {
        // zzs set gives 2 whatever the inner fields hold. Otherwise the code follows which of
        // requestInfo and requestLabel are present: neither gives 1, both give 5, only requestInfo
        // gives 3, only requestLabel gives 4.
        if (request.zzs) {
            return 2
        }

        val inner = request.zzd
        val extractedRequestMetaData = inner.requestInfo
        val separatorPosition = inner.requestLabel

        if (extractedRequestMetaData == null && separatorPosition == null) {
            return 1
        }

        if (extractedRequestMetaData != null && separatorPosition != null) {
            return 5
        }

        return if (extractedRequestMetaData != null) 3 else 4
    }

    fun logAdEvent(eventType: zzdvn?, query: String?, vararg params: Pair<*, *>) {
        // The flag value is cast to Boolean, so any other type throws. When it is true, the event
        // is handed to the zzcbv.zza executor and the call returns without waiting.
        if ((AdsSingletons.instance.flags.zzd(zzbeu.zzhw) as Boolean)) {
            zzcbv.zza.execute(DispatchRunnable(eventType, query, params, 20))
        }
    }

    /** Returns the result of a finished future, retrying on interruption and restoring the interrupt flag. */
    @Throws(ExecutionException::class)
    fun getDone(future: ResultFuture): Any? {
        // An unfinished future throws IllegalStateException instead of blocking.
        if (!future.isDone()) {
            throw IllegalStateException(android.support.v4.media.a_2.k("Future was expected to be done: %s", future))
        }
        var interrupted = false
        while (true) {
            val result: Any?
            try {
                result = future.get()
            } catch (e: InterruptedException) {
                // The interrupt is recorded and get is retried; the future is already done, so the
                // retry returns at once.
                interrupted = true
                continue
            } catch (e: Throwable) {
                // The interrupt flag is restored on both the throw and the return path, so callers
                // still see it.
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
                throw e
            }
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
            return result
        }
    }

    /**
     * Extension form, so a Source is wrapped as source.wrap().
     */
    fun Source.wrap(): SourceWrapper {
        return SourceWrapper(this)
    }
}
