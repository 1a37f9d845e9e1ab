/*
 * Wraps text in Unicode direction marks and embeddings for display inside a left-to-right or
 * right-to-left context, chosen by isRtl. unicodeWrap takes the text's direction from
 * FIRSTSTRONG_LTR.isRtlText. It then uses getEntryDirection, which scans from the start, and
 * getExitDirection, which scans from the end, to pick the marks placed before and after. Both
 * scanners read java.lang.Character directionality codes and return -1 for left-to-right, 1 for
 * right-to-left and 0 when undetermined.
 */
package ui.compat;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {
    public static final String LRM;
    public static final BidiFormatter LTR_INSTANCE;
    public static final String RLM;
    public static final BidiFormatter RTL_INSTANCE;
    public final boolean isRtl;

    static {
        LRM = Character.toString('\u200E');
        RLM = Character.toString('\u200F');
        LTR_INSTANCE = new BidiFormatter(false);
        RTL_INSTANCE = new BidiFormatter(true);
    }

    public BidiFormatter(boolean isRtlContext) {
        this.isRtl = isRtlContext;
    }

    public static int getEntryDirection(CharSequence str) {
        BidiScanner blockScanner = new BidiScanner(str);
        blockScanner.position = 0;
        // embedding level of the first strong character that is not at level 0
        int result = 0;
        // direction of the innermost open embedding
        int embeds = 0;
        // Current embedding depth, raised by each LRE, LRO, RLE or RLO and lowered by PDF.
        int embDir = 0;

        while (blockScanner.position < blockScanner.length && result == 0) {
            CharSequence text = blockScanner.text;
            byte directionality;
            // A surrogate pair is read as one code point, and position advances past both chars.
            if (Character.isHighSurrogate(blockScanner.lastChar = text.charAt(blockScanner.position))) {
                int codePoint = Character.codePointAt(text, blockScanner.position);
                blockScanner.position += Character.charCount(codePoint);
                directionality = Character.getDirectionality(codePoint);
            } else {
                blockScanner.position++;
                char lastChar = blockScanner.lastChar;
                // Chars below U+0700 take their directionality from
                // BidiScanner.DIRECTIONALITY_CACHE instead of Character.
                if (lastChar < '\u0700') {
                    directionality = BidiScanner.DIRECTIONALITY_CACHE[lastChar];
                } else {
                    directionality = Character.getDirectionality(lastChar);
                }
            }
            // Codes: 0 L, 1 R, 2 AL, 9 BN (skipped), 14/15 LRE/LRO, 16/17 RLE/RLO, 18 PDF. A
            // strong char at depth 0 returns at once; inside an embedding, any strong or neutral
            // char records the depth and ends the loop.
            switch (directionality) {
                case 0:
                    if (embDir == 0) {
                        return -1;
                    }
                    result = embDir;
                    break;
                case 1:
                case 2:
                    if (embDir == 0) {
                        return 1;
                    }
                    result = embDir;
                    break;
                case 9:
                    break;
                case 14:
                case 15:
                    embDir++;
                    embeds = -1;
                    break;
                case 16:
                case 17:
                    embDir++;
                    embeds = 1;
                    break;
                case 18:
                    embDir--;
                    embeds = 0;
                    break;
                default:
                    result = embDir;
                    break;
            }
        }

        if (result == 0) {
            return 0;
        }

        // Returns the direction of the last opened embedding: RLE then 'a' gives depth 1, embeds
        // 1, and returns 1. After a PDF, embeds is 0 and the scan walks back to the opener whose
        // depth equals result.
        if (embeds != 0) {
            return embeds;
        } else {
            while (blockScanner.position > 0) {
                switch (blockScanner.previousDirectionality()) {
                    case 14:
                    case 15:
                        if (result == embDir) {
                            return -1;
                        }
                        embDir--;
                        break;
                    case 16:
                    case 17:
                        if (result == embDir) {
                            return 1;
                        }
                        embDir--;
                        break;
                    case 18:
                        embDir++;
                        break;
                    default:
                        break;
                }
            }
            return 0;
        }
    }

    public static int getExitDirection(CharSequence str) {
        BidiScanner blockScanner = new BidiScanner(str);
        blockScanner.position = blockScanner.length;
        // current embedding level while scanning backwards
        int diff = 0;
        // embedding level of the last strong character seen
        int result = 0;

        // A strong char at depth 0 returns at once. Otherwise the depth of the last strong or
        // neutral char is kept in result, and the first opener found at that depth decides. For
        // RLE, "xyz", PDF: PDF raises diff to 1, 'z' sets result 1, and the RLE at depth 1 returns
        // 1.
        while (blockScanner.position > 0) {
            byte dir = blockScanner.previousDirectionality();
            switch (dir) {
                case 0:
                    if (diff == 0) {
                        return -1;
                    }
                    if (result == 0) {
                        result = diff;
                    }
                    break;
                case 1:
                case 2:
                    if (diff == 0) {
                        return 1;
                    }
                    if (result == 0) {
                        result = diff;
                    }
                    break;
                case 9:
                    break;
                case 14:
                case 15:
                    if (diff == result) {
                        return -1;
                    }
                    diff--;
                    break;
                case 16:
                case 17:
                    if (diff == result) {
                        return 1;
                    }
                    diff--;
                    break;
                case 18:
                    diff++;
                    break;
                default:
                    if (result == 0) {
                        result = diff;
                    }
            }
        }
        return 0;
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence str) {
        MultiHelper dir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (str == null) {
            return null;
        }
        boolean isRtl = dir.isRtlText(str, str.length());
        SpannableStringBuilder result = new SpannableStringBuilder();
        String prefix;
        String suffix;
        // LTR and RTL have no heuristic, so their isRtlText returns their fixed flag; isRtlContext
        // therefore equals isRtl here and again at the second assignment.
        boolean isRtlContext = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).isRtlText(str, str.length());

        prefix = "";
        suffix = "";
        // The prefix is LRM for an LTR formatter when the text is RTL or starts inside an RTL
        // embedding, and RLM for an RTL formatter when the text is LTR or starts inside an LTR
        // one.
        if (!this.isRtl && (isRtlContext || getEntryDirection(str) == 1)) {
            prefix = LRM;
        } else if (this.isRtl && (!isRtlContext || getEntryDirection(str) == -1)) {
            prefix = RLM;
        }

        result.append(prefix);
        // Text whose direction differs from the context is wrapped in RLE or LRE and closed by
        // PDF, so RTL text in an LTR formatter becomes LRM, RLE, text, PDF, LRM.
        if (isRtl != this.isRtl) {
            result.append(isRtl ? '\u202B' : '\u202A');
            result.append(str);
            result.append('\u202C');
        } else {
            result.append(str);
        }

        isRtlContext = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).isRtlText(str, str.length());

        // The suffix mirrors the prefix using the exit direction: LRM for an LTR formatter after
        // RTL text or an RTL ending, RLM for an RTL formatter after LTR text or an LTR ending.
        if (this.isRtl || (!isRtlContext && getExitDirection(str) != 1)) {
            if (this.isRtl && (!isRtlContext || getExitDirection(str) == -1)) {
                suffix = RLM;
            }
        } else {
            suffix = LRM;
        }

        result.append(suffix);
        return result;
    }
}
