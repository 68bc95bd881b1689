/*
 * Wraps one value that never changes and tests it with equals against any number of candidates, so
 * a caller can check it against several options in one call.
 */
package com.lorbebex.common.android.utils;

public class Flag<T> {

    private final T value;

    private Flag(T value) {
        this.value = value;
    }

    public static<T> Flag<T> setValue(T v) {
        return new Flag<T>(v);
    }
    
    /**
     * An empty argument list gives false.
     */
    public boolean is(T... others) {
        if (others != null) {
            for (T other : others) {
                if (value.equals(other)) {
                    return true;
                }
            }

            return false;
        } else {
            return value.equals(null);
        }
    }

    public T value() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
