/*
 * Tells whether a string has the shape of an email address.
 */
package com.lorbebex.common.android.utils;

import java.util.regex.Pattern;

public class EmailUtils {
    /**
     * Exactly one @, no whitespace, and a last dot followed by a part without dots.
     */
    private static final Pattern EMAIL_ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    public static boolean isValidEmailAddress(String address) {
        // Null gives false, and surrounding whitespace is trimmed before matching.
        return address != null && EMAIL_ADDRESS.matcher(address.trim()).matches();
    }
}
