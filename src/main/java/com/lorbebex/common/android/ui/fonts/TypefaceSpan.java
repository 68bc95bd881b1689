/*
 * A text span that measures and draws its text with one typeface, loaded once from a CustomFont by
 * the static factory.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets text in one of the custom fonts.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    private TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    public static TypefaceSpan getTypefaceSpan(Context context, CustomFont customFont) {
        return new TypefaceSpan(customFont.getTypeface(context));
    }

    /**
     * Both hooks set the typeface, so layout measures the text in the same font it is drawn with.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
