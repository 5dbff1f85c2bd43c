package com.milaren.aar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web link outside the app, in the browser, and answers the callback with the link that
 * was opened or with the reason it could not be.
 */
public class BrowserTabControl {

    private static final String LOG_TAG = "BrowserTabControl";

    private final JSWebviewInterface.MyCallbackInterface callbackContext;

    public BrowserTabControl(JSWebviewInterface.MyCallbackInterface callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void openExternalLink(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
            callbackContext.success(url);
        } catch (Exception e) {
            // ActivityNotFoundException when nothing on the device can open the link
            PASystem.paLog(LOG_TAG, "openExternalLink - Exception: " + e.getMessage());
            callbackContext.error(PASystem.getErrorMessage("Could not open the link: " + url));
        }
    }
}
