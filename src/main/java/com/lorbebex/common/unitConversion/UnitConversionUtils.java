package com.lorbebex.common.unitConversion;

public class UnitConversionUtils {
    /** The energy held in one kilogram of body fat, in kilocalories. */
    private static final float CALORIES_PER_KG = 7700f;

    public static float convertKgToCalories(float kg) {
        return kg * CALORIES_PER_KG;
    }
}
