/*
 * Keeps the latest network sample in static fields that the getters read: update reads six byte
 * counters, turns each into a per-second rate against the previous sample, then refreshes the
 * local IPv4 address, the active connection, the Wi-Fi state and, on Android Q and later, the
 * mobile signal. The rate formula multiplies by 1000 and divides by interval, so interval is in
 * milliseconds. The first update only stores counters, so every rate reads 0 until the second
 * update.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Samples the network on each update: byte counters (TrafficStats) and their rates in bytes per
 * second, the connection type, mobile signal and Wi-Fi state. Counters the platform can't give
 * read 0.
 */
class Network {

    /**
     * Indices into bytes and rates; they follow the order of the now array built in update.
     */
    private static final int APP_RX = 0, APP_TX = 1, MOBILE_RX = 2, MOBILE_TX = 3, TOTAL_RX = 4, TOTAL_TX = 5;

    /**
     * Counters from the last update; the array is replaced whole on each update rather than
     * written in place.
     */
    private static long[] bytes = new long[6];
    private static long[] rates = new long[6];
    /**
     * False until the first update, so there is no earlier sample to subtract from and that update
     * leaves every rate at 0.
     */
    private static boolean counted = false;

    private static String address = "";
    /**
     * -1 until an update with a context finds an active network.
     */
    private static int type = -1;
    private static boolean available = false;
    private static int signal = 0;
    private static int strength = 0;
    private static int wifiRssi = 0;
    private static int wifiState = 0;
    private static int wifiStrength = 0;

    public static void update(int interval) {
        long[] now = {
            TrafficStats.getUidRxBytes(android.os.Process.myUid()),
            TrafficStats.getUidTxBytes(android.os.Process.myUid()),
            TrafficStats.getMobileRxBytes(),
            TrafficStats.getMobileTxBytes(),
            TrafficStats.getTotalRxBytes(),
            TrafficStats.getTotalTxBytes(),
        };
        // A fresh array starts at 0, so a counter that has no rate this time reads 0 rather than
        // keeping its old rate.
        long[] rate = new long[now.length];
        // Example: a counter at 10000 then 15000 with interval 500 gives (15000 - 10000) * 1000 /
        // 500 = 10000 bytes per second; a zero or negative interval gives no rate.
        for (int i = 0; i < now.length; i++) {
            // TrafficStats.UNSUPPORTED is -1.
            if (now[i] < 0) now[i] = 0;
            // A counter that went back (a reset) gives no rate.
            if (counted && now[i] >= bytes[i] && interval > 0) rate[i] = (now[i] - bytes[i]) * 1000 / interval;
        }
        bytes = now;
        rates = rate;
        counted = true;

        // The address comes from the network interfaces, not the context, so it is refreshed even
        // when there is no context.
        address = findAddress();
        Context context = Device.getContext();
        // Without a context the connection, Wi-Fi and mobile fields keep whatever the last update
        // with a context set.
        if (context == null) return;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, available is false and type is -1.
            available = info != null && info.isAvailable();
            type = info != null ? info.getType() : -1;
        } catch (Exception e) {
            available = false;
            type = -1;
        }

        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiState = wm.getWifiState();
            // An exception anywhere in this block resets all three Wi-Fi values to 0, even a state
            // that was read before the exception.
            wifiRssi = wm.getConnectionInfo().getRssi();
            // Five levels gives a value from 0 to 4.
            wifiStrength = WifiManager.calculateSignalLevel(wifiRssi, 5);
        } catch (Exception e) {
            wifiState = wifiRssi = wifiStrength = 0;
        }

        // Reset first so devices below Q, and failures below, report 0 rather than a stale
        // reading.
        signal = strength = 0;
        // TelephonyManager.getSignalStrength exists only from API 29 (Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                SignalStrength ss = tm.getSignalStrength();
                if (ss != null) {
                    strength = ss.getLevel();
                    List<CellSignalStrength> cells = ss.getCellSignalStrengths();
                    // Only the first cell's dBm is kept; an empty list leaves signal at 0.
                    if (!cells.isEmpty()) signal = cells.get(0).getDbm();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    private static String findAddress() {
        // Interfaces are checked in the order the platform lists them, and the first IPv4 address
        // of the first interface that is up and not loopback wins; IPv6 addresses are skipped.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) return a.getHostAddress();
                }
            }
        } catch (Exception e) {
        }

        // An empty string means no such address was found or the lookup threw.
        return "";
    }

    public static String getAddress() { return address; }
    /**
     * Byte getters give the totals since the counters began, with unsupported counters read as 0.
     */
    public static long getAppRxBytes() { return bytes[APP_RX]; }
    public static long getAppTxBytes() { return bytes[APP_TX]; }
    public static long getMobileRxBytes() { return bytes[MOBILE_RX]; }
    public static long getMobileTxBytes() { return bytes[MOBILE_TX]; }
    public static long getTotalRxBytes() { return bytes[TOTAL_RX]; }
    public static long getTotalTxBytes() { return bytes[TOTAL_TX]; }
    /**
     * Rate getters give bytes per second from the last two updates.
     */
    public static long getAppRxRate() { return rates[APP_RX]; }
    public static long getAppTxRate() { return rates[APP_TX]; }
    public static long getMobileRxRate() { return rates[MOBILE_RX]; }
    public static long getMobileTxRate() { return rates[MOBILE_TX]; }
    public static long getTotalRxRate() { return rates[TOTAL_RX]; }
    public static long getTotalTxRate() { return rates[TOTAL_TX]; }
    /** ConnectivityManager.TYPE_*, or -1 when there is no active network. */
    public static int getType() { return type; }
    public static boolean isAvailable() { return available; }
    /** Mobile signal in dBm. */
    public static int getSignal() { return signal; }
    /** Mobile signal level, 0 to 4. */
    public static int getStrength() { return strength; }
    public static int getWifiRssi() { return wifiRssi; }
    /** WifiManager.WIFI_STATE_*. */
    public static int getWifiState() { return wifiState; }
    /** Wi-Fi signal level, 0 to 4. */
    public static int getWifiStrength() { return wifiStrength; }
}
