package com.landaRen.DeviceInfo;

import android.content.Context;

import java.io.File;

/**
 * Samples CPU clocks (kHz, from cpufreq), temperature (°C, from the first thermal zone) and
 * times (jiffies, from /proc). Usage is the percentage of the time between two updates that
 * was busy, or spent in this app.
 */
class Cpu {

    static String procDir = "/proc/";
    static String sysDir = "/sys/";

    private static int coreCount = 0;
    private static int[] maxFreq = new int[0];
    private static int[] minFreq = new int[0];
    private static int[] curFreq = new int[0];
    private static int temperature = 0;

    private static long totalTime = 0;
    private static long usedTime = 0;
    private static long appTime = 0;
    private static int usage = 0;
    private static int appUsage = 0;

    /**
     * Counts the cpuN folders and reads each core's clock limits, which do not change.
     */
    public static void initialize(Context context) {
        String[] names = new File(sysDir + "devices/system/cpu").list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                if (name.matches("cpu[0-9]+")) count++;
            }
        }

        int[] max = new int[count];
        int[] min = new int[count];
        for (int i = 0; i < count; i++) {
            max[i] = FileUtils.readInt(freqPath(i, "cpuinfo_max_freq"));
            min[i] = FileUtils.readInt(freqPath(i, "cpuinfo_min_freq"));
        }
        maxFreq = max;
        minFreq = min;
        curFreq = new int[count];
        coreCount = count;
    }

    public static void update(int interval) {
        int[] cur = new int[coreCount];
        for (int i = 0; i < cur.length; i++) {
            cur[i] = FileUtils.readInt(freqPath(i, "scaling_cur_freq"));
        }
        curFreq = cur;
        temperature = FileUtils.readInt(sysDir + "class/thermal/thermal_zone0/temp") / 1000;

        // The first line of /proc/stat is "cpu user nice system idle iowait irq softirq steal
        // guest guest_nice"; idle and iowait are the time not spent working, and guest time is
        // already counted in user and nice.
        long total = 0;
        long used = 0;
        String line = FileUtils.readLine(procDir + "stat");
        if (line != null && line.startsWith("cpu ")) {
            String[] fields = line.trim().split("\\s+");
            for (int i = 1; i < fields.length && i <= 8; i++) {
                long value = Long.parseLong(fields[i]);
                total += value;
                if (i != 4 && i != 5) used += value;
            }
        }
        long app = getAppTime(Device.getProcessId());

        usage = percent(used - usedTime, total - totalTime);
        appUsage = percent(app - appTime, total - totalTime);
        totalTime = total;
        usedTime = used;
        appTime = app;
    }

    private static int percent(long part, long whole) {
        if (whole <= 0 || part < 0) return 0;

        return (int) (part * 100 / whole);
    }

    private static String freqPath(int cpuId, String name) {
        return sysDir + "devices/system/cpu/cpu" + cpuId + "/cpufreq/" + name;
    }

    private static int freqOf(int[] freqs, int cpuId) {
        return cpuId >= 0 && cpuId < freqs.length ? freqs[cpuId] : 0;
    }

    public static int getCurFreq(int cpuId) { return freqOf(curFreq, cpuId); }
    public static int getMaxFreq(int cpuId) { return freqOf(maxFreq, cpuId); }
    public static int getMinFreq(int cpuId) { return freqOf(minFreq, cpuId); }
    public static int getCoreCount() { return coreCount; }
    public static int getTemperature() { return temperature; }
    public static long getTotalTime() { return totalTime; }
    public static long getUsedTime() { return usedTime; }
    public static int getUsage() { return usage; }
    public static int getAppUsage() { return appUsage; }

    /**
     * Returns the user and system time of the process (fields 14 and 15 of /proc/PID/stat).
     * The name in brackets may hold spaces, so fields are counted after the closing bracket.
     */
    public static long getAppTime(int pid) {
        try {
            String line = FileUtils.readLine(procDir + pid + "/stat");
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");

            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return 0;
        }
    }
}
