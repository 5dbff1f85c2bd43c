package com.milaren.aar;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONObject;

/**
 * Reads the host app's and the device's details from the platform, for SendNativeAppVersion.
 */
public class PADeviceInfo {

    private static final String LOG_TAG = "PADeviceInfo";

    /**
     * The host app's name, package, version name and code, and this SDK's version. Values that
     * cannot be read are left out.
     */
    static JSONObject getAppInfo(Activity activity) {
        JSONObject appInfo = new JSONObject();
        try {
            appInfo = PASystem.addKeyValueInfo(appInfo, "sdkVersion", JSWebviewInterface.PAM_VERSION);
            PackageManager manager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            appInfo = PASystem.addKeyValueInfo(appInfo, "packageName", packageName);

            ApplicationInfo applicationInfo = activity.getApplicationInfo();
            appInfo = PASystem.addKeyValueInfo(appInfo, "appName", String.valueOf(manager.getApplicationLabel(applicationInfo)));

            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            appInfo = PASystem.addKeyValueInfo(appInfo, "versionName", packageInfo.versionName);
            appInfo = PASystem.addKeyValueInfo(appInfo, "versionCode", String.valueOf(packageInfo.getLongVersionCode()));
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "getAppInfo - Exception: " + e.getMessage());
        }
        return appInfo;
    }

    /**
     * The device's manufacturer, model, OS version and API level.
     */
    static JSONObject getDeviceInfo(Activity activity) {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo = PASystem.addKeyValueInfo(deviceInfo, "manufacturer", Build.MANUFACTURER);
        deviceInfo = PASystem.addKeyValueInfo(deviceInfo, "model", Build.MODEL);
        deviceInfo = PASystem.addKeyValueInfo(deviceInfo, "osVersion", Build.VERSION.RELEASE);
        deviceInfo = PASystem.addKeyValueInfo(deviceInfo, "apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        return deviceInfo;
    }
}
