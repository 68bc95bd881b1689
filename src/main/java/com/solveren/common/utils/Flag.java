package com.solveren.common.utils;

/**
 * Thin wrap for an object.
 */
public class Flag<T> {
    private final T value;

    private Flag(T v) {
        this.value = v;
    }
    
    /**
     * The only way to build a Flag, since the constructor is private.
     */
    public static<T> Flag<T> setValue(T t) {
        return new Flag<T>(t);
    }
    
    /**
     * Check if the Flag currently holds a certain value. Succeed if it
     * has at least one value in `others`.
     */
    public boolean is(T...others) {
        // With no arguments the array is empty, so the loop never runs and the result is false.
        if (others != null) {
            for (T other : others)
                if (this.value.equals(other))
                    return true;
            return false;
            
        } else {
            return this.value.equals(null);
        }
    }
    
    /**
     * Get the value held in this Flag.
     */
    public T value() {
        return this.value;
    }
    
    /**
     * String presentation of the Flag, use the String representation of the 'value'.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
