package com.solveren.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.BreakIterator;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    
    public static final Locale SERVER_LOCALE = Locale.US;
    
    /**
     * Pads values 0 to 99 to two digits: 5 gives "05" and 0 gives "00". 123 or -3 are appended
     * unchanged.
     */
    public static void appendTwoDigitInt(StringBuilder builder, int value) {
        appendDigitInt(builder, value, 100);
    }

    /**
     * displacement is 10 to the number of digits. For value 7 and displacement 100, one '0' is
     * added, then "7". Values outside 0 to displacement-1 are appended plain.
     */
    static void appendDigitInt(StringBuilder builder, int value, int displacement) {
        // Make sure the value will never overflow past the number of digits of the displacement parameter
        // Otherwise, just append the value plain
        if (displacement > 0 && value >= 0 && value < displacement) {
            displacement /= 10;
            while (displacement > value) {
                builder.append('0');
                displacement /= 10;
            }
        
            // Skipped for zero because the loop has already written every digit. Value 0 with
            // displacement 100 gives "00", not "000". With displacement 1 nothing is written.
            if (value != 0) {
                builder.append(value);
            }

        } else {
            builder.append(value);
        }
    }

    public static float getDecimalDisplacement(int numberOfDecimalPlaces) {
        // Two places give 100. Zero or negative places give 1.
        return numberOfDecimalPlaces > 0 ? (float)Math.pow(10.0, numberOfDecimalPlaces) : 1f;
    }
    
    public static String getNumberWithDigitsAfterDecimal(float value, int numberOfDecimalPlaces) {
        StringBuilder builder = new StringBuilder();

        float decimalDisplacementFactor = getDecimalDisplacement(numberOfDecimalPlaces);
        // Rounds to the requested places first so the split below cannot carry. Math.round(float)
        // returns an int, so value times the factor must fit an int.
        value = Math.round(value * decimalDisplacementFactor) / decimalDisplacementFactor;
        final boolean isNegative = value < 0;
        value = Math.abs(value);
        
        final int wholeNumber = (int)Math.floor(value);
        final int fractionNumber = Math.round((value - wholeNumber) * decimalDisplacementFactor);
        
        // The sign is written only for a non-zero result, so -0.04 at one place prints "0.0", not
        // "-0.0".
        if (isNegative && (wholeNumber > 0 || fractionNumber > 0)) {
            builder.append('-');
        }
        builder.append(wholeNumber);
        builder.append('.');
        
        // 2.05 at two places gives fraction 5, padded to "05". Zero places yield a trailing dot,
        // as in "3.".
        appendDigitInt(builder, fractionNumber, (int)decimalDisplacementFactor);
        
        return builder.toString();
    }

    /**
     * Formats the given number with one digit following the decimal
     */
    public static String getNumberWithOneDigitAfterDecimal(float value) {
        return getNumberWithDigitsAfterDecimal(value, 1);
    }
    
    /**
     * Formats the given number with two digits following the decimal
     */
    public static String getNumberWithTwoDigitsAfterDecimal(float value) {
        return getNumberWithDigitsAfterDecimal(value, 2);
    }
    
    /**
     * Uppercases the first letter of the string
     */
    public static String capitalizeFirstLetter(String value) {
        // Null and empty strings come back unchanged; "a" gives "A".
        return value == null || value.isEmpty() ? value
                : Character.toTitleCase(value.charAt(0))
                        + value.substring(1);
    }
    
    /**
     * Capitalize each word in the string.
     *
     * @param value A string to capitalize words within
     * @return The given string with each word capitalized
     */
    public static String capitalizeWords(String value) {
        if (value == null) {
            return null;
        }

        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(value);
        char[] result = value.toCharArray();

        // Uppercases the character at every word-iterator boundary, spaces included. The length
        // check skips the final boundary, which equals the length. Uses the default locale.
        for (int start = boundary.first(); start < result.length && start != BreakIterator.DONE; start = boundary.next()) {
            result[start] = Character.toUpperCase(result[start]);
        }

        return String.valueOf(result);
    }
    
    /**
     * Gets the numeric in thousands. 
     * getNumberInThousands(994, true) => 0k
     * getNumberInThousands(999, true) => 0k
     * getNumberInThousands(1199, true) => 1k
     * getNumberInThousands(1200, true) => 1k
     * getNumberInThousands(1000, true) => 1k
     * getNumberInThousands(1000, false) => 1
     * 
     */
    public static String getNumberInThousands(int number, boolean addKiloSuffix) {
        // Integer division truncates toward zero: 1999 gives "1" and -1500 gives "-1".
        String output = Integer.toString(number / 1000);
        
        if (addKiloSuffix) {
            output += "k";
        }
        
        return output;
    }
    
    /**
     * Returns whether or not the string is null or whitespace
     */
    public static boolean isEmpty(final String str) {
        // Whitespace-only strings count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(final CharSequence str) {
        return str == null || isEmpty(str.toString());
    }

    /**
     * Check if strings are equal.
     */
    public static boolean equals(String str, String compare) {
        // Two nulls are equal; one null is not.
        return str == compare || (str != null && compare != null && str.equals(compare));
    }
    
    /**
     * Left pads a string with the given padding character
     * @param string A string to pad
     * @param desiredLength The desired length of the string
     */
    public static String leftPad(String string, int desiredLength, char paddingChar)
    {
        // string must be non-null. Longer strings are returned untruncated. leftPad("7", 3, '0')
        // gives "007".
        int charactersToPad = desiredLength - string.length();
        if (charactersToPad > 0)
        {
            char[] padding = new char[charactersToPad];
            Arrays.fill(padding, paddingChar);
            string = new String(padding) + string;
        }
        return string;
    }
    
    /**
     * (.+) needs at least one character, so backtracking keeps one zero: "000" gives "0" and
     * "0012" gives "12". The empty string does not match and is returned as is.
     */
    private static final Pattern REMOVE_ZERO_PADDING = Pattern.compile("[0]*(.+)");
    
    /**
     * Removes leading zeroes (0) on a string. If the entire string is zeroes, a single zero is kept
     */
    public static String stripLeadingZeroes(String string)
    {
        Matcher matcher = REMOVE_ZERO_PADDING.matcher(string);
        if (matcher.matches())
        {
            return matcher.group(1);
        }
        return string;
    }
    
    public static String surroundWithHtmlTag(String text, String tag)
    {        
        return "<" + tag + ">" + text + "</" + tag + ">";
    }

    public static String trimToLength(String input, int length) {
        if (input.length() > length) {
            // The result holds length characters: ("abcdef", 4) gives "abcd".
            return input.substring(0, length);
        }

        return input;
    }

    public static String trimAndEllipsize(String input, int length) {
        if (input.length() > length) {
            // ("abcdef", 4) gives "abc…", four characters in total.
            return input.substring(0, length - 1) + "\u2026";
        }

        return input;
    }

    public static String convertByteArrayToString(byte[] data) {
        // Two lowercase hex digits per byte, zero-padded. The signum of 1 keeps leading 0xFF bytes
        // from reading as negative.
        final String formatString = "%0" + (data.length * 2) + "x";
        return String.format(formatString, new BigInteger(1, data));
    }

    public static String computeSHA512(String input) {
        return hashWithAlgorithm(input, "SHA-512");
    }

    public static String computeSHA256(String input) {
        return hashWithAlgorithm(input, "SHA-256");
    }

    public static String computeMD5(String input) {
        return hashWithAlgorithm(input, "MD5");
    }

    public static String join(CharSequence delimiter, String... tokens) {
        return join(delimiter, Arrays.asList(tokens));
    }

    public static String join(CharSequence delimiter, Object[] tokens) {
        return join(delimiter, Arrays.asList(tokens));
    }

    public static String join(CharSequence delimiter, Iterable tokens) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Object token: tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            // Null tokens print as "null". No tokens give "".
            sb.append(token);
        }
        return sb.toString();
    }

    private static String hashWithAlgorithm(String input, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();

            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across platforms.
            byte[] data = digest.digest(input.getBytes());
            return convertByteArrayToString(data);
        } catch (Throwable e) {
            e.printStackTrace();

            return null;
        }
    }
    
    public static boolean isInteger(final String string) {
        boolean result = false;
        
        if (!isEmpty(string)) {
            try {
                // parseInt does not trim, so " 12" gives false. Values beyond int range also give
                // false.
                Integer.parseInt(string);
                result = true;
            }
            catch (NumberFormatException ex) {    
            }
        }
        
        return result;
    }


    public static boolean isFloat(final String string) {
        boolean result = false;

        if (!isEmpty(string)) {
            try {
                // parseFloat trims whitespace and accepts forms like "NaN", "1e3" and "1f", so all
                // of these give true.
                Float.parseFloat(string);
                result = true;
            }
            catch (NumberFormatException ex) {
            }
        }

        return result;
    }
    
    public static boolean isInteger(final char character) {
        // True only for a single digit character; '-' or '+' alone give false.
        return isInteger(String.valueOf(character));
    }
}
