/*
 * Builds the expected local path for a numbered resource and can check that the file exists. The
 * audio categories "cantado" and "pistas" map to an mp3 under a himnario folder. Other categories
 * map to an image, after the number is translated through PageMapLoader when not cached and
 * shifted by offset. Two shared preferences choose between the app's external files directory and
 * the download path. The constructor fixes category, edition and flags, while findLocalFile may
 * rewrite number.
 */
package app.playlist2;

import app.catalog.PageMapLoader;
import app.lookup.LookupResult;
import app.storage.StorageUtils;
import app.util.AppUtils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ResourceRequest {
    public final boolean cached;
    public final boolean preferExternal;
    public final String edition;
    public final String category;
    public Integer number;
    public int offset;

    public ResourceRequest(String category, String edition, Integer number, boolean cached, boolean preferExternal) {
        this.category = category;
        this.edition = edition;
        this.number = number;
        this.cached = cached;
        this.preferExternal = preferExternal;
    }

    /**
     * Returns null when there is no active Context. Otherwise it returns a LookupResult whose
     * found flag is true only when verifyExists[0] is true and a candidate file exists; each
     * branch adds at most one candidate.
     */
    public final LookupResult findLocalFile(boolean... verifyExists) {
        ArrayList candidates;
        Context context;
        String absolutePathExternal;
        context = AppUtils.getActiveContext();
        absolutePathExternal = null;
        if (context == null) {
            return null;
        }
        // A null number defaults to 1 and is written back to the field.
        if (this.number == null) {
            this.number = 1;
        }
        candidates = new ArrayList();
        File internalDir = context.getExternalFilesDir(null);
        if ("cantado".equals(this.category) || "pistas".equals(this.category)) {

            String subpath = this.edition + "/" + this.category + "/" + this.number + ".";
            String downloadPath = StorageUtils.getDownloadPath(context) + "/himnario/";

            // The preference defaults to true, so when it is unset the mp3 is looked for under the
            // external files directory; if that directory is null, no candidate is added.
            if (AppUtils.getActiveContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-DOWNLOAD-MUSIC-CACHE", true)) {
                if (internalDir != null) {
                    candidates.add(internalDir.getAbsolutePath() + "/himnario/" + subpath + "mp3");
                }
            } else {
                candidates.add(downloadPath + subpath + "mp3");
            }

        } else {
            if (internalDir != null) {
                absolutePathExternal = internalDir.getAbsolutePath() + "/himnario/";
            }
            String downloadPath = StorageUtils.getDownloadPath(context) + "/himnario/";
            if (!this.cached) {
                // Replaces number with the mapped page, falling back to 1 when the mapping is
                // null; the field keeps the mapped value after the call.
                this.number = PageMapLoader.findPageMapping(context, this.number, this.category, this.edition);
                if (this.number == null) {
                    this.number = 1;
                }
                // Offset shifts the mapped page: mapped 5 with offset 3 gives 3 - 1 + 5 = 7, while
                // offset 1 leaves 5. An offset of 0 or less is ignored.
                if (this.offset > 0) {
                    int mappedNumber = this.number;
                    this.number = this.offset - 1 + mappedNumber;
                }
            }
            // Only the 1962 music-sheet combination uses png.
            String extension = ("1962".equals(this.edition) && "music-sheet".equals(this.category)) ? "png" : "jpg";
            int size = AppUtils.pickImageSize(this.edition, this.category);
            String filename = this.edition + "/" + this.category + "/" + this.number + "." + extension;
            // A positive size adds a size folder, e.g. edition/category/800/7.jpg instead of
            // edition/category/7.jpg.
            if (size > 0) {
                filename = this.edition + "/" + this.category + "/" + size + "/" + this.number + "." + extension;
            }
            if (this.preferExternal) {
                if (AppUtils.getActiveContext().getSharedPreferences("titanium", Context.MODE_PRIVATE).getBoolean("PREF-DOWNLOAD-IMAGE-CACHE", true)) {
                    if (absolutePathExternal != null) {
                        candidates.add(absolutePathExternal + filename);
                    }
                } else {
                    candidates.add(downloadPath + filename);
                }
            } else {
                // Without preferExternal, only the external files directory is tried, whatever the
                // preference says.
                if (absolutePathExternal != null) {
                    candidates.add(absolutePathExternal + filename);
                }
            }
        }
        LookupResult loaded = new LookupResult();
        loaded.found = false;

        // Each candidate is written into path as it is checked. If none exists, path keeps the
        // last one and found stays false; an empty list leaves path unset.
        if (verifyExists.length > 0 && verifyExists[0]) {
            String candidate;
            Iterator iterator = candidates.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                } else {
                    candidate = loaded.path = (String) iterator.next();
                    File file = new File(candidate);
                    if (file.exists()) {
                        loaded.found = true;
                        return loaded;
                    }
                }
            }
            return loaded;
        }

        // Without verification, path is the first candidate and found is false even if the file
        // exists.
        if (!candidates.isEmpty()) {
            loaded.path = (String) candidates.get(0);
        }
        return loaded;
    }
}
