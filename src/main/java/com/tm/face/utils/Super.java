/*
 * Holds the application context in a static field and reads device identifiers and package facts.
 * getContext and the two app methods use that field, so it must be set before they are called; the
 * device readers take the context as an argument.
 */
package com.tm.face.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The application context and the device and app facts read from it.
 */
public class Super {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static String getMacAddress(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // Missing connection info or a missing MAC address gives an empty string rather than null.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Without phone-state permission the read throws SecurityException, and the caller
            // gets null.
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getApplicationMeta(String key) {
        try {
            // A key absent from the manifest's meta-data gives null.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
