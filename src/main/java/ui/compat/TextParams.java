/*
 * Immutable value holding the text paint, direction heuristic, break strategy and hyphenation
 * frequency used to lay out text. It is built either from raw values or from an existing
 * PrecomputedText.Params. equals and hashCode compare the paint attribute by attribute rather than
 * by identity, so two separately created paints with matching settings give equal params. toString
 * prints the same attributes, adding font variation settings where the platform has them.
 */
package ui.compat;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextParams {
	public final int breakStrategy;
	public final int hyphenationFrequency;
	/**
	 * The paint reference is stored as given, so later changes to that paint change what equals
	 * and hashCode see.
	 */
	public final TextPaint paint;
	public final TextDirectionHeuristic textDirection;

	/**
	 * The fields are assigned on every API level; the builder runs only on API 29 and above.
	 */
	public TextParams(final TextPaint paint, final TextDirectionHeuristic textDir, final int breakStrategy, final int hyphenationFreq) {
		if (Build.VERSION.SDK_INT >= 29) {
			new PrecomputedText.Params.Builder(paint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFreq).setTextDirection(textDir).build();
		}
		this.paint = paint;
		this.textDirection = textDir;
		this.breakStrategy = breakStrategy;
		this.hyphenationFrequency = hyphenationFreq;
	}

    /**
     * Copies the four values out of an existing PrecomputedText.Params, which must be non-null.
     */
    public TextParams(final PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
	}

	/**
	 * The two ints are compared first, then paint size, scale, skew, letter spacing, font
	 * features, flags, elegant text height, locales and typeface. A null typeface matches only another null.
	 */
	@Override
	public final boolean equals(final Object o) {
	    if (o == this) {
            return true;
        }

	    if (!(o instanceof TextParams)) {
            return false;
        }

	    final TextParams params = (TextParams)o;
	    // The cheap int checks run before any paint getter.
	    if (this.breakStrategy == params.breakStrategy && this.hyphenationFrequency == params.hyphenationFrequency) {
	        // Floats are compared with ==, so a NaN size or spacing never matches, and 0.0 matches
	        // -0.0.
	        if (this.paint.getTextSize() == params.paint.getTextSize()
                    && this.paint.getTextScaleX() == params.paint.getTextScaleX()
                    && this.paint.getTextSkewX() == params.paint.getTextSkewX()
                    && this.paint.getLetterSpacing() == params.paint.getLetterSpacing()
                    && TextUtils.equals(this.paint.getFontFeatureSettings(), params.paint.getFontFeatureSettings())
                    && this.paint.getFlags() == params.paint.getFlags()
                    && this.paint.isElegantTextHeight() == params.paint.isElegantTextHeight()
                    && this.paint.getTextLocales().equals(params.paint.getTextLocales())
                    && (this.paint.getTypeface() == null ? params.paint.getTypeface() == null
                            : this.paint.getTypeface().equals(params.paint.getTypeface()))) {
	            // The direction heuristic is compared by reference, not by equals.
	            return this.textDirection == params.textDirection;
            }
        }

	    return false;
	}

	@Override
	public final int hashCode() {
		// Every hashed value is also compared in equals, so equal params produce equal hashes;
		// font feature settings take part only in equals.
		return Objects.hash(new Object[]{
		        this.paint.getTextSize(),
                this.paint.getTextScaleX(),
                this.paint.getTextSkewX(),
                this.paint.getLetterSpacing(),
                this.paint.getFlags(),
                this.paint.getTextLocales(),
                this.paint.getTypeface(),
                this.paint.isElegantTextHeight(),
                this.textDirection,
                this.breakStrategy,
                this.hyphenationFrequency
        });
	}

	@Override
	public final String toString() {
		final StringBuilder paramsSb = new StringBuilder();
		paramsSb.append("{");
		paramsSb.append("textSize=" + this.paint.getTextSize());
		paramsSb.append(", textScaleX=" + this.paint.getTextScaleX());
		paramsSb.append(", textSkewX=" + this.paint.getTextSkewX());
		paramsSb.append(", letterSpacing=" + this.paint.getLetterSpacing());
		paramsSb.append(", elegantTextHeight=" + this.paint.isElegantTextHeight());
		paramsSb.append(", textLocale=" + this.paint.getTextLocales());
		paramsSb.append(", typeface=" + this.paint.getTypeface());
		
		// Font variation settings are printed only on API 26 and above and never take part in
		// equals or hashCode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            paramsSb.append(", variationSettings=" + this.paint.getFontVariationSettings());
        }
		
		paramsSb.append(", textDir=" + this.textDirection);
		paramsSb.append(", breakStrategy=" + this.breakStrategy);
		paramsSb.append(", hyphenationFrequency=" + this.hyphenationFrequency);
		paramsSb.append("}");
		return paramsSb.toString();
	}
}
