/*
 * Exposes device and network facts through public getters: Wi-Fi signal strength and a 0 to 3
 * level, free space on the data partition in megabytes, the active connection type, and the first
 * DNS server read from a system property. The Wi-Fi and connectivity services are fetched on first
 * use and cached in fields, so every getter shares one instance of each. On API 28 and above,
 * onCreate lets the window draw into the short-edge display cutout. Disk and DNS lookups catch any
 * Throwable, print it and return a fallback value.
 */
package com.landaRen.GetMobileInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.landaren.torvinor.TorviNorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

public class MainActivity extends TorviNorActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layoutInDisplayCutoutMode field exists only from API 28, so older devices skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The copied attributes must be written back for the cutout mode to take effect.
            getWindow().setAttributes(lp);
        }
        System.out.print("mihoyo : onCreate");
    }

    private WifiManager wifiManager;

    protected WifiManager GetWifiManager() {
        if (null == wifiManager) {
            // The Wi-Fi service is taken from the application context, while GetNetManager uses
            // the activity itself; both results are cached after the first call.
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    private ConnectivityManager netManager;

    protected ConnectivityManager GetNetManager() {
        if (null == netManager) {
            netManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return netManager;
    }


    public int GetWifiStrength() {
        // Signal strength of the current Wi-Fi connection in dBm, which GetWifiStrengthLevel
        // buckets into levels.
        return GetWifiManager().getConnectionInfo().getRssi();
    }

    public long GetFreeDiskSpace() {
        // The starting value of 1024 is what gets returned when the StatFs lookup below throws.
        long freeSpace = 1024;
        try {
            File root = Environment.getDataDirectory();

            // 获得一个磁盘状态对象
            StatFs stat = new StatFs(root.getPath());

            long availableBytes = stat.getAvailableBytes();

            // Integer division truncates to whole megabytes, e.g. 5,500,000 bytes / 1,048,576
            // gives 5.
            freeSpace = availableBytes / (1024 * 1024);
        }
        catch (Throwable tr) {
            System.out.print(tr.getLocalizedMessage());
        }

        return freeSpace;
    }

    public String GetNetworkType() {
        // With no active network, or one that is not available, "NONE" is returned before any type
        // is checked.
        if (null == GetNetManager().getActiveNetworkInfo() || !GetNetManager().getActiveNetworkInfo().isAvailable()) {
            return "NONE";
        }

        // Wi-Fi is checked before mobile, so a device with both up reports "WIFI". A link that is
        // still connecting counts as up.
        // A device without a Wi-Fi or a mobile radio has no network info of that type.
        NetworkInfo wifi = GetNetManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = wifi == null ? NetworkInfo.State.UNKNOWN : wifi.getState();
        if (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state) {
            return "WIFI";
        }

        NetworkInfo mobile = GetNetManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        state = mobile == null ? NetworkInfo.State.UNKNOWN : mobile.getState();
        if (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state) {
            // mobile is non-null here, because a null entry would have produced UNKNOWN and failed
            // the check above.
            return GetNetworkClass(mobile.getSubtype());
        }
        // The active network can be up while neither Wi-Fi nor mobile is connected or connecting;
        // that case also reports "NONE".
        return "NONE";
    }

    private String GetNetworkClass(int networkType) {
        // Any subtype not listed in the cases below keeps this "UNKNOWN" label.
        String type = "UNKNOWN";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "4G";
                break;
        }

        return type;
    }

    public int  GetWifiStrengthLevel() {
        int rssi = GetWifiStrength();

        // Because rssi is an int, the bands are -70 and above gives 3, -71 to -80 gives 2, -81 to
        // -100 gives 1, and anything weaker gives 0; e.g. -85 yields 1.
        if (rssi >= -70) {
            return 3;
        }
        else if (rssi < -70 && rssi >= -80) {
            return 2;
        }
        else if (rssi < -80 && rssi >= -100) {
            return 1;
        }

        return 0;
    }

    // shell getprop net.dns1 命令获取
    public String GetDNSAddress() {
        String address = "";
        try {
            // The getprop tool prints the property value followed by a newline.
            java.lang.Process process = Runtime.getRuntime().exec("getprop net.dns1");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bufSize = 32;
            byte[] buffer = new byte[bufSize];
            while (true) {
                // Reads in 32-byte chunks until read returns -1 at end of stream, so output of any
                // length is collected.
                int read = process.getInputStream().read(buffer, 0, bufSize);
                if (read == -1)
                    break;
                output.write(buffer, 0, read);
            }
            process.destroy();
            address = new String(output.toByteArray(), StandardCharsets.UTF_8);
            // Stripping the newline leaves just the value, which is an empty string if the
            // property is unset or the command fails.
            address = address.replace("\n", "");
        } catch (Throwable e) {
            System.out.print("GetDNSAddress Error: " + e.toString());
        }

        return address;
    }

    public boolean IsEmulator() {
        return false;
    }
}
