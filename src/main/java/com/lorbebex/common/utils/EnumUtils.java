package com.lorbebex.common.utils;

public class EnumUtils {
    /**
     * @return the constant with this name, or null for a null or unknown name
     */
    public static <E extends Enum<E>> E safeValueOf(Class<E> enumClass, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
