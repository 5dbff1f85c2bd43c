/*
 * Opens a payment wallet app on the device for the host and reports the outcome through
 * callbackContext. launchWalletApp checks for the Google Pay package first and falls back to the
 * Samsung Pay package. It uses isAppInstalled for each check, then starts the chosen package's
 * launch intent. callbackContext must be assigned before launchWalletApp runs, because every
 * reported result goes through it.
 */
package com.milaren.aar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

/**
 * @brief  PushToWalletControl to verify wallet app & launch it
 */
public class PushToWalletControl {
    private static final String LOG_TAG = "PushToWalletControl";

    final String googlePayPackageName = "com.google.android.apps.walletnfcrel";
    final String samsungPayPackageName = "com.samsung.android.spayfw";
    public JSWebviewInterface.MyCallbackInterface callbackContext;

    /**
     * A null activity returns before any callback is sent. Exceptions thrown anywhere in the body
     * are caught and only logged, so the host then receives no result.
     */
    void launchWalletApp(Activity activity) {
        try {
            if (activity == null){
                PASystem.paLog(LOG_TAG, "Invalid app context");
                return;
            }

            String walletPackageName = googlePayPackageName;
            // The Samsung package is checked only when the Google package is missing; when both
            // are missing, an error is sent and nothing is launched.
            if ( !isAppInstalled(activity, googlePayPackageName)) {
                walletPackageName = samsungPayPackageName;
                if ( !isAppInstalled(activity, samsungPayPackageName)) {
                    PASystem.paLog(LOG_TAG, "Both Google Pay and Samsung Pay not found");
                    callbackContext.error(PASystem.getErrorMessage("Both Google Pay and Samsung Pay not found"));
                    return ;
                }
            }
            PASystem.paLog(LOG_TAG, "launchWalletApp - Google pay installed");

            PackageManager manager = activity.getPackageManager();
            if (manager != null){
                // getLaunchIntentForPackage returns null when the package has no launchable entry
                // activity, even though the package itself is installed.
                Intent launchIntent = manager.getLaunchIntentForPackage(walletPackageName);
                if (launchIntent == null) {
                    Log.d(LOG_TAG, "Couldn't launch wallet");
                    callbackContext.error(PASystem.getErrorMessage("Couldn't launch wallet"));
                }
                else {
                    activity.startActivity(launchIntent);
                    // The success payload carries two keys: onGetStatus set to the string "true"
                    // and WalletPassStatus set to "walletViaMilarenSDK".
                    JSONObject jsonStatus = PASystem.addKeyValueInfo(new JSONObject(), "onGetStatus", "true");
                    jsonStatus = PASystem.addKeyValueInfo(jsonStatus, "WalletPassStatus", "walletViaMilarenSDK");
                    callbackContext.success(jsonStatus);
                }
            }
        } catch(Exception e) {
            PASystem.paLog(LOG_TAG, "launchWalletApp Exception: " + e.getMessage());
        }
    }

    /**
     * Package presence is probed through getPackageInfo: a NameNotFoundException means the package
     * is not installed, and any other result counts as installed.
     */
    boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            PASystem.paLog(LOG_TAG, "Please install wallet app: "+e.toString());
            installed = false;
        }
        return installed;
    }
}
