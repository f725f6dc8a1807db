/*
 * Reads the platform's hidden power profile by reflection to get the battery's rated capacity and
 * the CPU current drawn at each CPU speed step. loadPowerProfile must run first. Until it does,
 * getBatteryCapacity and getCpuActiveCurrent both return 0, and they also return 0 when the data
 * could not be found.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PowerProfile {

    private static HashMap<String, Object> powerMap;

    private static Double[] cpuSpeeds;
    private static Double[] cpuActive;

    /**
     * Becomes null when the map has no "battery.capacity" entry, and getBatteryCapacity turns that
     * into 0.
     */
    private static Double batteryCapacity = 0d;

    public static int getBatteryCapacity() {
        if (batteryCapacity != null) {
            return batteryCapacity.intValue();
        }

        return 0;
    }

    /**
     * findSpeedIndex matches freq to a speed step. The index is checked against cpuActive
     * separately because the two arrays can differ in length.
     */
    public static int getCpuActiveCurrent(int freq) {
        if (cpuActive == null)
            return 0;

        try {
            int index = findSpeedIndex(freq);
            if (index < 0)
                return 0;
            if (index >= cpuActive.length)
                return 0;

            return cpuActive[index].intValue();
        } catch (Exception err) {
        }

        return 0;
    }

    public static void loadPowerProfile(Context context) {
        if (context == null)
            return;

        try {
            Class clsPowerProfile =
                context.getClassLoader().loadClass("com.android.internal.os.PowerProfile");
            Object objPowerProfile =
                clsPowerProfile.getConstructor(Context.class).newInstance(context);

            Field f = null;
            Field[] fields = clsPowerProfile.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getName() == "sPowerMap" || field.getName() == "sPowerArrayMap") {
                    field.setAccessible(true);
                    f = field;
                    break;
                }
            }

            if (f != null) {
                // The field is static, so the object passed to get is ignored.
                powerMap = (HashMap<String, Object>) f.get(clsPowerProfile);
                if (powerMap != null) {
                    cpuSpeeds = (Double[]) powerMap.get("cpu.speeds");
                    cpuActive = (Double[]) powerMap.get("cpu.active");
                    batteryCapacity = (Double) powerMap.get("battery.capacity");
                }
            }

            // Falls back to the getBatteryCapacity method when no static map was found, or when
            // the map found holds only arrays (sPowerArrayMap) and so no capacity.
            if (powerMap == null || batteryCapacity == null) {
                Method method = clsPowerProfile.getMethod("getAveragePower", String.class);
                method = clsPowerProfile.getMethod("getBatteryCapacity");
                batteryCapacity = ((Double) method.invoke(objPowerProfile)).doubleValue();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Returns the first step whose speed is at least freq, clamped to the last step, or -1 when
     * there are no speeds. With speeds {300000, 600000, 1200000}, freq 700000 stops at index 2.
     * Freq 2000000 runs past the end to 3, which is clamped to 2.
     */
    static int findSpeedIndex(int freq) {
        if ((cpuSpeeds == null) || (cpuSpeeds.length < 1))
            return -1;

        int i = 0;
        for (i = 0; i < cpuSpeeds.length; i++) {
            if (freq <= cpuSpeeds[i])
                break;
        }

        return Math.min(i, cpuSpeeds.length - 1);
    }
}
