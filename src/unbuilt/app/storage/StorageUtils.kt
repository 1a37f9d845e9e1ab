package app.storage

import app.catalog.NamedValue

import app.support.ConditionalFeature
import app.support.Feature
import app.support.WebFeatures

import app.util.AppUtils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap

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

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.Locale

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class StorageUtils {

    open fun getMaxSpan() : Int = 0

    open fun onEdgeTouched(i: Int, i2: Int) {}

    open fun onCallbackStarted() {}

    open fun onViewCaptured(view: View?, i: Int) {}

    abstract fun onViewDragStateChanged(state: Int)

    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int)

    abstract fun onViewReleased(releasedChild: View, xVel: Float, yVel: Float)

    abstract fun clampViewPositionHorizontal(child: View, left: Int): Int

    abstract fun clampViewPositionVertical(child: View, top: Int): Int

    open fun getViewHorizontalDragRange(child: View): Int {
        return 0
    }

    abstract fun tryCaptureView(child: View, pointerId: Int): Boolean

    companion object {
        var downloadRoots: ArrayList<NamedValue>? = null

        fun readJsonFile(str: String?): JSONObject? =
            getInstrumentDir()?.let { dir ->
                File(dir, str).let {
                    try {
                        // A file that cannot be read or parsed is deleted, so the next call does
                        // not hit it again, and null is returned. Null is also returned when the
                        // directory is unavailable.
                        JSONObject(Utility.readStreamToString(FileInputStream(it)))
                    } catch (e2: Exception) {
                        deleteFile(str)
                        null
                    }
                }
            }



        fun saveDownloadPath(context: Context, path: String?) {
            // Uses the same preferences file and key that getDownloadPath reads. apply() writes
            // asynchronously.
            val edit = context.getSharedPreferences("titanium", 0).edit()
            edit.putString("pathDescargas", path)
            edit.apply()
        }

        fun postInstruments(str: String?, jArr: JSONArray, callback: GraphRequest.Callback) {
            // An empty array sends no request at all.
            if (jArr.length() == 0) {
                return
            }
            val jSONObject = JSONObject()
            try {
                jSONObject.put(str, jArr.toString())
                // Data processing options are merged into the same body as the instruments field.
                Utility.getDataProcessingOptions()?.let { instrumentSupplier ->
                    for (key in instrumentSupplier.keys()) {
                        jSONObject.put(key, instrumentSupplier[key])
                    }
                }
            } catch (unused: JSONException) {
                return
            }
            // The Graph path is "<applicationId>/instruments".
            val instruments = java.lang.String.format("%s/instruments", *arrayOf<Any?>(FacebookSdk.getApplicationId()))
            GraphRequest.newPostRequest(null, instruments, jSONObject, callback).executeAsync()
        }


        /**
         * Ejecuta el bloque sobre la corrutina y devuelve su resultado,
         * o COROUTINE_SUSPENDED si todavía no ha terminado.
         */
        fun invokeSuspended(coroutine: ScopedCoroutine, receiver: ScopedCoroutine, block: (Any?, Any?) -> Any?): Any? {
            // A throwing block is wrapped as a FailedResult, so it goes through the same
            // completion step as a normal result.
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (th: Throwable) {
                FailedResult(false, th)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // completeOnce decides the outcome. WAITING_CHILDREN means children are still running,
            // so the caller sees a suspension. A FailedResult is rethrown as its cause, and
            // anything else is unboxed.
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
                        // Deletes older cached files for the same use case. Example: with useCase
                        // "X" and version 3, "X_2" is deleted and "X_3" is kept.
                        if (name.startsWith(useCase) && !name.startsWith(currentName))
                            file.delete()
                    }
                }

            }
            val fileName = "${useCase}_$versionId"
            val onReady = X.b_2(list, 15)
            val assetUri = config.assetUri
            val file2 = File(ModelFiles.getDirectory(), fileName)
            // A model file already on disk is handed to onReady at once. Otherwise it is
            // downloaded to that path and onReady is passed to the task.
            if (file2.exists()) {
                onReady.b(file2)
            } else {
                DownloadFileTask(assetUri, file2, onReady).execute(*arrayOfNulls<String>(0));
            }
        }

        /**
         * Obtiene la ruta de descargas guardada en SharedPreferences o, si no existe,
         * detecta el almacenamiento por defecto y la guarda.
         */
        fun getDownloadPath(context: Context): String {
            // The default is "", so getString never returns null here and the !! holds.
            var path = context.getSharedPreferences("titanium", 0).getString("pathDescargas", "")!!
            // A saved path is kept only if it still equals the description of one of the listed
            // storages. The storage list is built lazily and cached in downloadRoots.
            if (path.isNotEmpty()) {
                if (downloadRoots == null) {
                    downloadRoots = listStorages(context)
                }
                val iterator: Iterator<NamedValue> = downloadRoots!!.iterator()
                while (iterator.hasNext()) {
                    if (path == iterator.next().description) {
                        return path
                    }
                }
                // La ruta guardada ya no está entre los almacenamientos: usar la predeterminada
                path = getDefaultStorage().description
                saveDownloadPath(context, path)
                return path
            }
            // First call with nothing saved: store the default path and refresh the cached storage
            // list.
            path = getDefaultStorage().description
            saveDownloadPath(context, path)
            downloadRoots = listStorages(context)
            return path
        }


        fun getInstrumentDir(): File? {
            val dir = File(FacebookSdk.getApplicationContext().cacheDir, "instrument")
            // Returns null when the directory neither exists nor can be created. Every caller
            // treats that as a no-op.
            return if (dir.exists() || dir.mkdirs()) dir else null
        }

        /**
         * Devuelve el almacenamiento principal del propio smartphone
         */
        fun getDefaultStorage(): NamedValue {
            // Obtener directorio de almacenamiento externo público
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                ?: run {
                    val active = AppUtils.getActiveContext()

                    if (active != null) {
                        // Try 1: App-specific external storage
                        val appSpecific = active.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        if (appSpecific != null) {
                            Log.w("b", "Public external storage unavailable, using app-specific external: ${appSpecific.absolutePath}")
                            return@run appSpecific
                        }

                        // Try 2: Internal storage
                        val internal = File(active.filesDir, "Download")
                        Log.w("b", "No external storage available, using internal storage: ${internal.absolutePath}")
                        internal
                    } else {
                        // Last resort: Hardcoded fallback
                        val fallback = File("/sdcard/Download")
                        Log.e("b", "Context unavailable, using hardcoded fallback: ${fallback.absolutePath}")
                        fallback
                    }
                }
            // Free space is measured on the chosen directory, so it is -1.0 whenever StatFs fails
            // on it.
            val absolutePath1 = directory.absolutePath
            val megabytes = availableMegabytes(File(absolutePath1))
            val absolutePath2 = directory.absolutePath
            getRootPath(directory)
            return NamedValue(
                "Memoria Interna", // título
                megabytes, // mb disponibles
                absolutePath2,
            )
        }

        /**
         * Sube por los padres mientras compartan el mismo totalSpace y sean leíbles.
         * Devuelve la ruta raíz de la partición.
         */
        fun getRootPath(dir: File?): String {
            var root = dir
            // dir must be non-null. Example: starting at ".../0/Download", the walk stops at the
            // highest readable ancestor whose totalSpace still matches.
            val total = dir!!.totalSpace
            while (true) {
                val parent = root!!.parentFile
                if (parent == null ||
                    parent.totalSpace != total ||
                    !parent.canRead()
                ) {
                    return root.absolutePath
                }
                root = parent
            }
        }

        /**
         * Lista todos los almacenamientos “usables” (interno + SD extraíble)
         */
        fun listStorages(context: Context): ArrayList<NamedValue> {
            val storages = ArrayList<NamedValue>()

            // Añadir siempre el almacenamiento por defecto
            storages.add(getDefaultStorage())

            // Buscar tarjetas SD y otros almacenamientos externos
            val dirs = context.getExternalFilesDirs(null)

            for (i in dirs.indices) {
                if (dirs[i] == null) continue
            }

            // Si hay más de un directorio, significa que hay almacenamiento externo
            if (dirs.size > 1) {
                // Index 0 of getExternalFilesDirs is the primary storage, which the default entry
                // already covers, so the scan starts at 1. Null entries are volumes that are not
                // available.
                for (i in 1 until dirs.size) {
                    val dir = dirs[i] ?: continue

                    // Verificar si el almacenamiento está montado
                    if (Environment.MEDIA_MOUNTED == Environment.getStorageState(dir)) {
                        val fullPath = dir.absolutePath

                        // Determinar el nombre del almacenamiento (numerado a partir de la segunda tarjeta)
                        val name = "Memoria SD" + (if (i > 1) " $i" else "")

                        // Calcular espacio disponible
                        val megabytes = availableMegabytes(File(fullPath))
                        val rootPath = getRootPath(dir)

                        // Añadir a la lista
                        storages.add(NamedValue(name, megabytes, fullPath))
                    }
                }
            }

            // Garantizar al menos una entrada
            if (storages.isEmpty()) {
                storages.add(getDefaultStorage())
            }
            return storages
        }

        fun isFeatureEnabled(feature: String): Boolean {
            // Lectura del registro de funciones antes de consultarlas
            WebFeatures.INITIAL_FEATURE
            val features: Collection<Feature> = Collections.unmodifiableSet(ConditionalFeature.ALL)
            // Several features may share one public name. Any one of them being supported by the
            // framework or by the WebView is enough.
            val matching = HashSet<Feature>()
            for (candidate in features) {
                if ((candidate as ConditionalFeature).publicName == feature) {
                    matching.add(candidate)
                }
            }
            if (matching.isEmpty()) {
                // An unknown name is an error rather than false.
                throw RuntimeException("Unknown feature $feature")
            }
            for (candidate in matching) {
                val featureEnabled = candidate as ConditionalFeature
                if (featureEnabled.isSupportedByFramework() || featureEnabled.isSupportedByWebView()) {
                    return true
                }
            }
            return false
        }

        fun availableMegabytes(directory: File?): Double {
            return try {
                val statFs = StatFs(directory!!.path)
                ((statFs.blockSize.toLong() * statFs.availableBlocks + 0.0f) / 1048576).toDouble()
            } catch (e: Exception) {
                // Any failure, including a null directory, is reported as -1.0 instead of being
                // thrown.
                e.printStackTrace()
                -1.0
            }
        }

        /**
         * Copia un archivo desde la ruta de origen a la ruta de destino y después borra el origen.
         * En dispositivos con Android 10 o superior, utiliza MediaStore para
         * operaciones en la carpeta Downloads.
         */
        @Throws(IOException::class)
        fun copyToDownloads(source: String?, str2: String?) {
            val file = File(source!!)
            if (!file.exists()) {
                return
            }
            val contentValues = ContentValues()
            var fileInputStream: FileInputStream? = null
            var fileOutputStream: OutputStream? = null
            var uri: Uri? = null
            var failure: Throwable? = null
            // true cuando la entrada de MediaStore ya se borró y no debe publicarse
            var removedFromStore = false
            try {
                val file2 = File(str2!!)
                if (!file2.parentFile!!.exists()) {
                    file2.parentFile!!.mkdirs()
                }
                fileInputStream = FileInputStream(file)
                // Before API 29, or for any destination outside Downloads, the target is written
                // as a plain file. Otherwise it goes through a MediaStore Downloads entry.
                if (Build.VERSION.SDK_INT < 29 || !str2.contains(Environment.DIRECTORY_DOWNLOADS)) {
                    fileOutputStream = FileOutputStream(file2)
                } else {
                    // The display name drops the extension, so "a.mp3" is stored as "a". A name
                    // with no "." makes lastIndexOf return -1, so substring throws and the copy
                    // goes through the cleanup path.
                    contentValues.put("_display_name", file2.name.substring(0, file2.name.lastIndexOf(".")))
                    contentValues.put("date_added", System.currentTimeMillis())
                    val singleton = MimeTypeMap.getSingleton()
                    val locale = Locale.ENGLISH
                    val mimeTypeFromExtension = when {
                        str2.endsWith("jpg") -> singleton.getMimeTypeFromExtension("jpg".lowercase(locale))
                        str2.endsWith("png") -> singleton.getMimeTypeFromExtension("png".lowercase(locale))
                        str2.endsWith("mp3") -> singleton.getMimeTypeFromExtension("mp3".lowercase(locale))
                        else -> null
                    }
                    if (mimeTypeFromExtension != null) {
                        contentValues.put("mime_type", mimeTypeFromExtension)
                    }
                    // The entry stays pending, hidden from other apps, until the copy is done. The
                    // pending flag is cleared only after the stream is closed, further down.
                    contentValues.put("is_pending", true)
                    contentValues.put("is_download", true)
                    // Example: for ".../Download/music/a.mp3" the split gives "/music/a.mp3", so
                    // relative_path becomes "Download/music". A file directly in Download gives
                    // "/a.mp3", so relative_path becomes just "Download".
                    val str3 = str2.split(Environment.DIRECTORY_DOWNLOADS).get(1)
                    contentValues.put(
                        "relative_path",
                        Environment.DIRECTORY_DOWNLOADS + str3.substring(0, str3.lastIndexOf("/"))
                    )
                    uri = AppUtils.getActiveContext()!!.contentResolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues
                    )
                    fileOutputStream = AppUtils.getActiveContext()!!.contentResolver.openOutputStream(
                        uri!!
                    )
                }
                val bArr = ByteArray(1024)
                while (true) {
                    val read = fileInputStream.read(bArr)
                    if (read == -1) {
                        break
                    }
                    fileOutputStream!!.write(bArr, 0, read)
                }
            } catch (e2: Exception) {
                // On failure the partial output is removed. In the MediaStore case the entry is
                // deleted and flagged, so the later step does not clear the pending flag of a row
                // that no longer exists.
                failure = e2
                try {
                    e2.printStackTrace()
                    val file2 = File(str2!!)
                    if (file2.exists()) {
                        if (Build.VERSION.SDK_INT >= 29 && str2.contains(Environment.DIRECTORY_DOWNLOADS)) {
                            AppUtils.getActiveContext()!!.contentResolver.delete(uri!!, null, null)
                            removedFromStore = true
                        } else {
                            file2.delete()
                        }
                    }
                } catch (th4: Throwable) {
                    // If cleanup itself fails, its error replaces the original one and the entry
                    // counts as still present.
                    failure = th4
                    removedFromStore = false
                }
            } catch (th2: Throwable) {
                failure = th2
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close()
                } catch (e3: IOException) {
                    e3.printStackTrace()
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    // The pending flag is cleared only for a MediaStore copy whose entry was
                    // inserted and not removed during cleanup.
                    if (Build.VERSION.SDK_INT >= 29 && str2!!.contains(Environment.DIRECTORY_DOWNLOADS) && uri != null && !removedFromStore) {
                        val contentValues3 = ContentValues()
                        contentValues3.put("is_pending", false)
                        try {
                            AppUtils.getActiveContext()!!.contentResolver.update(
                                uri, contentValues3, null, null
                            )
                        } catch (e4: SQLiteConstraintException) {
                            e4.printStackTrace()
                        }
                    }
                } catch (e5: IOException) {
                    e5.printStackTrace()
                }
            }
            // The source is deleted whether or not the copy succeeded. Any recorded error is
            // thrown only after both streams are closed.
            File(source).delete()
            if (failure != null) {
                throw failure
            }
        }

        /**
         * Guarda el contenido de un archivo de texto en una ubicación específica
         */
        fun writeTextFile(content: String?, content2: String?) {
            val dir = getInstrumentDir()
            // The first argument is the file name inside the instrument directory and the second
            // is the UTF-8 body. A null argument does nothing, and write errors are ignored.
            if (dir != null && content != null && content2 != null) {
                val file = File(dir, content)
                try {
                    val fileOutputStream = FileOutputStream(file)
                    val bytes = content2.toByteArray(Charsets.UTF_8)
                    fileOutputStream.write(bytes)
                    fileOutputStream.close()
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Elimina un archivo del directorio de instrumentación
         */
        fun deleteFile(str: String?) {
            val dir = getInstrumentDir()
            if (dir != null && str != null) {
                val file = File(dir, str)
                file.delete()
            }
        }

        /**
         * Instancia un módulo a partir de su nombre de clase; ninguna clase se
         * acepta como módulo válido, así que siempre termina lanzando una excepción.
         */
        fun loadModuleByName(className: String?) {
            val clazz = try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                // Every failure path ends in a RuntimeException or IllegalArgumentException. A
                // successfully created instance is also rejected, at the last line.
                throw IllegalArgumentException("Unable to find GlideModule implementation", e)
            }
            val newInstance = try {
                clazz.getDeclaredConstructor().newInstance()
            } catch (e: InstantiationException) {
                throwInstantiationError(clazz, e)
            } catch (e2: IllegalAccessException) {
                throwInstantiationError(clazz, e2)
            } catch (e3: NoSuchMethodException) {
                throwInstantiationError(clazz, e3)
            } catch (e4: InvocationTargetException) {
                throwInstantiationError(clazz, e4)
            }
            throw RuntimeException("Expected instanceof GlideModule, but found: $newInstance")
        }


        /**
         * Returns Nothing, so the catch branches above type-check as values of the try expression.
         */
        fun throwInstantiationError(
            cls: Class<*>, e: ReflectiveOperationException?,
        ): Nothing {
            throw RuntimeException("Unable to instantiate GlideModule implementation for $cls", e)
        }

        fun resolveValue(i3: Int): Int {
            // Maps 0→1, 1→2 and 2→3. Every other input, negative ones included, gives 1.
            for (i2 in intArrayOf(1, 2, 3)) {
                if (i2 - 1 == i3) {
                    return i2
                }
            }
            return 1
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
                                                    // An entry that cannot be read keeps its default of
                                                    // 0.0f. Example: ["0.5", …] starts as [0.5, …].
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


        /**
         * Keeps both the UTF-8 bytes and the original string on the sequence.
         */
        fun toRequestBody(str: String): ByteSequence {
            val byteArray = str.toByteArray(Charsets.UTF_8)
            val byteSequence = ByteSequence(byteArray)
            byteSequence.text = str
            return byteSequence
        }

        fun createProxy(cls: Class<*>, handler: InvocationHandler?): Any? {
            // A null handler yields null instead of a proxy. Proxy requires cls to be an
            // interface, otherwise it throws IllegalArgumentException.
            return handler?.let {
                cls.cast(
                    Proxy.newProxyInstance(
                        StorageUtils::class.java.classLoader,
                        arrayOf<Class<*>>(cls),
                        it
                    )
                )
            }
        }

        /**
         * Matches by package prefix only, for both com.facebook and com.meta.
         */
        fun isFacebookFrame(stackTraceElement: StackTraceElement): Boolean {
            return stackTraceElement.className.startsWith("com.facebook") ||
                    stackTraceElement.className.startsWith("com.meta")
        }

        fun isInFacebookStack(thread: Thread): Boolean {
            val stackTrace = thread.stackTrace
            // Returns true at the first qualifying frame, and false for an empty or null trace.
            if (stackTrace != null) {
                for (stackTraceElement in stackTrace) {
                    if (StorageUtils.isFacebookFrame(stackTraceElement)) {
                        val className = stackTraceElement.className
                        val prefix = "com.facebook.appevents.codeless"
                        // Los marcos de codeless/suggestedevents solo cuentan fuera de los manejadores de clic/toque
                        if ((!className.startsWith(prefix) &&
                                    !stackTraceElement.className.startsWith("com.facebook.appevents.suggestedevents")) ||
                            (!stackTraceElement.methodName.startsWith("onClick") &&
                                    !stackTraceElement.methodName.startsWith(
                                        "onItemClick"
                                    ) &&
                                    !stackTraceElement.methodName.startsWith("onTouch"))
                        ) {
                            return true
                        }
                    }
                }
            }
            return false
        }

    }
}
