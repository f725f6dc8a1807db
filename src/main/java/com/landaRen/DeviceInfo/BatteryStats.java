package com.landaRen.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Samples the battery on each update: the sticky battery broadcast (level, scale, status,
 * technology, temperature in tenths of °C, voltage in mV) and BatteryManager (current in mA,
 * remaining charge in mAh). Capacity (mAh) and the CPU currents (mA) come from the power
 * profile.
 */
class BatteryStats {

    private static boolean profileLoaded = false;

    private static int level = 0;
    private static int maxLevel = 0;
    private static int status = 0;
    private static String technology = "";
    private static int temperature = 0;
    private static int voltage = 0;
    private static int current = 0;
    private static int powerCurrent = 0;

    private static int[] cpuCurrent = new int[0];
    private static double cpuCurrentTotal = 0;
    private static long cpuPowerTimeTotal = 0;

    public static void update(int interval) {
        Context context = Device.getContext();
        if (context != null && !profileLoaded) {
            PowerProfile.loadPowerProfile(context);
            profileLoaded = true;
        }

        // Each core draws the current the power profile gives for its clock; the sum over the
        // interval adds up to mA·ms.
        int[] cores = new int[Cpu.getCoreCount()];
        double total = 0;
        for (int i = 0; i < cores.length; i++) {
            cores[i] = PowerProfile.getCpuActiveCurrent(Cpu.getCurFreq(i));
            total += cores[i];
        }
        cpuCurrent = cores;
        cpuCurrentTotal = total;
        cpuPowerTimeTotal += (long) (total * interval);

        if (context == null) return;

        try {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                maxLevel = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                String tech = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                technology = tech != null ? tech : "";
                temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            }
        } catch (Exception e) {
        }

        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            current = milli(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
            powerCurrent = milli(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));
        } catch (Exception e) {
        }
    }

    /**
     * Turns a property in micro units into milli units; Integer.MIN_VALUE means unsupported.
     */
    private static int milli(int micro) {
        return micro == Integer.MIN_VALUE ? 0 : micro / 1000;
    }

    public static int getCapacity() { return PowerProfile.getBatteryCapacity(); }
    /** Battery current in mA; negative while discharging on most devices. */
    public static int getCurrent() { return current; }
    public static int getLevel() { return level; }
    public static int getMaxLevel() { return maxLevel; }
    /** Battery power in mW: voltage times current. */
    public static int getPower() { return (int) ((long) voltage * current / 1000); }
    /** The charge left in the battery, in mAh. */
    public static int getPowerCurrent() { return powerCurrent; }
    public static int getStatus() { return status; }
    public static String getTechnology() { return technology; }
    public static int getTemperature() { return temperature; }
    public static int getVoltage() { return voltage; }

    public static int getCpuCurrent(int cpuId) {
        int[] cores = cpuCurrent;
        return cpuId >= 0 && cpuId < cores.length ? cores[cpuId] : 0;
    }
    public static double getCpuCurrentTotal() { return cpuCurrentTotal; }
    public static long getCpuPowerTimeTotal() { return cpuPowerTimeTotal; }
}
