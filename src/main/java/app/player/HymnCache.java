/*
 * Static helpers for the hymn catalogue: checking and deleting locally stored media, building
 * media URLs, and loading per-page and per-hymn JSON read through JsonAssets. Page and index JSON
 * are kept in pageCache after loading. Edits saved in the 'titanium' SharedPreferences are merged
 * into a page when it is loaded, and saveEditedHymn drops that page's cache entry so the next
 * loadPage reads and merges it again.
 */
package app.player;

import app.catalog.AppConstants;
import app.catalog.PageMapLoader;
import app.catalog.UserAgentTask;
import app.velmeza.pager.TaskResultCallback;
import app.json.JsonAssets;
import app.lookup.LookupResult;
import app.playlist2.ResourceRequest;
import app.playlist2.Song;
import app.util.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

import mx.cynetia.himnario.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HymnCache {
    /**
     * Holds page JSON under '<key>_<page>' and hymn indexes under 't<key>'.
     */
    public static final HashMap pageCache = new HashMap();

    /**
     * True only when all four media kinds (cantado, pistas, music-sheet, image) for the song's
     * version and number are found locally; it stops at the first missing one.
     */
    public static boolean isCached(Song song) {
        ResourceRequest[] reqs = new ResourceRequest[4];
        String v = song.version;
        Integer n = song.number;
        reqs[0] = new ResourceRequest("cantado", v, n, false, true);
        reqs[1] = new ResourceRequest("pistas", v, n, false, true);
        reqs[2] = new ResourceRequest("music-sheet", v, n, false, true);
        reqs[3] = new ResourceRequest("image", v, n, false, true);
        for (ResourceRequest req : reqs) {
            LookupResult local = req.findLocalFile(true);
            if (!local.found) return false;
        }
        return true;
    }

    public static void applyNightFilter(Context ctx, ImageView img) {
        ColorMatrixColorFilter filter = null;
        if (img == null) return;
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();
        // 0x30 and 32 are Configuration's UI_MODE_NIGHT_MASK and UI_MODE_NIGHT_YES. Outside night
        // mode the filter stays null, which clears any earlier inversion.
        if ((conf.uiMode & 0x30) == 32) {
            float[] mat = AppConstants.colorInvertMatrix;
            filter = new ColorMatrixColorFilter(mat);
        }
        img.setColorFilter(filter);
    }

    /**
     * Deletes the one local file the lookup finds for this category, edition and number; the
     * delete result is ignored, and nothing happens if no file is found.
     */
    public static void deleteCachedFile(String category, String hymnId, Integer hymnNumber) {
        ResourceRequest req = new ResourceRequest(category, hymnId, hymnNumber, false, false);
        LookupResult local = req.findLocalFile(true);
        if (local.found == true) {
            String path = local.path;
            new File(path).delete();
        }
    }

    /**
     * Loads pages 1 to pageCounts[hymnId] in order. Pages that fail to load appear as null
     * entries, and a hymnId missing from pageCounts throws on unboxing.
     */
    public static ArrayList loadHymnPages(MainActivity activity, String hymnId) {
        int page = 1;
        ArrayList pages = new ArrayList();
        Integer maxPage = AppConstants.pageCounts.get(hymnId);
        while (page <= maxPage) {
            JSONObject pageData = loadPage(activity, hymnId, page);
            pages.add(pageData);
            page++;
        }
        return pages;
    }

    /**
     * Preference key for a page's edited text, for example 'EditedHymn:A:3' for hymn 'A', page 3.
     */
    public static String editedKey(String hymnId, Integer pageNumber) {
        StringBuilder key = new StringBuilder();
        key.append("EditedHymn:");
        key.append(hymnId);
        key.append(":");
        key.append(pageNumber);
        return key.toString();
    }

    /**
     * Queues one SearchMatchTask per page and does nothing if executor or activity is null. Each
     * page's range comes from pageRanges under '<hymnId>_<pageCount>_<page>' as 'start,end'; for
     * example, hymn 'A' with 3 pages uses keys A_3_1 to A_3_3. A missing key makes the split
     * throw.
     */
    public static void downloadHymnPages(ExecutorService executor, MainActivity activity, String hymnId, String hymnKey, Integer pageCount, TreeMap buckets) {
        if (executor != null && activity != null) {
            int i = 1;
            while (i <= pageCount) {
                StringBuilder sb = new StringBuilder();
                sb.append(hymnId);
                sb.append("_");
                sb.append(pageCount);
                sb.append("_");
                sb.append(i);
                String rangeStr = (String) AppConstants.pageRanges.get(sb.toString());
                String[] parts = rangeStr.split(",");
                Integer part0 = Integer.valueOf(parts[0]);
                Integer part1 = Integer.valueOf(parts[1]);
                TaskResultCallback callback = new TaskResultCallback(2, buckets, hymnId);
                SearchMatchTask task = new SearchMatchTask(i, activity, hymnId, hymnKey, part0, part1, callback);
                executor.execute(task);
                i++;
            }
        }
    }

    /**
     * Returns the page JSON, reading 'h_<cacheKey>_<page>.txt' on a cache miss with the active app
     * context; the given context only gates loading and opens the preferences. A loaded page gets
     * 'n' and 'v' set to its page and key, and a saved edit is translated into 'x' with 'edited'
     * set to true. A JSONException while merging is ignored, keeping whatever was already set.
     */
    public static JSONObject loadPage(Context context, String cacheKey, Integer pageNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(cacheKey);
        sb.append("_");
        sb.append(pageNum);
        String key = sb.toString();
        JSONObject cached = (JSONObject) pageCache.get(key);
        if (cached == null) {
            if (context == null) {
                cached = null;
            } else {
                Context appContext = AppUtils.getActiveContext();
                StringBuilder pathSb = new StringBuilder();
                pathSb.append("h_");
                pathSb.append(cacheKey);
                pathSb.append("_");
                pathSb.append(pageNum);
                pathSb.append(".txt");
                cached = JsonAssets.read(appContext, pathSb.toString());
            }
            if (cached != null) {
                try {
                    cached.put("n", pageNum);
                    cached.put("v", cacheKey);
                    SharedPreferences prefs = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
                    String editKey = editedKey(cacheKey, pageNum);
                    String editedContent = prefs.getString(editKey, null);
                    if (editedContent != null) {
                        cached.put("x", AppConstants.baseTranslator.translate(editedContent));
                        cached.put("edited", true);
                    }
                } catch (JSONException e) {
                }
            }
            // The merged result is cached, so a later edit shows only after saveEditedHymn removes
            // this entry.
            pageCache.put(key, cached);
        }
        return cached;
    }

    /**
     * Returns null when any argument is null, and the index entry's 't' string when the page
     * exists. It returns "" when the page is past the hymn's count, missing from the index, or a
     * JSONException occurs.
     */
    public static String getPageText(Context context, String hymnId, Integer pageNum) {
        if (context == null || hymnId == null || pageNum == null) {
            return null;
        }
        try {
            Integer total = AppConstants.pageCounts.get(hymnId);
            if (total >= pageNum) {
                JSONObject index = loadHymnIndex(context, hymnId);
                if (index != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(hymnId);
                    sb.append("_");
                    sb.append(pageNum);
                    String pageKey = sb.toString();
                    if (index.has(pageKey)) {
                        JSONObject pageObj = index.getJSONObject(pageKey);
                        return pageObj.getString("t");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds '<mediaBase>/<hymnId>/<category>/[<size>/]<number>.<ext>'. The audio categories
     * cantado and pistas use mp3 with no size segment; the others use jpg, or png for music-sheet
     * with hymnId '1962'.
     */
    public static String buildMediaUrl(String category, String hymnId, Integer hymnNumber, Integer pageHint, boolean forDownload) {
        String ext = "jpg";
        String sizeSegment = "";
        String token="";
        boolean audioOrVideo = "cantado".equals(category) || "pistas".equals(category);
        if (!audioOrVideo) {
            if ("music-sheet".equals(category) && "1962".equals(hymnId)) {
                ext = "png";
            }
            // Outside download mode, the hymn number becomes the mapped page number, shifted by
            // pageHint - 1 when pageHint is positive: a mapping of 40 with hint 3 gives page 42.
            if (!forDownload) {
                Context ctx = AppUtils.getActiveContext();
                Integer page = PageMapLoader.findPageMapping(ctx, hymnNumber, category, hymnId);
                if (pageHint != null && pageHint > 0) {
                    hymnNumber = page + pageHint - 1;
                } else {
                    hymnNumber = page;
                }
            }
            int sz = AppUtils.pickImageSize(hymnId, category);
            StringBuilder sb = new StringBuilder();
            // A size of 0 or less adds no segment; a size of 800 turns '/image/42.jpg' into
            // '/image/800/42.jpg'.
            if (sz > 0) {
                sb.append(sz);
                sb.append("/");
            }
            token = sb.toString();
        } else {
            ext = "mp3";
        }
        StringBuilder url = new StringBuilder();
        url.append(UserAgentTask.mediaBase);
        url.append("/");
        url.append(hymnId);
        url.append("/");
        url.append(category);
        url.append("/");
        url.append(token);
        url.append(hymnNumber);
        url.append(".");
        url.append(ext);
        return url.toString();
    }

    /**
     * Loads the hymn's index from 't<cacheKey>.txt'; only a successful read is cached, so a failed
     * one is tried again on the next call.
     */
    public static JSONObject loadHymnIndex(Context context, String cacheKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("t");
        sb.append(cacheKey);
        String key = sb.toString();
        JSONObject cached = (JSONObject) pageCache.get(key);
        if (cached == null) {
            if (context == null) {
                cached = null;
            } else {
                Context appContext = AppUtils.getActiveContext();
                StringBuilder pathSb = new StringBuilder();
                pathSb.append("t");
                pathSb.append(cacheKey);
                pathSb.append(".txt");
                cached = JsonAssets.read(appContext, pathSb.toString());
            }
            if (cached != null) {
                pageCache.put(key, cached);
            }
        }
        return cached;
    }

    /**
     * Stores the page's edit, or removes it for null or empty content; apply() writes it
     * asynchronously. Only the '<cacheKey>_<page>' entry is dropped from pageCache, and the cached
     * index used by getPageText is left as is.
     */
    public static void saveEditedHymn(Context context, Integer pageNum, String cacheKey, String content) {
        SharedPreferences prefs = context.getSharedPreferences("titanium", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (StringUtils.isEmpty(content)) {
            String key = editedKey(cacheKey, pageNum);
            editor.remove(key);
        } else {
            String key = editedKey(cacheKey, pageNum);
            editor.putString(key, content);
        }
        editor.apply();
        StringBuilder sb = new StringBuilder();
        sb.append(cacheKey);
        sb.append("_");
        sb.append(pageNum);
        String pageKey = sb.toString();
        pageCache.remove(pageKey);
    }
}
