/*
 * A TextView subclass that, when a text appearance is applied and a theme boolean allows it, also
 * reads a line height from that appearance and applies it.
 */
package app.ui.text;

import theming.FontProviderLoader;

import resources.EmojiInitCallback;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import styleables.StyleableArrays;

import textview.CompatTextView;

public final class LineHeightTextView extends CompatTextView {
    @Override
    public final void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        if (FontProviderLoader.resolveBoolean(context, 2130904304, true)) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(resid, StyleableArrays.TEXT_APPEARANCE);
            Context viewContext = getContext();
            // These are indices into TEXT_APPEARANCE. Index 2 is tried first, and index 4 only
            // when 2 yields a negative value.
            int[] attrIndices = {2, 4};
            int lineHeight = -1;
            // Use the first of the two attributes that holds a value
            for (int index = 0; index < 2 && lineHeight < 0; index++) {
                lineHeight = EmojiInitCallback.readDimension(viewContext, attributes, attrIndices[index], -1);
            }
            // The attributes are recycled before use of the result. If both reads return -1, no
            // line height was found and the current one is kept.
            attributes.recycle();
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
