/*
 * Robolectric tests of MainActivity built with setup(). The first test checks the application
 * class, the current activity and context it tracks, the engine view under the content root, and
 * the display cutout mode. The second fakes ConnectivityManager, WifiManager and StatFs through
 * shadows. It then checks the activity's network type, Wi-Fi strength and level, free disk space,
 * DNS and emulator getters.
 */
package com.landaRen.GetMobileInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.torvinor.openapi.ComboApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so it is on screen before
        // each check.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void appStartsWithEngineView() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ComboApplication);
        MainActivity activity = start();
        assertSame(activity, ComboApplication.getCurrentActivity());
        assertSame(RuntimeEnvironment.getApplication(), ComboApplication.getContext());
        assertTrue(activity.findViewById(android.R.id.content) instanceof android.view.ViewGroup);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void deviceAndNetworkFacts() {
        MainActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        NetworkInfo umts = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);

        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("WIFI", activity.GetNetworkType());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        // With Wi-Fi's own info disconnected, the type comes from the mobile network's subtype,
        // even though the active network is still the Wi-Fi one: LTE gives 4G and UMTS gives 3G.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        assertEquals("4G", activity.GetNetworkType());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, umts);
        assertEquals("3G", activity.GetNetworkType());
        // a Wi-Fi-only tablet on a wired link: no mobile network info at all
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // When neither Wi-Fi nor a mobile network is connected the answer is NONE, and the same
        // holds with no active network at all.
        assertEquals("NONE", activity.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", activity.GetNetworkType());

        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Pairs of RSSI and expected level: -65 and -70 give 3, -75 gives 2, -90 and -100 still
        // give 1, and -101 drops to 0.
        int[][] levels = {{-65, 3}, {-70, 3}, {-75, 2}, {-90, 1}, {-100, 1}, {-101, 0}};
        for (int[] rssi : levels) {
            shadowOf(wm).setConnectionInfo(wifiInfo(rssi[0]));
            assertEquals(rssi[0], activity.GetWifiStrength());
            assertEquals("rssi " + rssi[0], rssi[1], activity.GetWifiStrengthLevel());
        }

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048, 1024, 1280);
        // Free space uses the 1280 available blocks, not the 1024 free ones: 1280 × 4096 bytes / 1
        // MiB = 5 MB.
        assertEquals(1280L * 4096 / (1024 * 1024), activity.GetFreeDiskSpace());
        assertNotNull(activity.GetDNSAddress());
        assertFalse(activity.IsEmulator());
    }

    private static android.net.wifi.WifiInfo wifiInfo(int rssi) {
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        return info;
    }
}
