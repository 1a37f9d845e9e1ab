/*
 * Builds the on-disk path where a song file for a version, type and number belongs, and optionally
 * checks whether it exists. The types "cantado" and "pistas" map to an mp3 under
 * version/type/number; any other type is mapped through MapperUtil, offset by the page and stored
 * as jpg or png, optionally in a size folder. A shared preference picks the app's external files
 * folder or the download folder as root. FileSearchResult carries the path and found flag back and
 * can also build a CredentialRequest from them.
 */
package mx.cynetia.himnario.vo;

import android.content.Context;

import com.google.android.gms.auth.api.credentials.CredentialRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mx.cynetia.himnario.util.MapperUtil;
import mx.cynetia.himnario.util.StorageUtils;
import mx.cynetia.himnario.util.Utils;

public final class FileSearch {
    private final boolean downloadDir;
    private final boolean ignoreMapping;
    private final String type;
    private final String version;
    private int page;
    /**
     * Not final because execute replaces it: null becomes 1 and the mapped file number is written
     * back, so a second execute on the same instance starts from the mapped value.
     */
    private Integer number;

    public FileSearch(String type, String version, Integer number, boolean ignoreMapping, boolean downloadDir) {
        this.type = type;
        this.version = version;
        this.number = number;
        this.ignoreMapping = ignoreMapping;
        this.downloadDir = downloadDir;
    }

    /**
     * Returns null without a context; otherwise at most one candidate path is built, and only when
     * allowRef[0] is true is the disk checked.
     */
    public final FileSearchResult execute(boolean... allowRef) {
        Context context = Utils.getContext();
        if (context == null) {
            return null;
        }
        if (number == null) {
            number = 1;
        }
        List<String> saveInPaths = new ArrayList<>();
        File externalDir = context.getExternalFilesDir(null);
        // Audio types skip number mapping and page offset and always use an mp3 extension.
        if ("cantado".equals(this.type) || "pistas".equals(this.type)) {
            String path = version + "/" + type + "/" + number + ".";
            String downloadPath = StorageUtils.getDownloadPath(context) + "/himnario/";

            // The preference defaults to true; if the external folder is unavailable in that case,
            // no candidate is added and the result path stays null.
            if (Boolean.TRUE.equals(Utils.getContext()
                    .getSharedPreferences("titanium", Context.MODE_PRIVATE)
                    .getBoolean("PREF-DOWNLOAD-MUSIC-CACHE", true))) {
                if (externalDir != null) {
                    saveInPaths.add(externalDir.getAbsolutePath() + "/himnario/" + path + "mp3");
                }
            } else {
                saveInPaths.add(downloadPath + path + "mp3");
            }
        } else {
            String extPath = null;
            if (externalDir != null) {
                extPath = externalDir.getAbsolutePath() + "/himnario/";
            }
            String downloadPath = StorageUtils.getDownloadPath(context) + "/himnario/";
            if (!ignoreMapping) {
                number = MapperUtil.getHymnFileNumber(context, number, type, version);
                if (number == null) {
                    number = 1;
                }

                // Example: mapped number 10 with page 3 gives 12; page 0 or 1 leaves the number as
                // is.
                if (page > 0) {
                    number += page - 1;
                }
            }

            String fileType = "jpg";

            // Only the 1962 music-sheet images are png; every other image is jpg.
            if ("1962".equals(version) && "music-sheet".equals(type)) {
                fileType = "png";
            }

            int size = Utils.getImageSize(version, type);
            String path = version + "/" + type + "/" + number + "." + fileType;

            // Example: version 1962, type music-sheet, size 600, number 5 gives
            // "1962/music-sheet/600/5.png".
            if (size > 0) {
                path = version + "/" + type + "/" + size + "/" + number + "." + fileType;
            }

            // Without downloadDir the external folder is always used, whatever the preference
            // says.
            if (downloadDir) {
                if (Boolean.TRUE.equals(Utils.getContext()
                        .getSharedPreferences("titanium", Context.MODE_PRIVATE)
                        .getBoolean("PREF-DOWNLOAD-IMAGE-CACHE", true))) {
                    if (extPath != null) {
                        saveInPaths.add(extPath + path);
                    }
                } else {
                    saveInPaths.add(downloadPath + path);
                }
            } else {
                if (extPath != null) {
                    saveInPaths.add(extPath + path);
                }
            }
        }

        FileSearchResult result = new FileSearchResult();
        result.setFound(false);
        // The path is set before the existence check, so when nothing exists the result still
        // carries the last candidate with found false.
        if (allowRef.length > 0 && allowRef[0] == true) {
            for (String path : saveInPaths) {
                result.setPath(path);
                File fileCheck = new File(path);
                if (fileCheck.exists()) {
                    result.setFound(true);
                    return result;
                }
            }
            return result;
        }
        // Empty when the external folder was unavailable, leaving the path null.
        if (!saveInPaths.isEmpty()) {
            result.setPath(saveInPaths.get(0));
        }
        return result;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public static final class FileSearchResult {
        // =============================================================================
        //
        // Most of the methods in this class are derived from CredentialRequest.Builder
        //
        // =============================================================================
        private boolean found;
        /**
         * Serializable so it can hold either the single String from setPath or the String array
         * from setAccountTypes.
         */
        private Serializable path;

        /**
         * Example: after setPath("a") and found false, accountTypes is {"a"} and no exception is
         * thrown; with no path and found false it throws.
         */
        public CredentialRequest build() {
            if (path == null) {
                path = new String[0];
            }
            // A path stored by setPath is a single String, taken as a one-entry array.
            String[] accountTypes = path instanceof String ? new String[]{(String) path} : (String[]) path;

            if (!found && accountTypes.length == 0) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }

            return new CredentialRequest(4,
                    found,
                    accountTypes,
                    null,
                    null,
                    false,
                    null,
                    null,
                    false);
        }

        /**
         * Returns the String stored by setPath, or null if nothing was set.
         */
        public String getPath() {
            return (String) path;
        }

        public boolean isFound() {
            return found;
        }

        /**
         * A null varargs array is stored as an empty array, so build never sees null from this
         * setter.
         */
        public void setAccountTypes(String... accountTypes) {
            path = accountTypes;

            if (accountTypes == null) {
                path = new String[0];
            }
        }

        public void setFound(boolean found) {
            this.found = found;
        }

        /**
         * Writes the same found flag as setFound.
         */
        public void setPasswordLoginSupported(boolean supported) {
            this.found = supported;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
