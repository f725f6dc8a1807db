/*
 * Gathers device statistics behind one static facade. Initialize stores the context, records this
 * process's pid and package name, sets up MemoryStats and Cpu, then starts one Timer that samples
 * sensors every second and memory details every ten seconds. The periodic tasks write into the
 * static caches of MemoryStats, Cpu, Network and BatteryStats. Every public getter reads those
 * caches back, so values lag by up to one period and keep their defaults until Initialize has run
 * and the first ticks have fired.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class Device {

		/**
		 * Kept for the life of the process once Initialize sets it; getContext returns it as
		 * given, even when it is null.
		 */
		private static Context context = null;
		/**
		 * Stays 0 when Initialize receives a null context or myPid throws; getCpuTimeApp passes it
		 * to Cpu as the process to measure.
		 */
		private static int processId = 0;
		private static String packageName;
		
		private static Timer timer = null;
		
		/**
		 * Calling this again cancels the earlier timer before scheduling new tasks, so only one
		 * sampling timer runs. With a null context the pid and package name keep their previous
		 * values, and MemoryStats.initialize catches the failure of its getSystemService call.
		 */
		public static void Initialize(Context context) {
			Device.context = context;
			
			if(Device.context != null) {
				try {
					processId = android.os.Process.myPid();
					packageName = Device.context.getPackageName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs before the timer starts because the first tick fires at once and already needs
			// the ActivityManager and pid.
			MemoryStats.initialize(Device.context, processId);
			Cpu.initialize(Device.context);
			
			try {
				if(timer != null) timer.cancel();
				timer = new Timer();
				// java.util.Timer runs both tasks on one background thread with fixed-delay
				// scheduling, so a slow memory-detail load postpones the next one-second sensor
				// tick rather than running alongside it.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						refreshSensors(1000);
					}
					
				}, 0, 1000);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						refreshMemoryDetails(10000);
					}
					
				}, 0, 10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * All four updates share one try block, so an exception from an earlier source skips the
		 * later sources for that tick; the next tick tries them all again.
		 */
		private static void refreshSensors(int interval) {
			try {
				MemoryStats.sampleMemory(interval);
				Cpu.update(interval);
				Network.update(interval);
				BatteryStats.update(interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * MemoryStats reloads the details only if getMemoryDetails was called after the last load.
		 */
		private static void refreshMemoryDetails(int interval) {
			try {
				MemoryStats.updateMemoryDetails(interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public static int getBatteryCapacity() { return BatteryStats.getCapacity(); }
		public static int getBatteryCurrent() { return BatteryStats.getCurrent(); }
		public static int getBatteryLevel() { return BatteryStats.getLevel(); }
		public static int getBatteryMaxLevel() { return BatteryStats.getMaxLevel(); }
		public static int getBatteryPower() { return BatteryStats.getPower(); }
		public static int getBatteryPowerCurrent() { return BatteryStats.getPowerCurrent(); }
		public static int getBatteryStatus() { return BatteryStats.getStatus(); }
		public static String getBatteryTechnolegy() { return BatteryStats.getTechnology(); }
		public static int getBatteryTemperature() { return BatteryStats.getTemperature(); }
		public static int getBatteryVoltage() { return BatteryStats.getVoltage(); }
		public static Context getContext() { return context; }
		public static int getCpuCurFreq(int cpuId) { return Cpu.getCurFreq(cpuId); }
		/**
		 * Per-core current and CPU power time come from BatteryStats, not Cpu, although they sit
		 * with the CPU getters.
		 */
		public static int getCpuCurrent(int cpuId) { return BatteryStats.getCpuCurrent(cpuId); }
		public static double getCpuCurrentTotal() { return BatteryStats.getCpuCurrentTotal(); }
		public static int getCpuMaxFreq(int cpuId) { return Cpu.getMaxFreq(cpuId); }
		public static int getCpuMinFreq(int cpuId) { return Cpu.getMinFreq(cpuId); }
		public static int getCpuNumber() { return Cpu.getCoreCount(); }
		public static long getCpuPowerTimeTotal() { return BatteryStats.getCpuPowerTimeTotal(); }
		public static int getCpuTemp() { return Cpu.getTemperature(); }
		/**
		 * Uses the pid captured in Initialize, which is 0 before that call.
		 */
		public static long getCpuTimeApp() { return Cpu.getAppTime(processId); }
		public static long getCpuTimeTotal() { return Cpu.getTotalTime(); }
		public static long getCpuTimeUsed() { return Cpu.getUsedTime(); }
		public static int getCpuUsage() { return Cpu.getUsage(); }
		public static int getCpuUsageApp() { return Cpu.getAppUsage(); }
		public static int getGpuCurFreq() { return Gpu.getCurFreq(); }
		public static int getGpuMaxFreq() { return Gpu.getMaxFreq(); }
		public static int getGpuMinFreq() { return Gpu.getMinFreq(); }
		/**
		 * Reading marks the value stale, and the next one-second tick queries it again, so each
		 * call returns the sample taken after the previous read.
		 */
		public static long getMemoryApp() { return MemoryStats.getAppMemory(); }
		public static long getMemoryAvailable() { return MemoryStats.getAvailableMemory(); }
		public static int getMemoryCurFreq() { return MemoryStats.getDdrCurFreq(); }
		/**
		 * Returns MemoryStats' shared array itself, which the timer thread overwrites in place on
		 * later loads.
		 */
		public static long[] getMemoryDetails() { return MemoryStats.getMemoryDetails(); }
		public static long getMemoryTotal() { return MemoryStats.getTotalMemory(); }
		public static String getNetworkAddress() { return Network.getAddress(); }
		public static long getNetworkAppRxBytes() { return Network.getAppRxBytes(); }
		public static long getNetworkAppRxRate() { return Network.getAppRxRate(); }
		public static long getNetworkAppTxBytes() { return Network.getAppTxBytes(); }
		public static long getNetworkAppTxRate() { return Network.getAppTxRate(); }
		public static long getNetworkMobileRxBytes() { return Network.getMobileRxBytes(); }
		public static long getNetworkMobileRxRate() { return Network.getMobileRxRate(); }
		public static long getNetworkMobileTxBytes() { return Network.getMobileTxBytes(); }
		public static long getNetworkMobileTxRate() { return Network.getMobileTxRate(); }
		public static int getNetworkSignal() { return Network.getSignal(); }
		public static int getNetworkStrength() { return Network.getStrength(); }
		public static long getNetworkTotalRxBytes() { return Network.getTotalRxBytes(); }
		public static long getNetworkTotalRxRate() { return Network.getTotalRxRate(); }
		public static long getNetworkTotalTxBytes() { return Network.getTotalTxBytes(); }
		public static long getNetworkTotalTxRate() { return Network.getTotalTxRate(); }
		public static int getNetworkType() { return Network.getType(); }
		public static int getNetworkWifiRssi() { return Network.getWifiRssi(); }
		public static int getNetworkWifiState() { return Network.getWifiState(); }
		public static int getNetworkWifiStrength() { return Network.getWifiStrength(); }
		public static String getPackageName() { return packageName; }
		public static int getProcessId() { return processId; }
		public static long getStorageAvailableSize() { return Storage.getAvailableSize(); }
		public static long getStorageTotalSize() { return Storage.getTotalSize(); }
		public static boolean isNetworkAvailable() { return Network.isAvailable(); }
		
}
