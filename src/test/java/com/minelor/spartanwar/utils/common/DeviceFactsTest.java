/*
 * Checks the device facts CommonUtils reads through the running activity, each one fed in through
 * a Robolectric shadow: locale qualifiers, the secure ANDROID_ID, Wi-Fi connection info, memory
 * info, display ydpi and connectivity. net installs both network types so the connection getters
 * can be steered per test. The UDID test checks that the stored id survives a new activity while
 * newUDID keeps producing new random ids.
 */
package com.minelor.spartanwar.utils.common;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.spartanwar.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private static GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Both entries are IDLE and available, and only the last flag (connected) differs between
     * calls, which is all the getters are expected to read.
     */
    private static void net(GameActivity a, boolean mobile, boolean wifi) {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.IDLE, TYPE_MOBILE, 0, true, mobile));
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.IDLE, TYPE_WIFI, 0, true, wifi));
    }

    @Test
    public void gettersAnswerFromTheDevice() throws Exception {
        // Qualifiers are set before start so the activity's configuration carries zh-TW, which
        // must map to the language "zh_Hant" and the country "TW".
        RuntimeEnvironment.setQualifiers("zh-rTW");
        GameActivity a = start();
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // getMacAddress is expected to turn the colons into dashes, giving aa-bb-cc-dd-ee-ff.
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(a.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 3L << 30 bytes is 3 GiB and 8L << 30 is 8 GiB; the getters report them in units of 1024
        // bytes, giving 3 << 20 and 8 << 20.
        mem.availMem = 3L << 30;
        mem.totalMem = 8L << 30;
        shadowOf(a.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        // With ydpi 264, getDragPixes is expected to return 12.
        shadowOf(a.getWindowManager().getDefaultDisplay()).setYdpi(264);
        net(a, false, true);

        // The expected ad id is whatever AdvertisingIdClient returns for the activity, so
        // getGoogleAID must pass that value through.
        assertEquals(asList("zh_Hant", "TW", "a1b2", "aa-bb-cc-dd-ee-ff", "com.minelor.galaxyempire2_android", "1.0",
                        AdvertisingIdClient.getAdvertisingIdInfo(a).getId()),
                asList(CommonUtils.getDeviceLanguage(), CommonUtils.getDeviceCountry(), CommonUtils.GetAndroidID(),
                        CommonUtils.getMacAddress(), CommonUtils.getBundleIdentifier(), CommonUtils.getAppVersion(),
                        CommonUtils.getGoogleAID()));
        // This MAC value must be reported as the empty string.
        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
        shadowOf(a.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("", CommonUtils.getMacAddress());
        // Both connection getters return 1 for yes and 0 for no; with Wi-Fi connected both are 1.
        assertEquals(asList(1, 1, 3 << 20, 8 << 20, 12),
                asList(CommonUtils.isNetConnected(), CommonUtils.isReachableWifi(),
                        CommonUtils.getAndroidDeviceAvailMem(), CommonUtils.getAndroidDeviceMem(), CommonUtils.getDragPixes()));
    }

    @Test
    public void eitherNetworkConnectsButOnlyWifiIsWifi() {
        GameActivity a = start();
        // A connected mobile network counts as connected but not as Wi-Fi (1, 0); with neither
        // connected both are 0.
        net(a, true, false);
        assertEquals(asList(1, 0), asList(CommonUtils.isNetConnected(), CommonUtils.isReachableWifi()));
        net(a, false, false);
        assertEquals(asList(0, 0), asList(CommonUtils.isNetConnected(), CommonUtils.isReachableWifi()));
    }

    @Test
    public void udidIsKeptAcrossStartsAndNewUdidIsFresh() {
        // getUDID must return the same value on repeated calls and after a second activity start,
        // so the id is kept between starts.
        start();
        String udid = CommonUtils.getUDID();
        assertEquals(udid, CommonUtils.getUDID());
        start();
        assertEquals(udid, CommonUtils.getUDID());
        // Each newUDID call must return a fresh version-4 UUID string.
        String fresh = CommonUtils.newUDID();
        assertEquals(4, UUID.fromString(fresh).version());
        assertNotEquals(fresh, CommonUtils.newUDID());
    }
}
