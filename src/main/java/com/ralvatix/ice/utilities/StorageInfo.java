package com.ralvatix.ice.utilities;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the device's internal storage.
 */
public class StorageInfo {

    /** Bytes free on internal memory. */
    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
