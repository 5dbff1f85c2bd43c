/*
 * Routes the page's share requests to one of three platform paths. showShareSheet runs on the main
 * looper. When the detail has phoneNumbers, it keeps the detail in smsDetails and either sends the
 * SMS at once, if SEND_SMS is granted, or requests the permission and returns. In the second case
 * shareViaSMS must be called later to send the kept detail. Other details open an ACTION_SEND
 * chooser, and sendEmail hands a mailto: link to ACTION_SENDTO. iDelegate must be set before any
 * call, since every path except the permission request reports through it.
 */
package com.milaren.aar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

/**
 * Shares what the page sends: through the system share sheet, by SMS when the message names phone
 * numbers, or in a mail composer for mailto: links. Results and failures go to iDelegate.
 *
 * The page's detail holds "message", and optionally "subject", "url" and "phoneNumbers" (comma
 * separated).
 */
public class SocialSharingControl {

    private static final String LOG_TAG = "SocialSharingControl";

    /**
     * The SEND_SMS request carries this code so that its result can be told apart from other
     * permission results.
     */
    public static final int PERMISSION_SEND_SMS_RQ = 401;

    public interface SocialSharingControlInterface {
        void didFinishWithResult(String strResult);
        void didFailWithError(String error);
    }

    public SocialSharingControlInterface iDelegate;

    private final Activity parentActivity;
    /**
     * The detail waiting to be sent by SMS. A second SMS share that arrives before the first is
     * sent replaces it, and a send clears it.
     */
    private JSONObject smsDetails;

    public SocialSharingControl(Activity activity) {
        this.parentActivity = activity;
    }

    public void showShareSheet(final JSONObject message) {
        // Posting makes showShareSheet return before sharing starts, so its result reaches
        // iDelegate later.
        new Handler(parentActivity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject detail = PASystem.paGetJSONObject(message, JSWebviewInterface.KEY_PERFORM_ACTION_DETAIL);
                    // The mere presence of phoneNumbers selects SMS, even when the value is empty,
                    // and the share sheet is then skipped.
                    if (detail.has("phoneNumbers")) {
                        // Kept so shareViaSMS can send it once the permission is granted
                        smsDetails = detail;
                        if (ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.SEND_SMS}, PERMISSION_SEND_SMS_RQ);
                            // No result is reported on this path; the delegate hears nothing until
                            // shareViaSMS runs.
                            return;
                        }
                        shareViaSMS();
                        return;
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText(detail));
                    // optString gives an empty string for a missing key, so the subject extra is
                    // added only when a non-empty subject was sent.
                    String subject = detail.optString("subject");
                    if (!TextUtils.isEmpty(subject)) {
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    }
                    // A null title still shows the system chooser. Success is reported once the
                    // chooser starts, not when the user picks a target.
                    parentActivity.startActivity(Intent.createChooser(sendIntent, null));
                    iDelegate.didFinishWithResult("Share sheet shown");
                } catch (Exception e) {
                    PASystem.paLog(LOG_TAG, "showShareSheet - Exception: " + e.getMessage());
                    iDelegate.didFailWithError("Could not share: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the message kept by showShareSheet to each of its phone numbers.
     */
    public void shareViaSMS() {
        try {
            // Covers a call with nothing kept, such as a second call after the message was already
            // sent and cleared.
            if (smsDetails == null) {
                iDelegate.didFailWithError("No SMS message to send");
                return;
            }
            String text = getShareText(smsDetails);
            SmsManager smsManager = SmsManager.getDefault();
            // Numbers are split on commas and trimmed, and blank ones are skipped, so "555, ,777"
            // sends the same text to 555 and to 777.
            for (String number : smsDetails.optString("phoneNumbers").split(",")) {
                if (!TextUtils.isEmpty(number.trim())) {
                    smsManager.sendTextMessage(number.trim(), null, text, null, null);
                }
            }
            // Cleared only after every send returns. If one send throws, the detail stays and the
            // error is reported instead.
            smsDetails = null;
            iDelegate.didFinishWithResult("SMS sent");
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "shareViaSMS - Exception: " + e.getMessage());
            iDelegate.didFailWithError("Could not send SMS: " + e.getMessage());
        }
    }

    public void sendEmail(String mailtoUrl) {
        try {
            parentActivity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(mailtoUrl)));
            // Success is reported with the mailto link as the result once the composer activity
            // starts.
            iDelegate.didFinishWithResult(mailtoUrl);
        } catch (Exception e) {
            // ActivityNotFoundException when no mail app is installed
            PASystem.paLog(LOG_TAG, "sendEmail - Exception: " + e.getMessage());
            iDelegate.didFailWithError("Could not open mail composer: " + e.getMessage());
        }
    }

    /**
     * The url follows the message after one space, or stands alone when the message is empty.
     * Message "Hi" with url "u" gives "Hi u", and a missing url leaves the message unchanged.
     */
    private static String getShareText(JSONObject detail) {
        String text = detail.optString("message");
        String url = detail.optString("url");
        if (!TextUtils.isEmpty(url)) {
            text = TextUtils.isEmpty(text) ? url : text + " " + url;
        }
        return text;
    }
}
