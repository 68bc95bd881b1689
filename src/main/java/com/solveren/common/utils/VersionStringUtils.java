package com.solveren.common.utils;

/**
 * Compares dotted version names such as "1.10.2" part by part as numbers; a missing part counts as 0.
 */
public class VersionStringUtils {

    /**
     * @param resultIfInvalid the answer when a version is null or has a part that is not a number
     */
    public static boolean isVersionGreaterOrEqual(String version, String otherVersion, boolean resultIfInvalid) {
        Integer comparison = compare(version, otherVersion);
        return comparison == null ? resultIfInvalid : comparison >= 0;
    }

    /**
     * @param resultIfInvalid the answer when a version is null or has a part that is not a number
     */
    public static boolean isVersionLessOrEqual(String version, String otherVersion, boolean resultIfInvalid) {
        Integer comparison = compare(version, otherVersion);
        return comparison == null ? resultIfInvalid : comparison <= 0;
    }

    private static Integer compare(String version, String otherVersion) {
        if (version == null || otherVersion == null) {
            return null;
        }
        String[] parts = version.trim().split("\\.");
        String[] otherParts = otherVersion.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
                int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
                if (part != otherPart) {
                    return part < otherPart ? -1 : 1;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return 0;
    }
}
