package com.solveren.walk;

import com.solveren.android.common.aws.AmazonS3Constants;
import com.solveren.common.utils.Flag;
import com.lorbebex.activitymonitor.sync.ActivityMonitorDbImporter;
import com.solveren.walk.serverconnection.NoomWalkServerConnection;

/**
 * Holds flag defaults, with DEBUG off, plus overrides applied for dev and QA runs.
 */
public class FlagOverrides {

    //***********************************************************************************************************
    // Release and application
    //***********************************************************************************************************

    public static Flag<Boolean> DEBUG = Flag.setValue(false);

    //***********************************************************************************************************
    // Flags for devs and QA
    //***********************************************************************************************************

    public static void loadFlagOverridesForTesting() {
        // Replaces the importer's flag object with one set to true, so the change lasts until
        // something replaces it again.
        ActivityMonitorDbImporter.EXCEPTION_ON_ACTIVITY_MONITOR_IMPORT_FAILURE = Flag.setValue(true);
        // Points the app at another server, such as the stand-in on this machine; ends with "/".
        if (System.getProperty("walk.server.url") != null) {
            NoomWalkServerConnection.BASE_DATA_SERVER_URL = Flag.setValue(System.getProperty("walk.server.url"));
        }
        // Points the photo uploads at another S3-style server; ends with "/".
        if (System.getProperty("walk.s3.endpoint") != null) {
            AmazonS3Constants.S3_ENDPOINT = Flag.setValue(System.getProperty("walk.s3.endpoint"));
        }
    }
}
