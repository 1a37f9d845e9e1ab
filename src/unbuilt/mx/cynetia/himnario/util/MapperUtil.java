/*
 * Maps a hymn number to a file number for a given content type and hymnal version, using a
 * map_<version>_<type>.txt asset. getHymnFileNumber parses the asset once into a hymn-to-number
 * table kept in the static mapperCache. hasMorePages compares the numbers of two neighboring hymns
 * and caches the answer per file and hymn in the hasMorePages map. Neither cache is ever cleared.
 */
package mx.cynetia.himnario.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class MapperUtil {
    /**
     * File name to Map<Integer,Integer>. It is filled only after a successful parse, so a failed
     * read is retried on the next call.
     */
    private static final HashMap mapperCache = new HashMap<>();
    /**
     * File name to a per-hymn Boolean cache.
     */
    private static final HashMap hasMorePages = new HashMap<>();

    private static String getDataFileName(final String hTipo, final String hVersion) {
        // Example: type image and version 2009 give map_2009_image.txt.
        return "map_" + hVersion + "_" + hTipo + ".txt";
    }

    /**
     * Encuentra el himno que corresponda al número de himno y tipo de contenido dado.
     */
    public static Integer getHymnFileNumber(Context context, final Integer hHimno, final String hTipo, final String hVersion) {
        final HashMap mC = (HashMap) mapperCache;

        Map<Integer, Integer> m = (Map<Integer, Integer>) mC.get(getDataFileName(hTipo, hVersion));
        if (m == null) {
            BufferedReader reader = null;
            try {
                final String dataFileName = getDataFileName(hTipo, hVersion);
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(dataFileName)));
                m = new HashMap<>();
                Integer n;
                String line;
                // c counts the lines read so far, blank ones included; x is the last hymn number
                // seen (0 before the first); v counts the blank lines since that number.
                int c = 0;
                int x = 0;
                int v = 0;
                while ((line = reader.readLine()) != null) {
                    // Only the text before the first comma matters; each non-blank line must start
                    // with an integer hymn number.
                    line = line.split(",")[0].trim();
                    if (line.isEmpty()) {
                        c++;
                        // Blank lines before the first number are counted in c but never
                        // subtracted, so they shift every result.
                        if (x > 0) {
                            v++;
                        }
                        continue;
                    }
                    n = Integer.valueOf(line);
                    if (x > 0 && !n.equals(x)) {
                        while (x < n) {
                            m.put(x++, c - v);
                        }
                        v = 0;
                    }
                    x = n;
                    c++;
                }

                Integer max = (Integer) Constants.maximum.get(hVersion);
                // After the last line, the last listed hymn and every hymn up to the version
                // maximum map to c, the total line count including trailing blanks.
                while (x <= max) {
                    m.put(x++, c);
                }

                mC.put(dataFileName, m);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            m = (Map<Integer, Integer>) mC.get(getDataFileName(hTipo, hVersion));
        }
        // Null when the asset could not be read or the hymn has no entry, such as one below the
        // file's first number or above the maximum.
        return m != null ? m.get(hHimno) : null;
    }
    public static boolean hasMorePages(Context context, final Integer hHimno, final String hTipo, final String hVersion) {
        final String dataFileName = getDataFileName(hTipo, hVersion);
        Map<Integer, Boolean> l = (Map) hasMorePages.get(dataFileName);
        if (l == null) {
            l = new HashMap<>();
            hasMorePages.put((String) dataFileName, l);
        }
        Boolean m = l.get(hHimno);
        if (m == null) {
            m = false;
            // Only hymns below the maximum are compared with the next hymn. The result is true
            // when the next hymn's number exceeds this one's by more than 1: 12 and 15 give true,
            // 12 and 13 give false. A null lookup leaves false.
            if (hHimno < Constants.maximum.get(hVersion)) {
                Integer n_1 = MapperUtil.getHymnFileNumber(context, hHimno, hTipo, hVersion);
                Integer n_2 = MapperUtil.getHymnFileNumber(context, hHimno + 1, hTipo, hVersion);
                if (n_1 != null && n_2 != null) {
                    m = (n_2 - n_1 > 1);
                }
            }
            // La última partitura de 2009 siempre tiene más páginas
            if ("music-sheet".equals(hTipo) && "2009".equals(hVersion) && Constants.maximum.get(hVersion).equals(hHimno)) {
                m = true;
            }
            // Cached even when false came from a failed lookup, so that hymn is not looked up
            // again.
            l.put(hHimno, m);
        }
        return m;
    }
}
