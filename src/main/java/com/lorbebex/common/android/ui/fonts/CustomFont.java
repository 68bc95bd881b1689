/*
 * Maps each Roboto style to its asset under fonts/ and to an index from 1 to 6. Each Typeface is
 * loaded from assets on first use and cached in its enum constant. Names resolve to constants by
 * way of the index.
 */
package com.lorbebex.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

public enum CustomFont {
    LIGHT("Roboto-Light.ttf", 1),
    REGULAR("Roboto-Regular.ttf", 2),
    REGULAR_ITALIC("Roboto-Italic.ttf", 3),
    MEDIUM("Roboto-Medium.ttf", 4),
    BOLD("Roboto-Bold.ttf", 5),
    BLACK("Roboto-Black.ttf", 6);

    final String filename;
    final String path;
    final int index;
    /**
     * The cache lives in the enum constant, so it lasts for the whole process and the Context
     * passed on the first call is the one used to load.
     */
    private boolean isCached = false;
    private Typeface cachedTypeface;

    CustomFont(String fontFilename, int index) {
        this.filename = fontFilename;
        this.index = index;
        this.path = "fonts/" + filename;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public Typeface getTypeface(Context context) {
        if (!isCached) {
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), path);
            isCached = true;
        }

        return cachedTypeface;
    }

    public static CustomFont getCustomFontFromIndex(int index) {
        for (CustomFont customFont : values()) {
            if (customFont.index == index) {
                return customFont;
            }
        }

        // No constant has index 0 or anything above 6, so those give null.
        return null;
    }

    public static CustomFont getCustomFontFromFontName(String fontName) {
        return getCustomFontFromIndex(getIndexFromFontName(fontName));
    }

    public static int getIndexFromFontName(String fontName) {
        // Stays 0, matching no constant, when the name is unknown. The name is upper-cased with
        // Locale.US, so "bold" finds BOLD and returns 5.
        int result = 0;

        for (CustomFont customFont : values()) {
            if (customFont.name().equals(fontName.toUpperCase(Locale.US))) {
                result = customFont.index;
                break;
            }
        }

        return result;
    }
}
