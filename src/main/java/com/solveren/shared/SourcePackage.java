/*
 * Maps each known app package or bundle identifier to the platform and product it belongs to, and
 * offers lookups by identifier string. All lookups compare with equals against the stored
 * packageName, so matching is exact and case-sensitive, and a null argument matches nothing.
 */
package com.solveren.shared;

import java.util.ArrayList;
import java.util.List;

public enum SourcePackage {

    COACH_ANDROID("com.lorbebex.noom", Platform.ANDROID, Product.COACH),
    COACH_IOS("Noom_iOS", Platform.IOS, Product.COACH),
    HEALTH_ANDROID("com.solveren.health", Platform.ANDROID, Product.HEALTH),
    HEALTH_IOS("com.solveren.ios.health", Platform.IOS, Product.HEALTH),
    HEALTH_ALLIANZ_ANDROID("com.solveren.allianz", Platform.ANDROID, Product.HEALTH_ALLIANZ),
    HEALTH_ALLIANZ_IOS("com.solveren.ios.allianz", Platform.IOS, Product.HEALTH_ALLIANZ),
    HEALTH_DEMO_IOS("com.solveren.ios.demo", Platform.IOS, Product.HEALTH_DEMO);

    public final String packageName;
    public final Platform platform;
    public final Product product;

    SourcePackage(String packageName, Platform platform, Product product) {
        this.packageName = packageName;
        this.platform = platform;
        this.product = product;
    }

    public static boolean isCoachAndroid(String packageName) {
        return COACH_ANDROID.packageName.equals(packageName);
    }
    
    public static boolean isCoachIOS(String packageName) {
        return COACH_IOS.packageName.equals(packageName);
    }

    public static boolean isHealthIOS(String packageName) {
        return HEALTH_IOS.packageName.equals(packageName);
    }

    /**
     * Scans values() in declaration order and returns the first constant whose packageName equals
     * the argument, or null when none does, including for a null argument.
     */
    public static SourcePackage createFromPackageName(String packageName) {
        for (SourcePackage sp : values()) {
            if (sp.packageName.equals(packageName)) {
                return sp;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, in declaration order; Platform.IOS yields the four IOS
     * identifiers, and a platform with no constants (or null) yields an empty list.
     */
    public static List<String> getPackageNamesForPlatform(Platform platform) {
        List<String> packageNames = new ArrayList<>();
        for (SourcePackage sourcePackage : values()) {
            if (sourcePackage.platform.equals(platform)) {
                packageNames.add(sourcePackage.packageName);
            }
        }
        return packageNames;
    }
}
