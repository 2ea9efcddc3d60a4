/*
 * Reads device and app facts from the Context and the Build constants. Getters that use a system
 * service or a package lookup return a fallback ("", 0 or "NONE") when that source gives nothing.
 * Only the Context is kept, and each call queries afresh.
 */
package com.evberex.yuk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device facts sent with mobile_info.
 */
public class SysInfo {
    private Context context;

    public SysInfo(Context context) {
        this.context = context;
    }

    /**
     * Empty when READ_PHONE_STATE is refused or the device gives none.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can return null, and getDeviceId returns null when no ID is
            // available. Both cases become "".
            String imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public int getAppVersionCode() {
        try {
            // NameNotFoundException is a checked exception, so it must be caught even for the
            // app's own package. Here 0 marks an unknown version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Width x height in pixels, for example "1080x1920".
     */
    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * "WIFI", "MOBILE" and the like, or "NONE" when there is no active network.
     */
    @SuppressLint("MissingPermission")
    public String getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // Only the active network is reported. When several connections are up, the one the system
        // currently uses by default is named.
        return networkInfo == null ? "NONE" : networkInfo.getTypeName();
    }
}
