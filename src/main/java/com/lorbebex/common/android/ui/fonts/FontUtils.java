/*
 * Reads the customFont attribute from a view's XML attributes and turns it into a typeface through
 * CustomFont.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lorbebex.resources.R;

public class FontUtils {

    /** @return the typeface of the view's customFont attribute, or null when it names none */
    public static Typeface getCustomTypefaceFromAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
        try {
            // An absent attribute reads as index 0, and a null font from CustomFont gives a null
            // typeface.
            CustomFont customFont = CustomFont.getCustomFontFromIndex(
                    typedArray.getInt(R.styleable.CustomFontView_customFont, 0));
            return customFont == null ? null : customFont.getTypeface(context);
        } finally {
            // Recycling in finally returns the TypedArray even when the lookup throws.
            typedArray.recycle();
        }
    }
}
