package com.mitario.baseapp.util;

import com.mitario.baseapp.drawer.MainApplication;

/**
 * Storage checks.
 */
public class FileUtil {
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * True while the app's data partition has at least 50 MB free.
     */
    public static boolean hasSpace() {
        return MainApplication.getAppContext().getFilesDir().getUsableSpace() >= MIN_FREE_BYTES;
    }
}
