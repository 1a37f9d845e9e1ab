package mx.cynetia.himnario.util;

import D0.Joiner;

import L0.Strings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public abstract class StorageUtils {

    private static ArrayList volumesCache;

    /**
     * Returns the preferred download path, with safe fallback to main volume
     * @param context Application context
     * @return Download path
     */
    public static String getDownloadPath(Context context) {
        // Same preferences file and key as saveDownloadPath; both must change together.
        String path = context.getSharedPreferences("titanium", Context.MODE_PRIVATE)
                .getString("pathDescargas", "");

        // An empty string means no path has been saved yet.
        if (!path.isEmpty()) {
            // Check if path still belongs to a known volume
            if (volumesCache == null) volumesCache = getVolumePaths(context);
            // The cache is built once and reused, so a volume mounted later is unknown until the
            // cache is rebuilt.
            for (Object volume : volumesCache) {
                if (path.equals(((Volume) volume).getPath())) {
                    return path; // Path is valid
                }
            }

            // Unknown path: rebuild the cache in case the volume was mounted later, then check again
            volumesCache = getVolumePaths(context);
            for (Object volume : volumesCache) {
                if (path.equals(((Volume) volume).getPath())) {
                    return path; // Path is valid
                }
            }

            // Still unknown: fall back to main volume
            path = getMainVolume().getPath();
            // Persisted so the next call finds a valid path directly.
            saveDownloadPath(context, path);
            return path;
        }

        // Fallback to main volume
        path = getMainVolume().getPath();
        saveDownloadPath(context, path);

        // Rebuild cache with new volume list
        volumesCache = getVolumePaths(context);
        return path;
    }

    /**
     * Returns the main external storage volume (Downloads directory)
     * @return Main storage volume
     */
    public static Volume getMainVolume() {
        // Use public Downloads directory
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Fallback to app-specific external storage
        if (downloadsDir == null) {
            // The context can be null here, which selects the hardcoded fallback path.
            Context context = Utils.getContext();
            if (context != null) {
                downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (downloadsDir != null) {
                    Log.w("StorageUtils", "Public external storage unavailable, using app-specific external: " + downloadsDir.getAbsolutePath());
                } else {
                    // Last resort: app internal storage
                    downloadsDir = new File(context.getFilesDir(), "Download");
                    Log.w("StorageUtils", "No external storage available, using internal storage: " + downloadsDir.getAbsolutePath());
                }
            } else {
                // Context not available - use a hardcoded Downloads path
                downloadsDir = new File("/sdcard/Download");
                Log.e("StorageUtils", "Context unavailable, using hardcoded fallback: " + downloadsDir.getAbsolutePath());
            }
        }

        // downloadsDir is non-null here because every fallback branch assigns it.
        String path = downloadsDir.getAbsolutePath();
        Double spaceAvailable = megabytesAvailable(new File(path));
        getRootOfInnerSdCardFolder(downloadsDir);
        return new Volume("Memoria Interna", spaceAvailable, downloadsDir.getAbsolutePath());
    }

    /**
     * Finds the root of an inner SD card folder
     * @param file File to check
     * @return Root path
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        long totalSpace = file.getTotalSpace();
        boolean finished = false;
        File cur, next;
        cur = file;
        while (!finished) {
            next = cur.getParentFile();
            // Climbs while the parent reports the same total space and is readable, stopping at
            // the top of that filesystem or at the first unreadable parent.
            if (next != null && next.getTotalSpace() == totalSpace && next.canRead())
                cur = next;
            else
                finished = true;
        }
        return cur.getAbsolutePath();
    }

    /**
     * Returns all available volumes (main storage + external if available)
     * @param context Application context
     * @return List of available volumes
     */
    public static ArrayList getVolumePaths(Context context) {
        ArrayList volumes = new ArrayList();

        // Always add main volume first
        volumes.add(getMainVolume());

        // Check for external SD cards that are mounted
        File[] paths = context.getExternalFilesDirs(null);
        for (int i = 0; i < (paths.length); i++) {
        }

        if (paths.length > 1) { //there are more than one external storage
            // Index 0 is primary external storage, already added as the main volume.
            for (int i = 1; i < paths.length; i++) {
                File file = paths[i];
                // getExternalFilesDirs returns null entries for volumes that are unavailable.
                if (file == null) continue;
                String state = Environment.getStorageState(file);
                // Only volumes in the mounted state are offered.
                if (!Environment.MEDIA_MOUNTED.equals(state))
                    continue;
                String path = file.getAbsolutePath();
                String name = Strings.join("Memoria SD", i > 1 ? Joiner.join(i, " ") : "");
                Double spaceAvailable = megabytesAvailable(new File(path));
                getRootOfInnerSdCardFolder(file);
                volumes.add(new Volume(name, spaceAvailable, path));
            }
        }

        // Ensure at least one volume exists
        if (volumes.isEmpty()) {
            volumes.add(getMainVolume());
        }

        return volumes;
    }

    /**
     * Returns the megabytes of available memory
     * @param f Directory to check
     * @return megabytes available, or -1 on failure
     */
    public static double megabytesAvailable(File f) {
        // Stays -1 when StatFs fails, so callers see -1 rather than an exception.
        double megAvailable = -1.0;
        try {
            StatFs stat = new StatFs(f.getPath());
            // Both factors are cast to long before multiplying so large volumes don't overflow
            // int; for example 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            // Bytes to megabytes: 4,096,000,000 / 1,048,576 is about 3906.25.
            megAvailable = bytesAvailable / (1024.f * 1024.f);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return megAvailable;
    }

    /**
     * Moves a file from one directory to another
     * Missing destination folders are created; failures are rethrown
     * @param src Path to source file
     * @param dst Path to destination file
     */
    public static void moveFile(String src, String dst) throws Exception {
        File fileTest = new File(src);
        // A missing source returns without creating anything at dst and without throwing.
        if(!fileTest.exists()) return;
        // Set once the MediaStore entry of a failed copy has been deleted
        boolean targetRemains = false;
        boolean copied = false;
        ContentValues values = new ContentValues();
        Uri downloadedFileUri = null;

        InputStream in = null;
        OutputStream out = null;
        try {
            File dstPath = new File(dst);
            if(!dstPath.getParentFile().exists())
                dstPath.getParentFile().mkdirs();

            in = new FileInputStream(src);

            // On Android 10 and later, a destination under Downloads is written through MediaStore
            // instead of a plain file stream.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && dst.contains(Environment.DIRECTORY_DOWNLOADS)){
                String downloadedFileName = dstPath.getName();

                // Drops the last extension, so "a.mp3" becomes the display name "a"; a name with
                // no dot makes substring throw, which the catch below rethrows.
                downloadedFileName = downloadedFileName.substring(0, downloadedFileName.lastIndexOf("."));
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, downloadedFileName);
                values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());

                String ext = null;

                if(dst.endsWith("jpg")){
                    ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg".toLowerCase(Locale.ENGLISH));
                }else if(dst.endsWith("png")){
                    ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png".toLowerCase(Locale.ENGLISH));
                }else if(dst.endsWith("mp3")){
                    ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3".toLowerCase(Locale.ENGLISH));
                }
                if(ext != null)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, ext);

                // IS_PENDING hides the entry from other apps until the finally block clears it
                // after the copy.
                values.put(MediaStore.MediaColumns.IS_PENDING, true);
                values.put(MediaStore.MediaColumns.IS_DOWNLOAD, true);

                // Example: dst "/storage/emulated/0/Download/himnos/a.mp3" splits around
                // "Download" into "/storage/emulated/0/" and "/himnos/a.mp3", so path is
                // "/himnos/a.mp3" and relativeNewPath becomes "Download/himnos".
                String path = dst.split(Environment.DIRECTORY_DOWNLOADS)[1];
                String relativeNewPath = Environment.DIRECTORY_DOWNLOADS+path.substring(0,path.lastIndexOf("/"));

                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeNewPath);

                downloadedFileUri = Utils.getContext().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

                out = Utils.getContext().getContentResolver().openOutputStream(downloadedFileUri);
            }else{
                out = new FileOutputStream(dstPath);
            }

            // write the output file
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            copied = true;

        }  catch (Exception fnf) {
            fnf.printStackTrace();
            File fileToDel = new File(dst);
            if(fileToDel.exists() || downloadedFileUri != null){
                if(downloadedFileUri != null) {
                    Utils.getContext().getContentResolver().delete(downloadedFileUri, null, null);
                    targetRemains = true;
                }else{
                    fileToDel.delete();
                    targetRemains = false;
                }
            }else{
                targetRemains = false;
            }
            // Rethrown after cleanup; the source is kept on this path.
            throw fnf;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    // Flushed before close so buffered bytes reach the file or MediaStore entry
                    // before it stops being pending.
                    out.flush();
                    out.close();

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && dst.contains(Environment.DIRECTORY_DOWNLOADS)) {
                        // IS_PENDING is cleared only while targetRemains is false; the catch sets
                        // it to true after deleting the MediaStore entry.
                        if(downloadedFileUri != null && !targetRemains) {
                            ContentValues pendingValues = new ContentValues();
                            pendingValues.put(MediaStore.MediaColumns.IS_PENDING, false);

                            try {
                                Utils.getContext().getContentResolver().update(downloadedFileUri, pendingValues, null, null);
                            }catch (SQLiteConstraintException sqle) {
                                sqle.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // delete the original file once the copy completed
            if (copied) new File(src).delete();
        }
    }

    /**
     * Saves the download path for future use
     *
     * @param context Application context
     * @param path Download path
     */
    public static void saveDownloadPath(Context context, String path) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putString("pathDescargas", path);
        sharedPrefsEditor.apply();
    }

    /**
     * Immutable; spaceAvailable is -1 when the free space could not be read.
     */
    public static final class Volume {
        private final String name;
        private final Double spaceAvailable;
        private final String path;

        public Volume(String name, Double spaceAvailable, String path) {
            this.name = name;
            this.spaceAvailable = spaceAvailable;
            this.path = path;
        }

        public final String getName()
        {
            return name;
        }

        public final String getPath()
        {
            return path;
        }

        public final Double getSpaceAvailable()
        {
            return spaceAvailable;
        }
    }
}
