/*
 * Static getters for the game's device report. All of them use GameActivity.gameActivity as their
 * context, so they work only after its onCreate. Facts the system refuses or lacks become ""
 * through orEmpty, or 0 through caught exceptions and null checks, so callers never get null.
 * Location reads the last known fix of the first enabled provider that has one and never asks for
 * a new one. The GPU getters must run on the GL thread, and getUdid keeps its value in the
 * DataUtils preferences.
 */
package com.minelor.spartanwar.utils.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.common.LocaleUitls;
import com.minelor.spartanwar.utils.data.DataUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device and the app. A fact the device withholds gives an empty or zero value.
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    private static final String KEY_UDID = "KEY_UDID";
    /**
     * What Android 6 and later give every app in place of the wifi address.
     */
    private static final String HIDDEN_MAC_ADDRESS = "02:00:00:00:00:00";
    /**
     * A text file holding one number in kHz, read by getCpuMaxFreq.
     */
    private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * Returns the activity itself, which is null before onCreate.
     */
    private static Context context() {
        return GameActivity.gameActivity;
    }

    /**
     * Turns null into "", so string getters that pass through it never return null.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    /**
     * The default locale's language, mapped to the iOS-style code that DataUtils also stores.
     */
    public static String getLanguage() {
        return LocaleUitls.getIOSLanguageCodeFromJava(Locale.getDefault().getLanguage());
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getAndroidId() {
        return orEmpty(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Reading the device id needs phone-state permission; without it the SecurityException gives
     * "".
     */
    public static String getDeviceID() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return orEmpty(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Returns 1 when any build string matches a known emulator pattern, else 0; a device that
     * reports none of these counts as real.
     */
    public static int isSimulator() {
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
        return emulator ? 1 : 0;
    }

    /**
     * Returns 1 when any of the three listed su paths exists, else 0.
     */
    public static int isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static ConnectivityManager getConnectManager() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static String networkType() {
        NetworkInfo ni = getConnectManager().getActiveNetworkInfo();
        // No active network gives null, so the result is "".
        return ni == null ? "" : orEmpty(ni.getTypeName());
    }

    private static Location getLocation() {
        try {
            LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
            // Providers are taken in the order LocationManager lists them, and the first non-null
            // last-known fix wins.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            DebugUtil.LogException(TAG, e);
        }
        return null;
    }

    public static double getLatitude() {
        Location location = getLocation();
        // Without a fix the result is 0, the same as a real reading of 0; getLongitude and
        // getAltitude do likewise.
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    public static double getAltitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getAltitude();
    }

    public static String getDeviceInfo() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceVersion() {
        return Build.MODEL;
    }

    public static String getAppName() {
        return context().getPackageManager().getApplicationLabel(context().getApplicationInfo()).toString();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Becomes 0 in getVersionCode and "" in getVersionName.
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : orEmpty(info.versionName);
    }

    /**
     * Fills a fresh MemoryInfo on each call, so every getter sees a new snapshot.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * Kilobytes.
     */
    public static long getAvailMem() {
        // Bytes divided by 1024 and truncated: 2147483648 bytes gives 2097152.
        return getMemoryInfo().availMem / 1024;
    }

    /**
     * Kilobytes.
     */
    public static long getTotalMem() {
        return getMemoryInfo().totalMem / 1024;
    }

    /**
     * The wifi interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" when the device hides it.
     */
    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 with a hardware address counts; each byte becomes two
            // lowercase hex digits, so bytes 0x0A and −1 give "0a:ff".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (ni.getName().equalsIgnoreCase("wlan0") && address != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : address) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        // Reached when no such interface was found or listing them threw; the application context
        // is used for the wifi service.
        WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? "" : orEmpty(info.getMacAddress());
        // The fixed hidden address becomes "", like a missing one.
        return mac.equals(HIDDEN_MAC_ADDRESS) ? "" : mac;
    }

    public static String getTimeZone() {
        // An IANA zone id, such as "Europe/Berlin".
        return TimeZone.getDefault().getID();
    }

    /**
     * Made once and kept in the game's settings, so it stays the same across starts.
     */
    public static String getUdid() {
        // The first call makes the id with CommonUtils.newUDID and saves it; later calls read it
        // back, until the app's data is cleared.
        String udid = DataUtils.getSharedPreferences().getString(KEY_UDID, null);
        if (udid == null) {
            udid = CommonUtils.newUDID();
            DataUtils.saveStringValue(KEY_UDID, udid);
        }
        return udid;
    }

    public static String getHomePath() {
        return context().getFilesDir().getAbsolutePath();
    }

    public static String getExternalPath() {
        File dir = context().getExternalFilesDir(null);
        // When external storage is unavailable the internal files path is returned instead.
        return dir == null ? getHomePath() : dir.getAbsolutePath();
    }

    /**
     * The GL strings are read on the calling thread, which must hold the GL context.
     */
    public static String getGpuRender() {
        return orEmpty(GLES20.glGetString(GLES20.GL_RENDERER));
    }

    public static String getGpuVendor() {
        return orEmpty(GLES20.glGetString(GLES20.GL_VENDOR));
    }

    public static String getGpuVersion() {
        return orEmpty(GLES20.glGetString(GLES20.GL_VERSION));
    }

    /**
     * The first core's highest frequency in kHz, or 0 when the system does not tell.
     */
    public static long getCpuMaxFreq() {
        // The reader is closed either way; a missing file, an empty file (null line) or a
        // non-number all give 0, while "1800000" gives 1800000 kHz, that is 1.8 GHz.
        try (BufferedReader reader = new BufferedReader(new FileReader(CPU_MAX_FREQ_PATH))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
