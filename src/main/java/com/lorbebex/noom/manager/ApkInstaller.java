/*
 * Finds, downloads and launches installation of an app's APK build. installLatestBuildFromHudson
 * picks a service URL on a background thread. The URL is internal when the Wi-Fi address starts
 * with 10.88 and the repo host answers, and external otherwise. installFromUrl then hands it to
 * fetchCachedApkFromUrl, which starts a DownloadFileTask with this object as listener. The
 * callbacks update the clicked preference's summary and enabled state and, on success, start the
 * system installer on the saved file.
 */
package com.lorbebex.noom.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.Preference;
import android.text.format.Formatter;

import com.lorbebex.common.android.file.FileAccess;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class ApkInstaller implements DownloadFileTask.ProgressListener {
    private final Context appContext;

    private static final String REPO_URL = "repo.example";
    private static final int INTERNAL_PING_TIMEOUT = 5000;
    private static final String INTERNAL_WIFI_IP_PREFIX = "10.88"; // 10.88.xx.xx
    /**
     * Static, so it is shared by every instance; set to false when the ping fails or any download
     * fails.
     */
    private static boolean isOnInternalNetwork = true;

    /* Internal builds are requested only when the repo server is reachable. */
    private static final String GET_LATEST_INTERNAL_BUILD_URL =
            "https://apps-manager.example/getApksLink?appName=%s&isInternal=true";

    private static final String GET_LATEST_EXTERNAL_BUILD_URL =
            "https://apps-manager.example/getApksLink?appName=%s";
    
    /**
     * Set by installFromUrl and read by the download callbacks; may be null, so every use checks
     * it first.
     */
    private Preference clickedPreferenceItem;
    
    public ApkInstaller(Context context) {
        appContext = context;
    }
    
    public void installLatestBuildFromHudson(final String appName, final Preference clickedPrefItem) {
        // The host lookup and ping run off the main thread, which may not use the network.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = null;
                try {
                    url = getUrlForLatestBuildFromHudson(appName);
                } catch (IOException e) {
                }
                // Null here, including when an IOException was swallowed, makes onPostExecute
                // report a failure.
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                if (url != null) {
                    installFromUrl(url, clickedPrefItem, false, appName);
                } else {
                    onDownloadFailed();
                }
            }
        }.execute();
    }

    private String getUrlForLatestBuildFromHudson(String appName) throws IOException {
        String url;
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        boolean isWifi = wm.isWifiEnabled();

        if (isWifi) {
            // If Wifi is on, check if we are on internal Wifi.
            WifiInfo wifiInfo = wm.getConnectionInfo();
            String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            if (ip.startsWith(INTERNAL_WIFI_IP_PREFIX) == true) {

                // ping repo server
                final InetAddress inetAddress = InetAddress.getByName(REPO_URL);
                // Looks up the local interface bound to that address, which is null unless the
                // address belongs to this device; isReachable then does not restrict the
                // interface.
                final NetworkInterface networkInterface =
                        NetworkInterface.getByInetAddress(inetAddress);
                final int hopLimit = 64;

                // Blocks up to INTERNAL_PING_TIMEOUT (5000 ms) with a time-to-live of 64 hops; a
                // false result falls back to the external URL.
                final boolean canPing =
                        inetAddress.isReachable(networkInterface, hopLimit, INTERNAL_PING_TIMEOUT);

                if (canPing) {
                    url = String.format(GET_LATEST_INTERNAL_BUILD_URL, appName);
                } else {
                    isOnInternalNetwork = false;
                    url = String.format(GET_LATEST_EXTERNAL_BUILD_URL, appName);
                }
                
            } else {
                // Cannot connect to internal servers with un-trusted network
                url = String.format(GET_LATEST_EXTERNAL_BUILD_URL, appName);
            }
        } else {
            // Cannot connect to internal servers with un-trusted network
            url = String.format(GET_LATEST_EXTERNAL_BUILD_URL, appName);
        }
        return url;
    }

    public void installFromUrl(String url, Preference clickedPrefItem, boolean shouldForceDownload,
            String appName) {
        clickedPreferenceItem = clickedPrefItem;
        
        fetchCachedApkFromUrl(url, this, shouldForceDownload, appName);
    }
    
    public static void fetchCachedApkFromUrl(String url, DownloadFileTask.ProgressListener listener, boolean shouldForceDownload, String appName){
    	
        //each call gets a new file name, so no earlier build is installed in place of the latest,
        //and the app's earlier downloads are removed
        long uniqueNumber = System.currentTimeMillis();
        // Example: appName walk gives .../download/noommanager/walk#<current millis>, and the '#'
        // lets the cleanup below match only this app's files.
        String filePath = FileAccess.SD_CARD_PATH + "/download/noommanager/" + appName + "#" + uniqueNumber;
        FileAccess.maybeCreateCompleteFilePathOnSdCard(filePath);
        File[] earlierDownloads = new File(filePath).getParentFile().listFiles();
        for (int i = 0; earlierDownloads != null && i < earlierDownloads.length; i++) {
            // Deletes every earlier download of this app; another app's files such as walker#...
            // do not match the walk# prefix.
            if (earlierDownloads[i].getName().startsWith(appName + "#")) {
                earlierDownloads[i].delete();
            }
        }

        // Downloads when forced or when no file exists at the new path; otherwise reports that
        // path as already complete without a download.
        if (shouldForceDownload || !new File(filePath).exists()) {
            new DownloadFileTask(url, filePath, listener).execute();
        } else {
            listener.onDownloadComplete(filePath);
        }
    }

    public static Intent getIntentToInstallFromFile(String fileName) {
    	 Intent intent = new Intent(Intent.ACTION_VIEW);
         // ACTION_VIEW with the APK MIME type on a file URI asks the system package installer to
         // install that file.
         intent.setDataAndType(Uri.fromFile(new File(fileName)),
                 "application/vnd.android.package-archive");
         return intent;
    }
    
    private void installFromFile(String fileName) {
        appContext.startActivity(getIntentToInstallFromFile(fileName));
    }

    @Override
    public void onDownloadStarted(String fileName) {
        if (clickedPreferenceItem != null) {
            // Disabled while downloading so it cannot be clicked for a second download; it is
            // re-enabled on completion or failure.
            clickedPreferenceItem.setEnabled(false);
        }

    }

    @Override
    public void onDownloadProgress(int currentPercent) {
        if (clickedPreferenceItem != null) {
            clickedPreferenceItem.setSummary(String.valueOf(currentPercent) + "% downloaded...");
        }
    }

    @Override
    public void onDownloadComplete(String filePath) {
        if (clickedPreferenceItem != null) {
            clickedPreferenceItem.setSummary("Download of "
                    + FileAccess.getFilenameWithoutPath(filePath) + " complete.");
            clickedPreferenceItem.setEnabled(true);
        }
        installFromFile(filePath);
    }

    @Override
    public void onDownloadFailed() {
        isOnInternalNetwork = false;
        if (clickedPreferenceItem != null) {
            clickedPreferenceItem
                    .setSummary("Download failed. Please check your internet connection and try again.");
            clickedPreferenceItem.setEnabled(true);
        }

    }

    /**
     * Uses a fresh installer for each call, so its preference field is not shared with other
     * calls.
     */
    public static void installLatestBuildFromHudson(Context context, String appName, Preference clickedPrefItem) {
        ApkInstaller installer = new ApkInstaller(context);
        installer.installLatestBuildFromHudson(appName, clickedPrefItem);
    }
}
