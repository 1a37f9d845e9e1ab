/*
 * Holds app-wide constant values: lookup tables keyed by hymnal version ("1962" or "2009") and
 * content type, XML escaping translators, a number formatter and a color matrix. The tables are
 * built once at class load with double-brace HashMap initializers. Their keys come in different
 * shapes, so check each map's format before adding an entry.
 */
package mx.cynetia.himnario.util;

import android.util.Base64;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.NumericEntityEscaper;

public abstract class Constants {
    /**
     * Decoded from Base64 with flags 0 (the DEFAULT mode) once at class load, then turned into a
     * String with the platform default charset.
     */
    public static final String id = new String(Base64.decode("bXguZGFyby5oaW1uYXJpby40NzEz", 0));
    public static final Long DB_PLAYLIST_FAVORITES_ID = 1L;
    /**
     * Also numeric-escapes every code point from 0x7f up, so the output is pure ASCII; "é" becomes
     * "&#233;".
     */
    public static final AggregateTranslator ESCAPE_XML = StringEscapeUtils.ESCAPE_XML.with(NumericEntityEscaper.between(0x7f, Integer.MAX_VALUE));
    /**
     * Standard XML unescaping, which also turns numeric entities such as &#233; back into
     * characters, so it reverses ESCAPE_XML.
     */
    public static final AggregateTranslator UNESCAPE_XML = StringEscapeUtils.UNESCAPE_XML;
    /**
     * The US locale fixes the grouping and decimal separators whatever the device locale is.
     */
    public static final NumberFormat df = NumberFormat.getInstance(Locale.US);
    /**
     * Highest hymn number per hymnal version; MapperUtil fills its lookup up to this value and
     * uses it to detect the last hymn.
     */
    public static final Map<String, Integer> maximum = new HashMap<String, Integer>() {{
        put("1962", 527);
        put("2009", 613);
    }};
    /**
     * Keyed as type-version with a dash, e.g. image-2009.
     */
    public static final Map<String, Integer> maximumImages = new HashMap<String, Integer>() {{
        put("music-sheet-1962", 507);
        put("image-1962", 165);
        put("music-sheet-2009", 658);
        put("image-2009", 213);
    }};
    /**
     * Keys are version_parts_index, with parts 2 or 4, and each value is a first,last pair. The
     * ranges of one split run back to back from 1 to that version's maximum; e.g. 1962 in four
     * parts gives 1–132, 133–264, 265–396 and 397–527.
     */
    public static final Map<String, String> maxSplit = new HashMap<String, String>() {{
        put("1962_2_1", "1,264");
        put("1962_2_2", "265,527");
        put("1962_4_1", "1,132");
        put("1962_4_2", "133,264");
        put("1962_4_3", "265,396");
        put("1962_4_4", "397,527");

        put("2009_2_1", "1,306");
        put("2009_2_2", "307,613");
        put("2009_4_1", "1,154");
        put("2009_4_2", "155,307");
        put("2009_4_3", "308,460");
        put("2009_4_4", "461,613");
    }};
    /**
     * Display name for each hymnal version key.
     */
    public static final Map<String, String> hymnalNames = new HashMap<String, String>() {{
        put("1962", "Anterior");
        put("2009", "Nuevo");
    }};
    /**
     * Singular display label for each content type key; contentTypeMap below gives the plural.
     */
    public static final Map<String, String> hymnTypeMap = new HashMap<String, String>() {{
        put("cantado", "Canción");
        put("pistas", "Pista");
        put("image", "Imágen");
        put("music-sheet", "Partitura");
    }};
    public static final Map<String, String> contentTypeMap = new HashMap<String, String>() {{
        put("cantado", "Canciones");
        put("pistas", "Pistas");
        put("image", "Imágenes");
        put("music-sheet", "Partituras");
    }};
    /**
     * Laid out as a 4×5 color matrix: one row each for red, green, blue and alpha, with an offset
     * column. Each color channel becomes 255 minus itself (red 200 → 55), and alpha is kept.
     */
    public static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255, // red
            0, -1.0f, 0, 0, 255, // green
            0, 0, -1.0f, 0, 255, // blue
            0, 0, 0, 1.0f, 0
    };
    /**
     * Keyed by version and type run together with no separator, e.g. 2009music-sheet; the values
     * are display strings, not numbers.
     */
    public static final Map<String, String> requiredSpace = new HashMap<String, String>() {{
        put("1962pistas", "1.5 GB");
        put("1962cantado", "2.0 GB");
        put("2009pistas", "1.5 GB");
        put("2009cantado", "2.3 GB");
        put("2009image", "100 MB");
        put("2009music-sheet", "100 MB");
        put("1962music-sheet", "28 MB");
        put("1962image", "300 MB");
    }};
    /**
     * Raw ArrayList fields holding Integer values in ascending order.
     */
    public static final ArrayList SIZE_2009_SHEET = new ArrayList<Integer>(Arrays.asList(600, 720, 800, 1080, 1440, 1600));
    public static final ArrayList SIZE_2009_IMAGE = new ArrayList<Integer>(Arrays.asList(600, 720, 800, 1080, 1289));
    public static final ArrayList SIZE_1962_IMAGE = new ArrayList<Integer>(Arrays.asList(600, 720, 800, 1080, 1440, 1600));
}
