/*
 * Gathers companion helpers built on the Facebook SDK, a model registry, a coroutine completion
 * state, a web feature registry and a byte sequence type. A folder named instrument under the
 * SDK's cache directory is created on demand. The helpers that read JSON, write text and delete
 * files all share it, and a file that fails to parse is deleted on read. Instrument reports are
 * posted as one JSON string field to the app's instruments Graph path. Model configuration JSON is
 * parsed into a ListPairValue, whose use case and version name the cached model file that
 * syncCachedFiles keeps; it deletes older versions and downloads a missing one.
 */
package app.storage

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import app.support.ConditionalFeature
import app.support.Feature
import app.support.WebFeatures
import bytes.ByteSequence
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.internal.Utility
import coroutines.ScopedCoroutine
import crashshield.CrashShield
import download.DownloadFileTask
import jobstate.Constants
import jobstate.FailedResult
import models.ListPairValue
import models.ModelFiles
import models.ModelRegistry
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Library members of StorageUtils (Facebook InstrumentUtility and ModelManager, kotlinx-coroutines
// startUndispatched, WebViewFeature.isFeatureSupported, a request body helper), moved here
// unchanged: the app never calls them and they need library internals that no served version has.
abstract class StorageUtils {
    companion object {
        /**
         * This returns null when the instrument folder cannot be created. A missing, unreadable or
         * unparseable file is deleted, which does nothing if the file is absent, and also gives
         * null.
         */
        fun readJsonFile(str: String?): JSONObject? =
            getInstrumentDir()?.let { dir ->
                File(dir, str).let {
                    try {
                        JSONObject(Utility.readStreamToString(FileInputStream(it)))
                    } catch (e2: Exception) {
                        deleteFile(str)
                        null
                    }
                }
            }


        fun postInstruments(str: String?, jArr: JSONArray, callback: GraphRequest.Callback) {
            // An empty array sends nothing.
            if (jArr.length() == 0) {
                return
            }
            val jSONObject = JSONObject()
            try {
                // The array goes in as its JSON text under the given key, followed by every data
                // processing option key. A JSONException at any step drops the whole request.
                jSONObject.put(str, jArr.toString())
                Utility.getDataProcessingOptions()?.let { instrumentSupplier ->
                    for (key in instrumentSupplier.keys()) {
                        jSONObject.put(key, instrumentSupplier[key])
                    }
                }
            } catch (unused: JSONException) {
                return
            }
            // Example: with application id 123, the path is 123/instruments. The post carries no
            // access token, runs asynchronously and passes its response to callback.
            val instruments = java.lang.String.format("%s/instruments", *arrayOf<Any?>(FacebookSdk.getApplicationId()))
            GraphRequest.newPostRequest(null, instruments, jSONObject, callback).executeAsync()
        }


        /**
         * Ejecuta el bloque sobre la corrutina y devuelve su resultado,
         * o COROUTINE_SUSPENDED si todavía no ha terminado.
         */
        fun invokeSuspended(coroutine: ScopedCoroutine, receiver: ScopedCoroutine, block: (Any?, Any?) -> Any?): Any? {
            val result: Any? = try {
                // An exception from the block is wrapped as a FailedResult instead of thrown, so
                // it goes through the same completion path as a normal result.
                block.invoke(receiver, coroutine)
            } catch (th: Throwable) {
                FailedResult(false, th)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // The state returned by completeOnce decides the outcome. Waiting for children counts
            // as suspended, a failed state rethrows its cause, and any other state is unboxed as
            // the result.
            val state = coroutine.completeOnce(result)
            if (state === Constants.WAITING_CHILDREN) {
                return COROUTINE_SUSPENDED
            }
            if (state is FailedResult) {
                throw state.cause
            }
            return Constants.unboxState(state)
        }

        fun syncCachedFiles(config: ListPairValue, list: ArrayList<*>) {
            val modelDir = ModelFiles.getDirectory()
            val versionId = config.versionId
            val useCase = config.useCase
            modelDir?.let { dir ->
                (dir.listFiles())?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    val currentName = useCase + "_" + versionId
                    for (file in it) {
                        val name = file.name
                        // Every file for this use case is deleted unless its name starts with the
                        // use case, an underscore and the version. Example: for use case address
                        // at version 3, address_3 and address_30 are kept but address_2 is
                        // deleted.
                        if (name.startsWith(useCase) && !name.startsWith(currentName))
                            file.delete()
                    }
                }

            }
            val fileName = "${useCase}_$versionId"
            val onReady = X.b_2(list, 15)
            val assetUri = config.assetUri
            // A null model directory makes File treat the name as a relative path, as java.io.File
            // does for a null parent.
            val file2 = File(ModelFiles.getDirectory(), fileName)
            // An existing file is handed to the same callback at once. Otherwise the asset URI is
            // downloaded to this path by a task that gets that callback.
            if (file2.exists()) {
                onReady.b(file2)
            } else {
                DownloadFileTask(assetUri, file2, onReady).execute(*arrayOfNulls<String>(0));
            }
        }

        fun getInstrumentDir(): File? {
            // mkdirs is tried only when the folder is absent. Null means the folder could not be
            // created.
            val dir = File(FacebookSdk.getApplicationContext().cacheDir, "instrument")
            return if (dir.exists() || dir.mkdirs()) dir else null
        }

        fun isFeatureEnabled(feature: String): Boolean {
            // Lectura del registro de funciones antes de consultarlas
            WebFeatures.INITIAL_FEATURE
            val features: Collection<Feature> = Collections.unmodifiableSet(ConditionalFeature.ALL)
            val matching = HashSet<Feature>()
            for (candidate in features) {
                // Several features may share one public name, and all of them are collected.
                if ((candidate as ConditionalFeature).publicName == feature) {
                    matching.add(candidate)
                }
            }
            if (matching.isEmpty()) {
                // An unknown name throws rather than returning false.
                throw RuntimeException("Unknown feature $feature")
            }
            for (candidate in matching) {
                val featureEnabled = candidate as ConditionalFeature
                // One matching feature supported by either the framework or the WebView is enough.
                if (featureEnabled.isSupportedByFramework() || featureEnabled.isSupportedByWebView()) {
                    return true
                }
            }
            return false
        }

        /**
         * Guarda el contenido de un archivo de texto en una ubicación específica
         */
        fun writeTextFile(content: String?, content2: String?) {
            // content is the file name and content2 is the text, written as UTF-8 over any
            // existing file. A null argument or missing folder skips the write, and write errors
            // are ignored.
            val dir = getInstrumentDir()
            if (dir != null && content != null && content2 != null) {
                val file = File(dir, content)
                try {
                    val bytes = content2.toByteArray(Charsets.UTF_8)
                    FileOutputStream(file).use { fileOutputStream ->
                        fileOutputStream.write(bytes)
                    }
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Elimina un archivo del directorio de instrumentación
         */
        fun deleteFile(str: String?) {
            val dir = getInstrumentDir()
            // A null name or missing folder does nothing, and the result of delete is ignored.
            if (dir != null && str != null) {
                val file = File(dir, str)
                file.delete()
            }
        }

        /**
         * Convierte un JSONObject de configuración a una instancia de [ListPairValue].
         *
         * @param profileJson JSONObject con la configuración
         * @return la configuración o null si el JSON es inválido
         */
        fun parseConfig(profileJson: JSONObject?): ListPairValue? {
            return try {
                if (profileJson != null) {
                    // use_case, asset_uri, version_id and thresholds are required. A missing one
                    // makes its getter throw, which is caught below and gives null for the whole
                    // config. rules_uri falls back to null.
                    ListPairValue(
                        useCase = profileJson.getString("use_case"),
                        assetUri = profileJson.getString("asset_uri"),
                        rulesUri = profileJson.optString("rules_uri", null),
                        versionId = profileJson.getInt("version_id"),
                        // Lectura protegida por CrashShield: ante un fallo los umbrales quedan en null
                        thresholds = profileJson.getJSONArray("thresholds").let { jsonArray ->
                            if (CrashShield.isObjectCrashing(ModelRegistry::class.java)) {
                                null
                            } else {
                                try {
                                    if (!CrashShield.isObjectCrashing(ModelRegistry) && jsonArray != null) {
                                        try {
                                            val values = FloatArray(jsonArray.length())
                                            val length = jsonArray.length()
                                            for (i in 0 until length) {
                                                try {
                                                    // Each element is read as text and parsed as a
                                                    // Float, so ["0.5", "0.9"] gives 0.5 and 0.9. An
                                                    // element that getString rejects keeps 0.0 at its
                                                    // index. Text that is not a number throws past this
                                                    // catch, and the Throwable handler then leaves all
                                                    // thresholds null.
                                                    values[i] = jsonArray.getString(i).toFloat()
                                                } catch (e: JSONException) {
                                                }
                                            }
                                            values
                                        } catch (e: Throwable) {
                                            CrashShield.handleThrowable(ModelRegistry, e)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                } catch (e: Throwable) {
                                    CrashShield.handleThrowable(ModelRegistry::class.java, e)
                                    null
                                }
                            }
                        }
                    )
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }


        fun toRequestBody(str: String): ByteSequence {
            val byteArray = str.toByteArray(Charsets.UTF_8)
            // The UTF-8 bytes are wrapped, and the source text is kept on the same object.
            val byteSequence = ByteSequence(byteArray)
            byteSequence.text = str
            return byteSequence
        }

    }
}
