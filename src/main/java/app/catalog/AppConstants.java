/*
 * Holds process-wide lookup tables and helpers, all built once when the class loads: page counts,
 * per-part page ranges, display names, size labels, a color-inversion matrix, XML escape
 * translators, a US number format and lists of screen widths. The tables use edition keys "1962"
 * and "2009" and type keys "cantado", "pistas", "image" and "music-sheet", but each table joins
 * them differently. PageMapLoader reads pageCounts to know how far to fill its page maps.
 */
package app.catalog;

import android.util.Base64;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.NumericEntityEscaper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public abstract class AppConstants {
    /**
     * Decoded once at class load, and the bytes are turned into text with the platform default
     * charset.
     */
    public static final String decodedValue = new String(android.util.Base64.decode("bXguZGFyby5oaW1uYXJpby40NzEz", android.util.Base64.DEFAULT));
    /**
     * A shared boxed 1L.
     */
    public static final Long unitLong = Long.valueOf(1L);
    /**
     * The XML escaper, extended through with() to numeric-escape code points from 127 to
     * Integer.MAX_VALUE.
     */
    public static final CharSequenceTranslator range = StringEscapeUtils.ESCAPE_XML.with(NumericEntityEscaper.between(127, Integer.MAX_VALUE));
    /**
     * Turns XML entities back into characters, the reverse of the range escaper above.
     */
    public static final CharSequenceTranslator baseTranslator = StringEscapeUtils.UNESCAPE_XML;
    // Formats numbers.
    public static final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
    // This holds the pages per each edition.
    public static final PageCountMap pageCounts;
    // Holds the number of pages per type and edition.
    public static final PageCountByTypeMap pageCountsByType;
    /**
     * Key is edition_partCount_partIndex and value is an inclusive "first,last" page pair; for
     * example "1962_4_2" gives "133,264".
     */
    public static final PageRangeMap pageRanges;
    // Maps each edition to its display name.
    public static final EditionNameMap editionNames;
    public static final SingularTypeNameMap singularTypeNames;
    public static final PluralTypeNameMap pluralTypeNames;
    /**
     * Read as four rows of five, each giving one output channel from (R, G, B, A, 1); red 200
     * becomes -200 + 255 = 55, and alpha is passed through unchanged.
     */
    public static final float[] colorInvertMatrix;
    /**
     * Key is the edition directly followed by the type with no separator, for example "2009image";
     * the values are display labels, not numbers.
     */
    public static final FileSizeMap fileSizes;
    /**
     * screenWidthsA and screenWidthsC hold the same widths, while screenWidthsB ends at 1289; each
     * is its own mutable list.
     */
    public static final ArrayList<Integer> screenWidthsA;
    public static final ArrayList<Integer> screenWidthsB;
    public static final ArrayList<Integer> screenWidthsC;

    static {
        PageCountMap counts = new PageCountMap();
        // Last page number of each edition; PageMapLoader fills its map up to this value.
        counts.put("1962", 527);
        counts.put("2009", 613);
        pageCounts = counts;
        PageCountByTypeMap countsByType = new PageCountByTypeMap();
        // Keys here are type-hyphen-edition; these counts differ from pageCounts, for example 658
        // against 613 for 2009.
        countsByType.put("music-sheet-1962", 507);
        countsByType.put("image-1962", 165);
        countsByType.put("music-sheet-2009", 658);
        countsByType.put("image-2009", 213);
        pageCountsByType = countsByType;
        PageRangeMap ranges = new PageRangeMap();
        ranges.put("1962_2_1", "1,264");
        // The two-part and four-part splits of each edition together cover pages 1 through its
        // pageCounts value, for example 397 to 527 closing 1962.
        ranges.put("1962_2_2", "265,527");
        ranges.put("1962_4_1", "1,132");
        ranges.put("1962_4_2", "133,264");
        ranges.put("1962_4_3", "265,396");
        ranges.put("1962_4_4", "397,527");
        ranges.put("2009_2_1", "1,306");
        ranges.put("2009_2_2", "307,613");
        ranges.put("2009_4_1", "1,154");
        ranges.put("2009_4_2", "155,307");
        ranges.put("2009_4_3", "308,460");
        ranges.put("2009_4_4", "461,613");
        pageRanges = ranges;
        EditionNameMap editions = new EditionNameMap();
        editions.put("1962", "Anterior");
        editions.put("2009", "Nuevo");
        editionNames = editions;
        SingularTypeNameMap singular = new SingularTypeNameMap();
        singular.put("cantado", "Canción");
        singular.put("pistas", "Pista");
        singular.put("image", "Imágen");
        singular.put("music-sheet", "Partitura");
        singularTypeNames = singular;
        PluralTypeNameMap plural = new PluralTypeNameMap();
        plural.put("cantado", "Canciones");
        plural.put("pistas", "Pistas");
        plural.put("image", "Imágenes");
        plural.put("music-sheet", "Partituras");
        pluralTypeNames = plural;
        colorInvertMatrix = new float[]{
            -1f, 0, 0, 0, 255, // red
            0, -1f, 0, 0, 255, // green
            0, 0, -1f, 0, 255, // blue
            0, 0, 0, 1f, 0     // alpha
        };
        FileSizeMap sizes = new FileSizeMap();
        // Concatenating "1962" and "pistas" gives the key "1962pistas".
        sizes.put("1962pistas", "1.5 GB");
        sizes.put("1962cantado", "2.0 GB");
        sizes.put("2009pistas", "1.5 GB");
        sizes.put("2009cantado", "2.3 GB");
        sizes.put("2009image", "100 MB");
        sizes.put("2009music-sheet", "100 MB");
        sizes.put("1962music-sheet", "28 MB");
        sizes.put("1962image", "300 MB");
        fileSizes = sizes;
        screenWidthsA = new ArrayList<>(Arrays.asList(600, 720, 800, 1080, 1440, 1600));
        screenWidthsB = new ArrayList<>(Arrays.asList(600, 720, 800, 1080, 1289));
        screenWidthsC = new ArrayList<>(Arrays.asList(600, 720, 800, 1080, 1440, 1600));
    }
}
