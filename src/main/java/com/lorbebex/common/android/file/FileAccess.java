package com.lorbebex.common.android.file;

import android.os.Environment;

import java.io.File;

public class FileAccess {
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Creates the folders that the file path names, if they are missing. */
    public static void maybeCreateCompleteFilePathOnSdCard(String filePath) {
        File folder = new File(filePath).getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
    }

    public static String getFilenameWithoutPath(String filePath) {
        return new File(filePath).getName();
    }
}
