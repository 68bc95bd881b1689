package com.solveren.walk.utils;

public class NameUtils {

    /**
     * @return the first name with the initial of the last name ("Ann Lee" gives "Ann L."), a
     *         single name as it is, or null for null
     */
    public static String getShortName(String fullName) {
        if (fullName == null) {
            return null;
        }
        String[] parts = fullName.trim().split("\\s+");
        if (parts.length < 2) {
            return fullName.trim();
        }
        return parts[0] + " " + parts[parts.length - 1].charAt(0) + ".";
    }
}
