/*
 * Robolectric tests for the device sampling code. One test starts Device with faked battery,
 * traffic and storage values, waits for its timer to fill the getters, then cancels that timer.
 * The other tests drive FileUtils, Cpu and Network directly, using files in a temporary folder or
 * shadow counters. Cpu reads from the static roots procDir and sysDir, which the CPU test points
 * into the temporary folder and then restores. Network.update takes elapsed milliseconds and turns
 * byte deltas into per-second rates.
 */
package com.landaRen.DeviceInfo;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initializeThenTimerFillsGetters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The pid is set to the JVM's own, so per-process CPU time comes from this host's real
        // /proc entry, just as the test reads the real /proc/meminfo below.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // CURRENT_NOW is in microamps, so -500000 reads back as -500. Power is then -500 × 4000
        // (EXTRA_VOLTAGE) / 1000 = -2000.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -500000);
        ShadowTrafficStats.setTotalRxBytes(1000);
        // The arguments are block count, free blocks and available blocks. The getters multiply by
        // the shadow's 4096-byte block, and available size uses the 30 available blocks, not the
        // 40 free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 30);

        Device.Initialize(app);
        try {
            // The first tick loads the power profile, which takes a while on a cold start.
            for (int i = 0; i < 100 && Device.getBatteryLevel() == 0; i++) Thread.sleep(100);
            // /proc/meminfo gives MemTotal in kB, so the getter's byte count is the file's value
            // times 1024.
            assertEquals(FileUtils.readValue("MemTotal", "/proc/meminfo") * 1024, Device.getMemoryTotal());
            assertTrue(Device.getCpuNumber() > 0);
            assertTrue(Device.getCpuTimeUsed() > 0 && Device.getCpuTimeTotal() > Device.getCpuTimeUsed());
            assertTrue(Device.getCpuTimeApp() > 0);
            assertEquals(57, Device.getBatteryLevel());
            assertEquals(100, Device.getBatteryMaxLevel());
            assertEquals("Li-ion", Device.getBatteryTechnolegy());
            assertEquals(-500, Device.getBatteryCurrent());
            assertEquals(-2000, Device.getBatteryPower());
            assertEquals(1000, Device.getBatteryCapacity());
            assertEquals(1000, Device.getNetworkTotalRxBytes());
            assertTrue(Device.isNetworkAvailable());
            assertEquals(100L * 4096, Device.getStorageTotalSize());
            assertEquals(30L * 4096, Device.getStorageAvailableSize());
        } finally {
            // Later tests drive the samplers themselves.
            Field timer = Device.class.getDeclaredField("timer");
            // The timer is a private static field, so it is read by reflection with a null
            // instance.
            timer.setAccessible(true);
            ((Timer) timer.get(null)).cancel();
        }
    }

    @Test
    public void fileNumbers() throws Exception {
        File meminfo = write("meminfo", "MemTotal:       8046652 kB\nMemAvailable:    123 kB\nBroken: kB\n");
        assertEquals(8046652, FileUtils.readValue("MemTotal", meminfo.getPath()));
        assertEquals(123, FileUtils.readValue("MemAvailable", meminfo.getPath()));
        // readValue takes the number before kB on the key's line; a key with no number, or a key
        // with no line at all, gives 0.
        assertEquals(0, FileUtils.readValue("Broken", meminfo.getPath()));
        assertEquals(0, FileUtils.readValue("SwapTotal", meminfo.getPath()));
        // readInt takes only the first line, with surrounding spaces trimmed; text that is not a
        // number, or a missing file, gives 0.
        assertEquals(1800000, FileUtils.readInt(write("freq", " 1800000\n300000\n").getPath()));
        assertEquals(0, FileUtils.readInt(write("bad", "fast\n").getPath()));
        assertEquals(0, FileUtils.readInt(tmp.getRoot() + "/missing"));
    }

    @Test
    public void cpuTimesClocksAndUsage() throws Exception {
        Cpu.procDir = tmp.getRoot() + "/proc/";
        Cpu.sysDir = tmp.getRoot() + "/sys/";
        write("sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "2000000\n");
        write("sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "1500000\n");
        // cpu1 has no frequency files and the cpufreq directory is not a core, so the core count
        // is 2 and cpu1's frequencies read 0.
        new File(tmp.getRoot(), "sys/devices/system/cpu/cpu1").mkdirs();
        new File(tmp.getRoot(), "sys/devices/system/cpu/cpufreq").mkdirs();
        write("sys/class/thermal/thermal_zone0/temp", "45000\n");
        String pidStat = "proc/" + Device.getProcessId() + "/stat";
        try {
            Cpu.initialize(null);
            write("proc/stat", "cpu  100 0 100 700 100 0 0 0 0 0\ncpu0 1 1 1 1 1 1 1 1 0 0\n");
            write(pidStat, "42 (Game Main) S 1 2 3 0 -1 0 0 0 0 0 30 20 0 0\n");
            Cpu.update(1000);
            // 1000 jiffies later: 250 busy, 100 of them in the app; guest time is part of user.
            write("proc/stat", "cpu  200 0 250 1300 250 0 0 0 200 0\n");
            write(pidStat, "42 (Game Main) S 1 2 3 0 -1 0 0 0 0 0 90 60 0 0\n");
            Cpu.update(1000);

            assertEquals(2, Cpu.getCoreCount());
            // Traced: total sums the fields without the guest column, 200+0+250+1300+250 = 2000.
            // Used is user+nice+system = 450. Against the first sample (1000 total, 200 used),
            // usage is 250/1000 = 25%. The app's utime+stime goes from 50 to 150, so its usage is
            // 100/1000 = 10%.
            assertEquals(2000, Cpu.getTotalTime());
            assertEquals(450, Cpu.getUsedTime());
            assertEquals(25, Cpu.getUsage());
            assertEquals(10, Cpu.getAppUsage());
            assertEquals(150, Cpu.getAppTime(Device.getProcessId()));
            assertEquals(1500000, Cpu.getCurFreq(0));
            assertEquals(2000000, Cpu.getMaxFreq(0));
            assertEquals(0, Cpu.getMinFreq(1));
            assertEquals(0, Cpu.getCurFreq(2));
            // The zone reports millidegrees, so 45000 reads as 45.
            assertEquals(45, Cpu.getTemperature());
        } finally {
            Cpu.procDir = "/proc/";
            Cpu.sysDir = "/sys/";
        }
    }

    @Test
    public void networkRatesPerSecond() {
        ShadowTrafficStats.setMobileRxBytes(1000);
        Network.update(1000);
        Network.update(1000);
        // Two updates with an unchanged counter give a rate of 0.
        assertEquals(0, Network.getMobileRxRate());
        ShadowTrafficStats.setMobileRxBytes(3000);
        Network.update(500);
        assertEquals(3000, Network.getMobileRxBytes());
        // The 500 is elapsed milliseconds: 2000 new bytes over half a second is 4000 per second.
        assertEquals(4000, Network.getMobileRxRate());
        // Unsupported (-1) reads 0, and a counter that went back gives no rate.
        ShadowTrafficStats.setMobileRxBytes(-1);
        Network.update(1000);
        assertEquals(0, Network.getMobileRxBytes());
        assertEquals(0, Network.getMobileRxRate());
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }
}
