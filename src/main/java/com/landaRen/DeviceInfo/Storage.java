package com.landaRen.DeviceInfo;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes in bytes of the data partition, where the app stores its files.
 */
class Storage {

    public static long getAvailableSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTotalSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
