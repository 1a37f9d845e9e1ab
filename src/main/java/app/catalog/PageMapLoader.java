/*
 * Reads an asset text file that lists page numbers line by line and builds a map from page number
 * to line position. Each map is cached in mapsByFile under its file name, so an asset is read once
 * per process as long as loading succeeds. findPageMapping builds the file name, reads the asset
 * only when the cache has no entry, then looks up the requested page. If the read fails, nothing
 * is cached, so the next call tries again.
 */
package app.catalog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class PageMapLoader {

    public static final HashMap<String, Map<Integer, Integer>> mapsByFile = new HashMap<>();
    public static final HashMap<String, Map<Integer, Integer>> reservedCache = new HashMap<>();
    /**
     * For example, ("image", "2009") gives "map_2009_image.txt".
     */
    public static String buildMapFileName(String type, String version) {
        return "map_" + version + "_" + type + ".txt";
    }

    public static Integer findPageMapping(Context context, Integer numeroPagina, String tipo, String version) {
        // Getting the map files.
        Map<Integer, Integer> map = mapsByFile.get(buildMapFileName(tipo, version));
        if (map == null) {
            BufferedReader r = null;
            try {
                String mapFileName = buildMapFileName(tipo, version);
                r = new BufferedReader(
                        new InputStreamReader(
                                context.getAssets().open(mapFileName)
                        )
                );
                // Resets the map.
                map = new HashMap<>();
                // Read each line and map the current page.
                int pagInicial = 0;
                int paginaActual = 0;
                String paginaActualStr;
                int numImagenesSaltadas = 0;

                while ((paginaActualStr = r.readLine()) != null) {
                    // Only the text before the first comma counts; a line that is empty after
                    // trimming is a blank.
                    paginaActualStr = paginaActualStr.split(",")[0].trim();

                    // A blank line still takes up a position. Once a page has been seen, blanks
                    // are also counted as skipped, so they do not move the previous page's value.
                    if (paginaActualStr.isEmpty()) {
                        paginaActual++;
                        if (pagInicial > 0) {
                            numImagenesSaltadas++;
                        }
                        continue;
                    }
                    // A line that is not a number throws NumberFormatException, which is not
                    // caught here; the finally block still closes the reader, and nothing is
                    // cached.
                    Integer paginaLeida = Integer.valueOf(paginaActualStr);
                    // Given the lines "1", "", "3": when 3 is reached paginaActual is 2 and one
                    // blank was skipped, so pages 1 and 2 both map to 1. Numbers that repeat or go
                    // down fill nothing, and any page numbers missing in between take the
                    // preceding page's value.
                    if (pagInicial > 0 && !paginaLeida.equals(pagInicial)) {
                        while (pagInicial < paginaLeida) {
                            map.put(pagInicial++, paginaActual - numImagenesSaltadas);
                        }
                        numImagenesSaltadas = 0;
                    }
                    pagInicial = paginaLeida;
                    paginaActual++;
                }
                // Map the remaining pages up to the edition's page count.
                Integer numPaginas = AppConstants.pageCounts.get(version);
                // Pages from the last one read up to the edition's count map to the total number
                // of lines, trailing blanks included. A version missing from pageCounts throws
                // NullPointerException when its count is unboxed.
                while (pagInicial <= numPaginas) {
                    map.put(pagInicial++, paginaActual);
                }

                mapsByFile.put(mapFileName, map);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Look the map up again from the cache.
            map = mapsByFile.get(buildMapFileName(tipo, version));
        }

        // Gives null when the asset could not be read or when the page has no entry in the map.
        return map != null ? map.get(numeroPagina) : null;
    }
}
