/*
 * Holds string constants that name application packages, activity classes and analytics API key
 * values, grouped in one nested class per app. The classes hold only static constants and no
 * behavior. Most nested names are built by joining a suffix onto an enclosing PACKAGE_NAME, so
 * changing that base changes every name built from it, while names written out as full literals
 * stay as they are.
 */
package com.lorbebex.common.android.utils;

public final class Packages {

    public static final class CardioTrainer {
        public static final String PACKAGE_NAME       = "com.lorbebex.CardioTrainer";
        public static final String BeforeBeginActivity= PACKAGE_NAME + ".BeforeBeginActivity";
        /**
         * Written as a full literal rather than built from PACKAGE_NAME, so it does not follow a
         * change to PACKAGE_NAME.
         */
        public static final String TRACKING_MAP_ACTIVITY = "com.lorbebex.CardioTrainer.tracking.TrackingMapActivity";
        /**
         * Debug and release keys hold different strings here, unlike the groups below where both
         * strings are equal.
         */
        public static final String DEBUG_FLURRY_API_KEY   = "CARDIOTRAINER_DEBUG_FLURRY_API_KEY";
        public static final String RELEASE_FLURRY_API_KEY = "CARDIOTRAINER_RELEASE_FLURRY_API_KEY";

        public static final class Ray {
            /**
             * Feature package names are the app package plus a suffix, so this one is
             * com.lorbebex.CardioTrainer.ray_feature.
             */
            public static final String PACKAGE_NAME = CardioTrainer.PACKAGE_NAME + ".ray_feature";
        }

        public static final class Pro {
            public static final String PACKAGE_NAME = CardioTrainer.PACKAGE_NAME + ".pro_feature";
        }

        public static final class WeightLoss {
            public static final String PACKAGE_NAME = CardioTrainer.PACKAGE_NAME + ".weightloss_feature";
        }

        public static final class widget {
            public static final String PACKAGE_NAME = CardioTrainer.PACKAGE_NAME + ".widget";
        }
    }
    
    public static final class valentines {
        public static final String PACKAGE_NAME = "com.lorbebex.valentines";
        public static final String DEFAULT_ACTIVITY = PACKAGE_NAME + ".AfterInstallActivity";
    }
    
    public static final class Noom {
        public static final String PACKAGE_NAME = "com.lorbebex.noom";
        /**
         * Debug and release share one string, so choosing by build type yields the same value
         * either way.
         */
        public static final String DEBUG_FLURRY_API_KEY = "NOOM_FLURRY_API_KEY";
        public static final String RELEASE_FLURRY_API_KEY = "NOOM_FLURRY_API_KEY";
    }
    
    public static final class NoomHealth {
        public static final String PACKAGE_NAME = "com.solveren.health";
        public static final String DEBUG_FLURRY_API_KEY = "NOOM_HEALTH_FLURRY_API_KEY";
        public static final String RELEASE_FLURRY_API_KEY = "NOOM_HEALTH_FLURRY_API_KEY";
    }
    
    public static final class Noom_iOS {
        /**
         * Unlike the other entries, this value is not in dotted package form.
         */
        public static final String PACKAGE_NAME = "Noom_iOS";
    }

    public static final class NoomHealth_iOS {
        public static final String PACKAGE_NAME = "com.solveren.ios.health";
    }

    public static final class NoomHealth_Allianz {
        public static final String PACKAGE_NAME = "com.solveren.allianz";
        public static final String DEBUG_FLURRY_API_KEY = "NOOM_HEALTH_ALLIANZ_FLURRY_API_KEY";
        public static final String RELEASE_FLURRY_API_KEY = "NOOM_HEALTH_ALLIANZ_FLURRY_API_KEY";
    }

    public static final class NoomHealth_iOS_Allianz {
        public static final String PACKAGE_NAME = "com.solveren.ios.allianz";
    }

    public static final class NoomManager {
        public static final String PACKAGE_NAME = "com.solveren.android.manager";
    }

    public static final class NoomWalk {
        public static final String PACKAGE_NAME = "com.solveren.walk";
        /**
         * These activities are named under com.lorbebex.activitymonitor, not under this group's
         * PACKAGE_NAME.
         */
        public static final String DASHBOARD_ACTIVITY = "com.lorbebex.activitymonitor.DashboardActivity";
        public static final String TRANSPARENCY_ACTIVITY = "com.lorbebex.activitymonitor.TransparentActivity";
        /**
         * Only a release key is defined for this group.
         */
        public static final String RELEASE_FLURRY_API_KEY = "NOOM_WALK_RELEASE_FLURRY_API_KEY";
    }
}
