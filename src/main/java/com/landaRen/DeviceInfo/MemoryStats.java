/*
 * Caches memory figures that Device's timer refreshes: sampleMemory runs each second and
 * updateMemoryDetails every ten seconds. Each query reruns only when its stale flag is set. The
 * getters return the cached value and set that flag, so a figure is queried again on the next tick
 * only after someone has read it. Total memory is never marked stale again, so it is queried once.
 */
package com.landaRen.DeviceInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

class MemoryStats {

		private static ActivityManager activityManager = null;
		
		private static long totalMemory = 0;
		private static long availableMemory = 0;
		private static long appMemory = 0;
		private static boolean totalStale = true;
		/**
		 * Starts false, unlike the other flags, so available memory is not queried until
		 * getAvailableMemory has been called once, and that first call returns 0.
		 */
		private static boolean availableStale = false;
		private static boolean appStale = true;
		private static boolean detailsStale = true;
		
		private static int processId = 0;
		/**
		 * Only indices 0 to 4 are ever written, in bytes; indices 5 to 8 stay 0.
		 */
		private static long[] memoryDetails = new long[9];
		
		public static long getTotalMemory() { return totalMemory; }
		public static void sampleMemory(int interval) {
			if(totalStale) {
				totalMemory = queryTotalMemory();
				totalStale = false;
			}
			
			if(availableStale) {
				availableMemory = queryAvailableMemory();
				availableStale = false;
			}
			
			if(appStale) {
				appMemory = queryAppMemory();
				appStale = false;
			}			
		}
		public static void initialize(Context context, int processId) {
			try {
				activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				MemoryStats.processId = processId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public static long getAvailableMemory() {
			availableStale = true;
			
			return availableMemory;
		}
		public static void updateMemoryDetails(int interval) {
			if(detailsStale) {
				loadMemoryDetails();
				detailsStale = false;
			}
		}
		public static long getAppMemory() {
			appStale = true;
			
			return appMemory;
		}
		public static long[] getMemoryDetails() {
			detailsStale = true;
			
			return memoryDetails;
		}
		public static int getDdrCurFreq() {
			String pathCurFreq = "/sys/class/devfreq/ddrfreq/cur_freq";
			int curFreq = FileUtils.readInt(pathCurFreq);
			
			return curFreq / 1000;
		}
		
		/**
		 * Tries three sources in turn, each only if the one before gave 0. The first is
		 * ActivityManager's total RAM. The second is the MemTotal line of /proc/meminfo, converted
		 * from kB to bytes. The last is Runtime.totalMemory, which is the Java heap size rather
		 * than device RAM.
		 */
		private static long queryTotalMemory() {
			long total = 0;
			
			if(activityManager != null) {
				try {
					ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(info);
					
					total = info.totalMem;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(total == 0) {
				total = FileUtils.readValue("MemTotal", "/proc/meminfo") * 1024L;
			}
			if(total == 0) {
				try {
					total = Runtime.getRuntime().totalMemory();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return total;
		}
		private static long queryAvailableMemory() {
			long available = 0;
			
			if(activityManager != null) {
				try {
					ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(info);
					
					available = info.availMem;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(available == 0) available = FileUtils.readValue("MemAvailable", "/proc/meminfo") * 1024L;
			
			return available;
		}
		/**
		 * Debug.getPss reports this process's proportional set size in kilobytes; multiplying by
		 * 1024 gives bytes, and any failure yields 0.
		 */
		private static long queryAppMemory() {
			long app = 0;
			
			try {
				app = Debug.getPss() * 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return app;
		}
		/**
		 * getMemoryStat exists from API 23 and returns kilobyte counts as strings; on older
		 * versions the array keeps its zeros. A missing or unparsable stat throws and is
		 * swallowed, so slots written before it hold new values and the rest keep their previous
		 * ones.
		 */
		private static void loadMemoryDetails() {
			Debug.MemoryInfo memoryInfo = null;
			
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					memoryInfo = new Debug.MemoryInfo();
					Debug.getMemoryInfo(memoryInfo);
					memoryDetails[0] = Integer.parseInt(memoryInfo.getMemoryStat("summary.graphics")) * 1024L;
					memoryDetails[1] = Integer.parseInt(memoryInfo.getMemoryStat("summary.total-swap")) * 1024L;
					memoryDetails[2] = Integer.parseInt(memoryInfo.getMemoryStat("summary.system")) * 1024L;
					memoryDetails[3] = Integer.parseInt(memoryInfo.getMemoryStat("summary.private-other")) * 1024L;
					memoryDetails[4] = Integer.parseInt(memoryInfo.getMemoryStat("summary.native-heap")) * 1024L;
				}
			} catch (Exception e) {
			}
		}
		
}
