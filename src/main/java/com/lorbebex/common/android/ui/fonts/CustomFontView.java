/*
 * A text view that, outside the layout editor, swaps in the typeface named by its customFont
 * attribute while keeping the style the XML already set.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the font that its customFont attribute names.
 */
public class CustomFontView extends TextView {

    public CustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        Typeface customTypeface = FontUtils.getCustomTypefaceFromAttributes(context, attrs);
        if (customTypeface != null) {
            // Keeps bold or italic from textStyle; a view with no typeface yet falls back to
            // NORMAL.
            setTypeface(customTypeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }
}
