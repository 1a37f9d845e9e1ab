/*
 * Declares drag callbacks that subclasses implement: view capture, position changes, release,
 * clamping and drag state. A companion object holds static storage and reflection helpers. The
 * storage helpers keep a chosen download folder in shared preferences and check it against a list
 * of storage volumes, each tagged with its free megabytes. That list is built from the public
 * Downloads folder and the mounted secondary app-specific external folders, and downloadRoots
 * caches it between calls to getDownloadPath. copyToDownloads copies a file, going through
 * MediaStore for Downloads paths on Android 10 and later, and deletes the source only after a
 * successful copy.
 */
package app.storage

import app.catalog.NamedValue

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

/**
 * Subclasses must supply the five abstract callbacks. The open ones do nothing, or report 0,
 * unless a subclass overrides them.
 */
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
        /**
         * This is the cached storage list. It stays null until getDownloadPath first builds it,
         * and listStorages never writes it, so a direct caller of listStorages gets a fresh list
         * without changing the cache.
         */
        var downloadRoots: ArrayList<NamedValue>? = null

        @JvmStatic
        fun saveDownloadPath(context: Context, path: String?) {
            // This uses the same preferences file and key that getDownloadPath reads. apply
            // updates the in-memory preferences at once and writes to disk in the background. A
            // null path removes the key, so the next read falls back to the default storage.
            val edit = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit()
            edit.putString("pathDescargas", path)
            edit.apply()
        }

        /**
         * Obtiene la ruta de descargas guardada en SharedPreferences o, si no existe,
         * detecta el almacenamiento por defecto y la guarda.
         */
        @JvmStatic
        fun getDownloadPath(context: Context): String {
            // The empty-string default sends a missing key to the first-run branch below instead
            // of the validation loop.
            var path = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).getString("pathDescargas", "")!!
            if (path.isNotEmpty()) {
                // The list is built lazily on the first validation and reused until a saved path
                // fails to match it.
                if (downloadRoots == null) {
                    downloadRoots = listStorages(context)
                }
                // A saved path counts as valid only when it exactly equals the description of one
                // cached storage, so a subfolder of a volume does not match.
                val iterator: Iterator<NamedValue> = downloadRoots!!.iterator()
                while (iterator.hasNext()) {
                    if (path == iterator.next().description) {
                        return path
                    }
                }
                // A storage mounted after the list was cached counts once the list is built again.
                downloadRoots = listStorages(context)
                if (downloadRoots!!.any { it.description == path }) return path
                // La ruta guardada ya no está entre los almacenamientos: usar la predeterminada
                path = getDefaultStorage().description
                // Saving the default replaces the stale path, so later calls match on the first
                // pass through the cache.
                saveDownloadPath(context, path)
                return path
            }
            // This is the first run, or the key was removed. The default storage becomes the saved
            // path and the cache is filled, so a later call can validate without rebuilding.
            path = getDefaultStorage().description
            saveDownloadPath(context, path)
            downloadRoots = listStorages(context)
            return path
        }

        /**
         * Devuelve el almacenamiento principal del propio smartphone
         */
        fun getDefaultStorage(): NamedValue {
            // Obtener directorio de almacenamiento externo público
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                ?: run {
                    // This is reached only when the public Downloads folder is null, and the
                    // chosen fallback is logged. None of these folders is created on disk here, so
                    // a fallback that does not exist yet can make availableMegabytes return -1.0.
                    val active = AppUtils.activeContext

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
            // Free space is read from the folder itself rather than its partition root. StatFs
            // reports figures for the filesystem holding the path, so the result is the same.
            val absolutePath1 = directory.absolutePath
            val megabytes = availableMegabytes(File(absolutePath1))
            val absolutePath2 = directory.absolutePath
            getRootPath(directory)
            // The title is the same fixed text for every fallback. It is stored with the megabytes
            // from above (-1.0 when unreadable) and the folder's absolute path.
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
            // dir must be non-null. File.totalSpace is 0 for a path that cannot be read, which
            // also ends the climb. Example: for /a/b/c, where /a/b reports the same total as c but
            // /a does not, the loop stops at /a/b. A folder with no parent is returned as is.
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
        @JvmStatic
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
                // Index 0 of getExternalFilesDirs is the primary external storage, already covered
                // by the default entry, so only indexes from 1 are examined.
                for (i in 1 until dirs.size) {
                    // A null element is a volume that is currently unavailable. Only folders whose
                    // storage state is mounted are listed, so read-only or removed cards are
                    // skipped.
                    val dir = dirs[i] ?: continue

                    // Verificar si el almacenamiento está montado
                    if (Environment.MEDIA_MOUNTED == Environment.getStorageState(dir)) {
                        // The stored path is the app-specific folder on the volume, not its root,
                        // and a saved download folder must equal it. Names follow the index: 1
                        // gives Memoria SD and 2 gives Memoria SD 2, so a skipped index leaves a
                        // gap in the numbering.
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

        /**
         * Free bytes are block size times available blocks, multiplied as Long. Adding 0.0f turns
         * the product into a Float before dividing by 1048576, so fractions of a megabyte survive
         * at Float precision. Example: 262144 free blocks of 4096 bytes give 1073741824 bytes, or
         * 1024.0. A null directory or a path that StatFs rejects is caught and gives -1.0.
         */
        fun availableMegabytes(directory: File?): Double {
            return try {
                val statFs = StatFs(directory!!.path)
                ((statFs.blockSize.toLong() * statFs.availableBlocks + 0.0f) / 1048576).toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
                -1.0
            }
        }

        /**
         * Copia un archivo desde la ruta de origen a la ruta de destino y después borra el origen.
         * En dispositivos con Android 10 o superior, utiliza MediaStore para
         * operaciones en la carpeta Downloads.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyToDownloads(source: String?, str2: String?) {
            // A null source throws before any check. A source that does not exist returns without
            // creating or deleting anything.
            val file = File(source!!)
            if (!file.exists()) {
                return
            }
            val contentValues = ContentValues()
            var fileInputStream: FileInputStream? = null
            var fileOutputStream: OutputStream? = null
            var uri: Uri? = null
            // The first error is kept here rather than thrown. This lets both streams close and
            // the MediaStore entry settle before the error is rethrown at the end.
            var failure: Throwable? = null
            // true cuando la entrada de MediaStore ya se borró y no debe publicarse
            var removedFromStore = false
            try {
                val file2 = File(str2!!)
                if (!file2.parentFile!!.exists()) {
                    file2.parentFile!!.mkdirs()
                }
                fileInputStream = FileInputStream(file)
                // The MediaStore branch is taken only on Android 10 and later, and only when the
                // destination text contains the Downloads folder name anywhere. Otherwise the file
                // is written directly.
                if (Build.VERSION.SDK_INT < 29 || !str2.contains(Environment.DIRECTORY_DOWNLOADS)) {
                    fileOutputStream = FileOutputStream(file2)
                } else {
                    // The display name drops the extension, so song.mp3 becomes song.
                    contentValues.put("_display_name", file2.name.substring(0, file2.name.lastIndexOf(".")))
                    contentValues.put("date_added", System.currentTimeMillis())
                    val singleton = MimeTypeMap.getSingleton()
                    val locale = Locale.ENGLISH
                    // Only jpg, png and mp3 endings get a MIME type. Any other file is inserted
                    // without one.
                    val mimeTypeFromExtension = when {
                        str2.endsWith("jpg") -> singleton.getMimeTypeFromExtension("jpg".lowercase(locale))
                        str2.endsWith("png") -> singleton.getMimeTypeFromExtension("png".lowercase(locale))
                        str2.endsWith("mp3") -> singleton.getMimeTypeFromExtension("mp3".lowercase(locale))
                        else -> null
                    }
                    if (mimeTypeFromExtension != null) {
                        contentValues.put("mime_type", mimeTypeFromExtension)
                    }
                    // The entry stays pending, hidden from other apps, until the flag is cleared
                    // after the streams close.
                    contentValues.put("is_pending", true)
                    contentValues.put("is_download", true)
                    // Example: for /storage/emulated/0/Download/app/song.mp3, the text after the
                    // first Download is /app/song.mp3. Cutting it at its last slash gives /app, so
                    // the relative path is Download/app. A file directly in Download gives just
                    // Download.
                    val str3 = str2.split(Environment.DIRECTORY_DOWNLOADS).get(1)
                    contentValues.put(
                        "relative_path",
                        Environment.DIRECTORY_DOWNLOADS + str3.substring(0, str3.lastIndexOf("/"))
                    )
                    // The URI from insert is kept so the entry can be deleted on failure or
                    // published after closing.
                    uri = AppUtils.activeContext!!.contentResolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues
                    )
                    fileOutputStream = AppUtils.activeContext!!.contentResolver.openOutputStream(
                        uri!!
                    )
                }
                // Bytes are copied in 1024-byte chunks until read returns -1.
                val bArr = ByteArray(1024)
                while (true) {
                    val read = fileInputStream.read(bArr)
                    if (read == -1) {
                        break
                    }
                    fileOutputStream!!.write(bArr, 0, read)
                }
            } catch (e2: Exception) {
                // Cleanup removes the half-written output. It deletes the MediaStore entry through
                // its URI when one was inserted, and otherwise deletes the plain destination file.
                failure = e2
                try {
                    e2.printStackTrace()
                    val file2 = File(str2!!)
                    // A MediaStore entry is deleted even where the plain file check cannot see it.
                    if (file2.exists() || uri != null) {
                        if (uri != null) {
                            AppUtils.activeContext!!.contentResolver.delete(uri, null, null)
                            // Marking the entry removed stops the publish step below from updating
                            // a URI that no longer exists.
                            removedFromStore = true
                        } else {
                            file2.delete()
                        }
                    }
                } catch (th4: Throwable) {
                    // If cleanup itself fails, that error replaces the first one and the entry
                    // counts as still present.
                    failure = th4
                    removedFromStore = false
                }
            } catch (th2: Throwable) {
                // Throwables that are not Exceptions skip cleanup and are only recorded.
                failure = th2
            }
            if (fileInputStream != null) {
                try {
                    // An error while closing the source is printed and does not count as a
                    // failure.
                    fileInputStream.close()
                } catch (e3: IOException) {
                    e3.printStackTrace()
                }
            }
            if (fileOutputStream != null) {
                try {
                    try {
                        // flush runs before close, and the finally block still closes the stream
                        // if flush throws.
                        fileOutputStream.flush()
                    } finally {
                        fileOutputStream.close()
                    }
                    // Clearing is_pending publishes the finished file. It runs only after close,
                    // so the entry is not published while bytes are still being written. A
                    // constraint error from update is printed rather than thrown.
                    if (Build.VERSION.SDK_INT >= 29 && str2!!.contains(Environment.DIRECTORY_DOWNLOADS) && uri != null && !removedFromStore) {
                        val contentValues3 = ContentValues()
                        contentValues3.put("is_pending", false)
                        try {
                            AppUtils.activeContext!!.contentResolver.update(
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
            // The source is deleted only if the copy succeeded. Any recorded error is
            // thrown only after both streams are closed.
            if (failure == null) {
                File(source).delete()
            }
            if (failure != null) {
                // The stored Throwable is rethrown as is, so callers can receive any exception or
                // error, not only the declared IOException.
                throw failure
            }
        }

        /**
         * Instancia un módulo a partir de su nombre de clase; ninguna clase se
         * acepta como módulo válido, así que siempre termina lanzando una excepción.
         */
        fun loadModuleByName(className: String?) {
            // Class.forName loads and initialises the class, so its static initialisers run before
            // any instantiation error.
            val clazz = try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e)
            }
            val newInstance = try {
                // Only an accessible no-argument constructor works. Each of the four reflective
                // failures is wrapped with the class name, and an exception thrown inside the
                // constructor arrives as InvocationTargetException.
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
         * Returning Nothing lets each catch branch above stand in as a value of the try
         * expression.
         */
        fun throwInstantiationError(
            cls: Class<*>, e: ReflectiveOperationException?,
        ): Nothing {
            throw RuntimeException("Unable to instantiate GlideModule implementation for $cls", e)
        }

        /**
         * Maps 0 to 1, 1 to 2 and 2 to 3 by finding the array value one above the input. Any other
         * input, such as 5 or -1, also gives 1.
         */
        fun resolveValue(i3: Int): Int {
            for (i2 in intArrayOf(1, 2, 3)) {
                if (i2 - 1 == i3) {
                    return i2
                }
            }
            return 1
        }

        /**
         * A null handler gives null instead of a proxy. Otherwise the proxy implements only cls
         * and is loaded with this class's loader, so cls must be an interface visible to that
         * loader or Proxy throws IllegalArgumentException. Every call on the proxy goes to the
         * handler.
         */
        fun createProxy(cls: Class<*>, handler: InvocationHandler?): Any? {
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
         * Matching is by class-name prefix only, so any class whose name begins with either prefix
         * counts.
         */
        fun isFacebookFrame(stackTraceElement: StackTraceElement): Boolean {
            return stackTraceElement.className.startsWith("com.facebook") ||
                    stackTraceElement.className.startsWith("com.meta")
        }

        fun isInFacebookStack(thread: Thread): Boolean {
            // getStackTrace gives an empty array for a thread that has not started or has ended,
            // so such a thread gives false.
            val stackTrace = thread.stackTrace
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
                            // The first qualifying frame ends the scan. Example: an onClick frame
                            // in com.facebook.appevents.codeless is passed over, but a run frame
                            // in the same class returns true. An onClick frame in
                            // com.facebook.login also returns true.
                            return true
                        }
                    }
                }
            }
            return false
        }

    }
}
