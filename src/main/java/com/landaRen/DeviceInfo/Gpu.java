package com.landaRen.DeviceInfo;

/**
 * Reads the GPU clock (kHz) from the Adreno devfreq files, which report Hz. 0 where the device
 * has no such files.
 */
class Gpu {

    private static final String DEVFREQ = "/sys/class/kgsl/kgsl-3d0/devfreq/";

    public static int getCurFreq() { return FileUtils.readInt(DEVFREQ + "cur_freq") / 1000; }
    public static int getMaxFreq() { return FileUtils.readInt(DEVFREQ + "max_freq") / 1000; }
    public static int getMinFreq() { return FileUtils.readInt(DEVFREQ + "min_freq") / 1000; }
}
