package com.cyrotec.app.util;

import android.os.Environment;

import com.cyrotec.app.applicaiton.BaseYMTApp;

/**
 * Free heap and free storage, in bytes.
 */
public class MemoryManager {

    /**
     * Heap this app can still allocate: the VM's limit less what it already uses.
     */
    public static long getAppFreeMemorySize() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * Free space of the internal storage that holds the app's files.
     */
    public static long getAvailableInternalMemorySize() {
        return BaseYMTApp.getContext().getFilesDir().getUsableSpace();
    }

    /**
     * Free space of the external storage; 0 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
