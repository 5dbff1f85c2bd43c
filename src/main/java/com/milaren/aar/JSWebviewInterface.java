/*
 * Bridges a host Android activity and a web app running in a WebView. JSON messages from the page
 * are parsed and routed to native features such as location, contacts, document scanning, dialing,
 * file saving, sharing, external links and the wallet app, and most results are wrapped as
 * {"detail": ...} and returned by dispatching a window CustomEvent named after the command. The
 * constructors wire callback objects into the controls, which all share one PASystem instance.
 * Incoming messages run on a scheduled executor, feature work on PASystem's request handler
 * thread, outgoing scripts on a second executor and then the main thread, and UI and WebView calls
 * on the main thread. Static fields (current instance, current activity, FCM token, logging flag)
 * let the static notification entry points reach the most recently constructed instance.
 */
package com.milaren.aar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.milaren.aar.Contacts.ContactManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the no-argument constructor leaves every control null. The other constructors all delegate
 * to the (Activity, boolean) constructor, which builds the controls and callbacks.
 */
public class JSWebviewInterface extends Application {
    private static final String LOG_TAG = "JSWebviewInterface";
    public static final String PAM_VERSION = "3.2.12";
    /**
     * Name of the private SharedPreferences file. save2SharedPreferences writes the "fcm_token"
     * entry here and getFcmToken reads it back.
     */
    public static final String PAM_PREFS_NAME = "com.milaren.aar.pam_prefs";

    /**
     * onActivityResult compares the request code with this value to decide whether the result
     * belongs to the contact picker run by cManager.
     */
    private static final int CONTACT_PICKER_RESULT = 1000;
    /**
     * In an incoming message, this key holds the command name. KEY_PERFORM_ACTION_DETAIL holds its
     * arguments and is also the key under which replies carry their payload.
     */
    public static final String KEY_PERFORM_ACTION = "value";
    public static final String KEY_PERFORM_ACTION_DETAIL = "detail";

    /**
     * Replaced on every GetContacts call, so onActivityResult forwards picker results to the most
     * recent ContactManager only.
     */
    ContactManager cManager;
    /**
     * Created once in setupData with the activity that was current at construction time, and
     * reused for every sharing and email request.
     */
    private SocialSharingControl socialSharingInstance;

    /**
     * Activity used for dialogs, preferences, launches and permission checks. LoadConfigurations,
     * StartDeviceSession(Activity, String), PaymentButtonControl and SetTargetWithWebview all
     * replace it.
     */
    private Activity context;
    private PAMConfigurations configurations;
    /**
     * Target of every reply built by sendDataToAngular. Replies are dropped while it is null. It
     * is set by the posted constructor block, the WebView constructor, SetClientWebview,
     * SetTargetWithWebview and each message received from the session view.
     */
    private WebView milarenWebview;

    /**
     * Shared by all controls built in the constructor. Its threadHandlerRQ() is the worker thread
     * where scanning, GPS delays, settings and web-service requests run.
     */
    private PASystem systemInstance;
    private PAMWebServiceControl webserviceController;
    private PlaidWebviewControl plaidWebviewInstance;
    private CameraControl cameraControlInstance;
    private ScannerControl scannerControlInstance;
    private BrowserTabControl browserTabInstance;
    private GPSTracker gpsInstance;
    private PushToWalletControl push2WalletInstance;
    private LivelyWebviewControl livelyWebviewInstance;
    private FileControl fileControlInstance;
    private ActivityLifecycleTracker activityTrackerInstance;

    /**
     * Guards the one-time creation work in setupData, so the tracker and the sharing and file
     * controls are built at most once per instance.
     */
    private boolean isInitialized = false;
    /**
     * True while a GPSTracker request is outstanding. CheckForLocation reads it to answer a
     * repeated request with the last known location instead of starting a second tracker.
     */
    private boolean checkGPS = false;
    /**
     * Once set, no later SendCurrentUserInfoToApp message resends the token for the life of this
     * instance.
     */
    private boolean fcmTokenSaved = false;
    private String userID = "";

    /**
     * Static copy of the latest non-null activity. The static token handler needs it to reach
     * SharedPreferences, because it has no instance.
     */
    private static Activity currentContext;
    /**
     * Set by every constructor, so the static notification methods always send their replies
     * through the most recently constructed instance.
     */
    private static JSWebviewInterface currentInstance;
    /**
     * Static, so whichever constructor or LoadConfigurations call ran last decides logging for
     * every instance and for the static paLog.
     */
    private static boolean loggingEnabled = false;
    /**
     * executorServiceRQ delays incoming messages and executorServiceRS delays outgoing scripts.
     * unInitialize nulls both, and the matching accessor methods rebuild them on next use.
     */
    private ScheduledExecutorService executorServiceRQ;
    private ScheduledExecutorService executorServiceRS;

    /**
     * Host listener for session and web-service events. Each call site checks it for null first,
     * so events are silently dropped until the host sets it.
     */
    public PAMPluginsListener pluginsDelegate;

    /**
     * In-memory token shared by all instances. getFcmToken falls back to the preferences file when
     * this is null or empty.
     */
    private static String fcmToken;

    /**
     * Registers only currentInstance. The context, the controls and systemInstance stay null, so
     * the feature methods need one of the other constructors.
     */
    public JSWebviewInterface() {
        currentInstance = this;
    }

    /**
     * Builds systemInstance first because every control takes it. setupData runs only after
     * context is set, since it reads the activity's window and passes context to the sharing and
     * file controls.
     */
    public JSWebviewInterface(Activity targetContext, boolean enablelog) {
        currentInstance = this;
        context = targetContext;
        loggingEnabled = enablelog;
        // Default configuration. The PAMConfigurations constructor overwrites it right after this
        // constructor returns.
        configurations = new PAMConfigurations();

        systemInstance = new PASystem();
        plaidWebviewInstance = new PlaidWebviewControl(systemInstance);
        cameraControlInstance = new CameraControl(systemInstance);
        cameraControlInstance.cameraInterfaceDelegate = onCamerControlCallback();
        scannerControlInstance = new ScannerControl(systemInstance);
        scannerControlInstance.scannerInterfaceDelegate = onScannerControlCallback();
        push2WalletInstance = new PushToWalletControl();
        push2WalletInstance.callbackContext = onPushToWalletControlCallback();

        livelyWebviewInstance = new LivelyWebviewControl(targetContext, systemInstance);
        // LivelyWebviewControl creates its WebView in a block posted to the main thread, so it is
        // handed on by a block posted after that one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When the object is constructed on the main thread, this block runs only after
                // the whole constructor chain has returned. A WebView already assigned by the
                // WebView-taking constructor is therefore kept rather than overwritten.
                if (milarenWebview == null) {
                    milarenWebview = livelyWebviewInstance.pamWebview;
                }
            }
        });
        // Routes page messages, URL overrides and session end or failure events from the session
        // view back into this object; see onLivelyControlCallback.
        livelyWebviewInstance.livelyInterfaceDelegate = onLivelyControlCallback();

        webserviceController = new PAMWebServiceControl(enablelog, systemInstance);
        webserviceController.delegate = onPAMWebServiceControlCallback();

        // Only the incoming executor is created eagerly. executorServiceRS stays null until
        // sendDataToAngular first asks for it.
        executorServiceRQ = Executors.newSingleThreadScheduledExecutor();

        setupData();
        setCurrentContext(targetContext);
    }

    public JSWebviewInterface(Activity targetContext, PAMConfigurations configObjs) {
        // The delegated constructor runs setupData with default configurations, and only
        // afterwards are they replaced by configObjs. The logging flag from configObjs is applied
        // during delegation.
        this(targetContext, configObjs.loggingEnabled_O);
        this.configurations = configObjs;
    }

    public JSWebviewInterface(Activity parentContext, WebView targetWebview) {
        // Logging follows PASystem.isDebugMode(). The WebView is assigned synchronously after
        // delegation, so the constructor's posted block sees a non-null field and leaves it alone.
        this(parentContext, PASystem.isDebugMode());
        milarenWebview = targetWebview;
    }

    /**
     * A null activity keeps the current context. The logging flag is static, so this changes
     * logging for every instance.
     */
    public void LoadConfigurations(Activity targetContext, PAMConfigurations configObjs) {
        if (targetContext != null) {
            context = targetContext;
        }
        loggingEnabled = configObjs.loggingEnabled_O;
        configurations = configObjs;
    }

    public static String GetNativeAppUrl(String deviceSessionUrl) {
        try {
            if (!TextUtils.isEmpty(deviceSessionUrl)) {
                String[] output = deviceSessionUrl.split("\\?");
                if (output.length > 1) {
                    deviceSessionUrl = output[0] + "?isNativeApp=true&" + output[1];
                } else {
                    deviceSessionUrl = output[0] + "?isNativeApp=true";
                }
            }
        } catch (Exception e) {
            paLog(LOG_TAG, "GetNativeAppUrl Exception: " + e.getMessage());
        }
        return deviceSessionUrl;
    }

    /**
     * Instance wrapper for callers that hold an object rather than the class; the result is
     * identical to GetNativeAppUrl.
     */
    public String GetNativeAppUrlWithBaseURL(String deviceSessionUrl) {
        return GetNativeAppUrl(deviceSessionUrl);
    }

    /**
     * Launches with whatever configurations.nativeConnectLink already holds, for example a link
     * stored by the web-service response callback after LinkExternalClient.
     */
    public void StartDeviceSession() {
        paLog(LOG_TAG, "StartDeviceSession - Called!");
        StartDeviceSession(context);
    }

    /**
     * The keyboard mode is applied to the stored context field while the view launches in
     * targetContext. The two are the same object when this is reached through
     * StartDeviceSession().
     */
    public void StartDeviceSession(Activity targetContext) {
        if (targetContext == null || livelyWebviewInstance == null) {
            paLog(LOG_TAG, "StartDeviceSession Error: Validation Failed");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PASystem.enableKeyboardSoftInputMode(context);
                livelyWebviewInstance.launchWebview(targetContext, configurations);
            }
        });
    }

    /**
     * Stores targetContext as the new context before posting. All launch work then happens on the
     * main thread, where the view must be created.
     */
    public void StartDeviceSession(Activity targetContext, String deviceSessionUrl) {
        paLog(LOG_TAG, "StartDeviceSession url: " + deviceSessionUrl);
        if (TextUtils.isEmpty(deviceSessionUrl) || livelyWebviewInstance == null) {
            paLog(LOG_TAG, "StartDeviceSession Error: Validation Failed");
            return;
        }
        context = targetContext;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PASystem.enableKeyboardSoftInputMode(context);
                String finalUrl = deviceSessionUrl;
                // Automatically append isNativeApp query parameter
                if (!deviceSessionUrl.contains("isNativeApp")) {
                    finalUrl = GetNativeAppUrl(deviceSessionUrl);
                }
                paLog(LOG_TAG, "Final connect link URL: " + finalUrl);
                // Stored in the shared configuration before launching, so a later
                // StartDeviceSession() without a URL reopens the same link.
                configurations.nativeConnectLink = finalUrl;
                livelyWebviewInstance.launchWebview(context, configurations);
            }
        });
    }

    public void StartDeviceSessionWithUrl(String deviceSessionUrl) {
        StartDeviceSession(context, deviceSessionUrl);
    }

    /**
     * Removes the session view on the calling thread, then posts the keyboard-mode reset and the
     * listener notification to the main thread. The listener always receives the same fixed
     * message.
     */
    public void EndDeviceSession() {
        try {
            if (livelyWebviewInstance != null) {
                livelyWebviewInstance.removePAMCustomView();
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PASystem.reset2AppKeyboardSoftInputMode(context);

                    if (pluginsDelegate != null) {
                        pluginsDelegate.onDeviceSessionFinished("pam view control removed");
                    }
                }
            });

        } catch (Exception e) {
            paLog(LOG_TAG, "EndDeviceSession Exception: " + e.getMessage());
        }
    }

    /**
     * The synchronized keyword covers only the posting; the parsing and the request run later on
     * the worker thread. A null parse result reports a ValidationFailed error to the listener
     * under LinkExternalClientUser and sends no request.
     */
    public synchronized void LinkExternalClient(JSONObject userDetails) {
        try {
            systemInstance.threadHandlerRQ().post(new Runnable() {
                @Override
                public void run() {
                    PAMExternalClientUserInfo pamExternalClientUserInfo = PAMExternalClientUserInfo.clientUserInfoFromJson(userDetails);
                    if (pamExternalClientUserInfo == null) {
                        JSONObject errorResponse = PASystem.formatAPIErrorMessage("ValidationFailed", "EmployerID or UniqueUserID not provided");
                        if (pluginsDelegate != null) {
                            pluginsDelegate.onWebServiceFailedWithError(PACommands.LinkExternalClientUser.toString(), errorResponse.toString());
                        }
                        return;
                    }

                    // The user info is stored in the shared configuration because
                    // sendRequestToServer takes the whole configuration object. The server reply
                    // comes back through onPAMWebServiceControlCallback.
                    configurations.clientUserInfo = pamExternalClientUserInfo;
                    webserviceController.sendRequestToServer(PACommands.LinkExternalClientUser, configurations);
                }
            });
        } catch (Exception e) {
            paLog(LOG_TAG, "LinkExternalClient Exception: " + e.getMessage());
        }
    }

    /**
     * Every message is handled 150 ms later on a single-threaded executor, so messages run one at
     * a time in arrival order. executorServiceRQ() rebuilds the executor after unInitialize.
     */
    public void ProcessWebviewMessage(final String data) {
        try {
            executorServiceRQ().schedule(new Runnable() {
                @Override
                public void run() {
                    processCommand(data);
                }
            }, 150, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            paLog(LOG_TAG, "ProcessWebviewMessage Exception: " + e.getMessage());
        }
    }

    /**
     * Dispatches on the "value" string by comparing it with PACommands names. A missing "value"
     * key or a missing detail field throws JSONException, which is only logged, and the page gets
     * no reply.
     */
    private void processCommand(String strdata) {
        try {
            if (TextUtils.isEmpty(strdata) || !PASystem.isValidJson(strdata)) {
                paLog(LOG_TAG, "processCommand - No data received from client!");
                return;
            }

            JSONObject data = new JSONObject(strdata);
            String dataInString = data.getString(KEY_PERFORM_ACTION);
            paLog(LOG_TAG, "processCommand: " + "message received from web app: " + dataInString);

            if (!TextUtils.isEmpty(dataInString) && PACommands.GetGPS.toString().equals(dataInString)) {
                // The coordinates arrive about seven seconds later; see GetGPSCoordinates.
                GetGPSCoordinates();
            } else if (PACommands.GetContacts.toString().equals(dataInString)) {
                GetContacts();
            } else if (PACommands.ScanDocument.toString().equals(dataInString) || PACommands.ScanCard.toString().equals(dataInString) ) {
                paLog(LOG_TAG, "Scan details: " + data);
                // ScanCard always scans the "front" side.
                String scanSide = "front";
                if ( PACommands.ScanDocument.toString().equals(dataInString)) {
                    JSONObject infoObj = (data.has(KEY_PERFORM_ACTION_DETAIL)) ? PASystem.paGetJSONObject(data, KEY_PERFORM_ACTION_DETAIL) : new JSONObject();
                    // For ScanDocument with a non-empty detail object, the side is "back" only if
                    // that object has a "back" key, otherwise "front". When the object is empty,
                    // the detail is read as a plain string instead, so a detail given as text
                    // names the side directly.
                    scanSide = infoObj.length() > 0 ? ((!infoObj.has("back")) ? "front" : "back") : PASystem.getStringFromJSONObject(data,KEY_PERFORM_ACTION_DETAIL);
                }
                startDocumentScan(dataInString,scanSide);
            } else if (PACommands.GetAPPSetting.toString().equals(dataInString)) {
                getAppSettings(data);
            } else if (PACommands.SendCurrentUserInfoToApp.toString().equals(dataInString)) {
                SaveCurrentUserInfo(data);
            } else if (PACommands.GetFCMNotificationData.toString().equals(dataInString)) {
                GetFCMNotificationData();
            } else if(PACommands.SendNativeAppVersion.toString().equals(dataInString)) {
                paLog(LOG_TAG, "SendNativeAppVersion - Called");
                SendNativeAppVersion();
            } else if(PACommands.TelCal.toString().equals(dataInString)) {
                // TelCal requires detail to be an object with a "number" string. If either is
                // missing, a JSONException ends processing with only a log entry.
                JSONObject infoObj = data.getJSONObject(KEY_PERFORM_ACTION_DETAIL);
                String strPhoneNum = infoObj.getString("number");
                paLog(LOG_TAG, "dialCall phoneNumber: " + strPhoneNum);
                PASystem.dialCall(strPhoneNum, context);
            } else if( PACommands.SaveBase64File.toString().equals(dataInString) ) {
                paLog(LOG_TAG, "SaveBase64File - Called");
                // fileControlInstance and socialSharingInstance are created in setupData, which
                // the main constructor always runs.
                fileControlInstance.SaveBase64File(data);
            } else if( PACommands.SocialSharing.toString().equals(dataInString) ) {
                paLog(LOG_TAG, "SocialSharing - Called");
                socialSharingInstance.showShareSheet(data);
            } else if( PACommands.OpenPlaid.toString().equals(dataInString) ) {
                paLog(LOG_TAG, "launchPlaid - Called");
                launchPlaid(data);
            } else if( PACommands.OpenExternalLink.toString().equals(dataInString) ) {
                // The detail here is a URL string. Only mailto, http and https links lead to an
                // action; see openExternal.
                openExternal(PASystem.getStringFromJSONObject(data,KEY_PERFORM_ACTION_DETAIL));
            } else if( PACommands.PushWalletGetStatus.toString().equals(dataInString) ) {
                paLog(LOG_TAG, "pushwalletgetstatus - Called");
                // The wallet status reply is sent later by onPushToWalletControlCallback, not
                // here.
                openWalletApp();
            } else {
                // Unknown commands are only logged, and the page receives no event for them.
                paLog(LOG_TAG, "Action - Not Supported: " + dataInString);
            }
        } catch( JSONException e) {
            paLog(LOG_TAG, "processCommand Exception: " + e.getMessage());
        }
    }

    /**
     * key becomes the event name and value is pasted in as raw script text, so value must be an
     * object literal, normally the {"detail": ...} JSON from formatPluginResultResponse, which
     * makes event.detail the payload. For example, key "GetGPS" with value
     * {"detail":{"latitude":"1.0"}} produces a GetGPS event whose detail is {"latitude":"1.0"}.
     */
    private void sendDataToAngular(final String key, final String value) {
        try {
            executorServiceRS().schedule(new Runnable() {
                @Override
                public void run() {
                    // The 50 ms wait runs on the RS executor, and the script is then posted to the
                    // main thread because WebView methods must be called on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String aStrJavaScript = "var evt = new CustomEvent('" + key + "'," + value + ");" + "window.dispatchEvent(evt)";
                                paLog("sendDataToAngular:", aStrJavaScript);

                                if ( milarenWebview != null ) {
                                    milarenWebview.evaluateJavascript(aStrJavaScript, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            paLog("status received:", s);
                                        }
                                    });
                                } else {
                                    Log.d("sendDataToAngular", "evaluateJavascript - milaren webview not set");
                                }
                            } catch(NullPointerException e) {
                                Log.d("sendDataToAngular", "Exception: " + e.getMessage());
                            }
                        }
                    });
                }
            }, 50, TimeUnit.MILLISECONDS);

        } catch(Exception e) {
            paLog("sendDataToAngular", "Exception: " + e.getMessage());
        }
    }

    /**
     * Runs on the worker thread. onRequestPermissionsResult also calls this again after camera
     * permission is granted, passing the scan type and orientation the scanner stored.
     */
    public void startDocumentScan(final String action, final String scanSide) {
        try {
            paLog(LOG_TAG, "StartDocumentScan - In");
            systemInstance.threadHandlerRQ().post(new Runnable() {
                @Override
                public void run() {
                    scannerControlInstance.startScan(action, scanSide, context);
                }
            });
        } catch(Exception e) {
            paLog(LOG_TAG, "StartDocumentScan - Exception: " + e.getMessage());
        }
    }

    /**
     * The reply contains the device info keys at the top level plus nested AppInfo and DeviceInfo
     * objects, all wrapped under detail and sent as a SendNativeAppVersion event.
     */
    public void SendNativeAppVersion() {
        try {
            paLog(LOG_TAG, " SendNativeAppVersion - In");

            systemInstance.threadHandlerRQ().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject applicationDetailsObj = PADeviceInfo.getAppInfo(context);
                        JSONObject deviceDetailsObj = PADeviceInfo.getDeviceInfo(context);

                        JSONObject resultObj = new JSONObject(deviceDetailsObj.toString());       // create a duplicate to avoid adding AppInfo info in deviceDetailsObj
                        resultObj.put("AppInfo", applicationDetailsObj);
                        resultObj.put("DeviceInfo", deviceDetailsObj);

                        // After the two puts above the object always has at least two keys, so
                        // this check passes whenever no exception was thrown.
                        if( resultObj.length() > 0 ) {
                            String response = formatPluginResultResponse(resultObj);
                            paLog(LOG_TAG, "DeviceInfo Info: " + response);

                            if (!TextUtils.isEmpty(response)) {
                                sendDataToAngular(PACommands.SendNativeAppVersion.toString(), response);
                            }
                        }
                    } catch (Exception e) {
                        paLog(LOG_TAG, "SendNativeAppVersion - Exception: " + e.getMessage());
                    }
                }
            });
        } catch(Exception e) {
            paLog(LOG_TAG, "SendNativeAppVersion - Exception: " + e.getMessage());
        }
    }

    /**
     * Each call schedules its own CheckForLocation seven seconds later on the worker thread.
     * Nothing cancels an earlier call, so two quick requests lead to two checks.
     */
    public void GetGPSCoordinates() {
        try {
            paLog(LOG_TAG, "GetGPSCoordinates: IN");
            systemInstance.threadHandlerRQ().postDelayed(new Runnable() {
                @Override
                public void run() {
                    paLog(LOG_TAG, "Called after Delay: 7 sec");
                    CheckForLocation();
                }
            }, 7000);
        }catch(NullPointerException e) {
            paLog(LOG_TAG, "GetGPSCoordinates - Exception: " + e.getMessage());
        }
    }

    /**
     * Synchronized so the test-and-set of checkGPS cannot interleave between two delayed checks.
     * The first check starts a GPSTracker, and a second check that arrives while it is still
     * running is answered from the tracker's last location.
     */
    private synchronized void CheckForLocation() {
        try {
            if (!checkGPS) {
                paLog(LOG_TAG, "Check for location!");
                checkGPS = true;
                gpsInstance = new GPSTracker(new MyCallbackInterface() {
                    @Override
                    public void success(Object pluginResult) {
                        // Cleared before replying so the next request starts a fresh tracker.
                        checkGPS = false;
                        if( pluginResult != null ) {
                            JSONObject resultObj = (JSONObject) pluginResult;
                            String response = formatPluginResultResponse(resultObj);

                            if( !TextUtils.isEmpty(response)) {
                                sendDataToAngular(PACommands.GetGPS.toString(), response);
                            }
                        }
                    }

                    @Override
                    public void error(Object pluginResult) {
                        // Errors never reach the page. They are only logged, and the two
                        // dialog-shown results are not even logged, since the permission or
                        // settings flow continues through onRequestPermissionsResult.
                        checkGPS = false;
                        try {
                            JSONObject errorObj = (JSONObject) pluginResult;
                            String errorDetails = errorObj.getString("result");
                            if( !TextUtils.isEmpty( errorDetails) ) {
                                if( !errorDetails.equalsIgnoreCase("PERMISSION_DIALOG_SHOWN")  && !errorDetails.equalsIgnoreCase("SETTINGS_DIALOG_SHOWN")) {
                                    paLog("CheckForLocation", "Error: " + errorDetails);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Activity getActivity() {
                        // Prefers the activity that hosts the WebView and falls back to the stored
                        // context when there is no WebView or no host activity can be found.
                        if( milarenWebview == null ) {
                            return context;
                        } else {
                            return (PASystem.getActivityFromWebview(milarenWebview) == null ) ? context : PASystem.getActivityFromWebview(milarenWebview);
                        }
                    }
                });
            } else {
                if( gpsInstance != null ) {
                    paLog(LOG_TAG, "CheckForLocation - Already checking for location!");
                    JSONObject resultObj = gpsInstance.getLastLocation();

                    // The coordinates are compared as strings, so a last location with latitude or
                    // longitude equal to "0.0" is not sent; only the log line below runs.
                    if (!resultObj.getString("latitude").equals("0.0") && !resultObj.getString("longitude").equals("0.0")) {
                        String response = formatPluginResultResponse(resultObj);
                        if (!TextUtils.isEmpty(response)) {
                            sendDataToAngular(PACommands.GetGPS.toString(), response);
                        }
                        paLog(LOG_TAG, "CheckForLocation - GPS Default Location Sent: " + response);
                    }
                }
            }
        } catch(Exception e) {
            paLog(LOG_TAG, "CheckForLocation - Exception: " + e.getMessage());
        }
    }

    /**
     * Reads detail.userID. An empty string is treated as "0", and only a positive id schedules the
     * token save. For example, "42" posts SaveUserGCMToken(42), while "" or "0" does nothing.
     */
    public void SaveCurrentUserInfo(JSONObject data) {
        try {
            JSONObject userInfoObj = data.getJSONObject(KEY_PERFORM_ACTION_DETAIL);
            String userIdString = userInfoObj.getString("userID");
            paLog(LOG_TAG, "SaveCurrentUserInfo - User Id: " + userIdString);

            // check and save user id to apply for FCM token
            userIdString = userIdString.isEmpty() ? "0" : userIdString;
            int userId = Integer.parseInt(userIdString);

            // fcmTokenSaved is checked here and again in SaveUserGCMToken, because several of
            // these posts can be queued before the first one runs.
            if(userId > 0 && !fcmTokenSaved && systemInstance.threadHandlerRQ() != null ){
                systemInstance.threadHandlerRQ().post(new Runnable() {
                    @Override
                    public void run() {
                        SaveUserGCMToken(userId);
                    }
                });
            }
        }catch( JSONException e ) {
            paLog(LOG_TAG, "SaveCurrentUserInfo - Exception: " + e.getMessage());
        }
    }

    /**
     * Runs on the main thread. mailto links go to the email sheet and http or https links go to an
     * in-app browser tab. Any other scheme, or an empty URL, is ignored without a reply.
     */
    private synchronized void openExternal(final String externalUrl) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(externalUrl)) {
                        paLog(LOG_TAG, "OpenExternalLink - url: " + externalUrl);

                        Uri linkUri = Uri.parse(externalUrl);
                        if( linkUri != null ) {
                            if( "mailto".equals(linkUri.getScheme()) ) {
                                socialSharingInstance.sendEmail(externalUrl);
                            } else if( "https".equals(linkUri.getScheme()) || "http".equals(linkUri.getScheme())) {
                                openBrowserTab(externalUrl);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            paLog(LOG_TAG, "openExternal Exception: " + e.getMessage());
        }
    }

    /**
     * Builds a new BrowserTabControl for each call, replacing the previous one. Both success and
     * error are reported to the page under OpenExternalLink, wrapped in detail.
     */
    public void openBrowserTab(String stringURL) {
        browserTabInstance = new BrowserTabControl(new MyCallbackInterface() {
            @Override
            public void success(Object pluginResult) {
                String response = formatPluginResultResponse(pluginResult);
                if( !TextUtils.isEmpty(response) ) {
                    sendDataToAngular(PACommands.OpenExternalLink.toString(), response);
                }
            }

            @Override
            public void error(Object pluginResult) {
                String response = formatPluginResultResponse(pluginResult);
                if( !TextUtils.isEmpty(response) ) {
                    sendDataToAngular(PACommands.OpenExternalLink.toString(), response);
                }
            }

            @Override
            public Activity getActivity() {
                return context;
            }
        });
        browserTabInstance.openExternalLink(context, stringURL);
    }

    /**
     * Launches on the main thread. The result comes back through push2WalletInstance's
     * callbackContext, which the constructor set to onPushToWalletControlCallback.
     */
    private void openWalletApp() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                push2WalletInstance.launchWalletApp(context);
            }
        });
    }

    private MyCallbackInterface onPushToWalletControlCallback () {
        return new MyCallbackInterface() {
            @Override
            public void success(Object pluginResult) {
                String response = formatPluginResultResponse(pluginResult);
                if( !TextUtils.isEmpty(response) ) {
                    paLog(LOG_TAG,"onPushToWalletControlCallback Success - Response sent!");
                    sendDataToAngular(PACommands.PushWalletGetStatus.toString(), response);
                }
            }

            // Wallet errors are only logged; the page gets no event for them.
            @Override
            public void error(Object pluginResult) {
                JSONObject errorObj = (JSONObject) pluginResult;
                String errorDetails = PASystem.getStringFromJSONObject(errorObj, "result");
                paLog(LOG_TAG, "onError: " +errorDetails);
            }

            @Override
            public Activity getActivity() {
                if( milarenWebview == null ) {
                    return context;
                } else {
                    return (PASystem.getActivityFromWebview(milarenWebview) == null ) ? context : PASystem.getActivityFromWebview(milarenWebview);
                }
            }
        };
    }

    /**
     * Opens the view on the main thread with the message's detail object. The delegate is replaced
     * on each call, so only the most recent launch's callbacks are active.
     */
    private void launchPlaid(final JSONObject dataObj ) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject inputDataObj = PASystem.paGetJSONObject(dataObj, "detail");
                plaidWebviewInstance.openInAppExternalLink(context, milarenWebview, inputDataObj);
            }
        });

        plaidWebviewInstance.plaidInterfaceDelegate = new PlaidWebviewControl.PlaidWebviewControlInterface() {

            @Override
            public void didLinkAccount(JSONObject pluginResult) {
                // Each outcome removes the view first and then calls cleanup 500 ms later on the
                // main thread, which gives the removal time to run before the control is torn
                // down.
                plaidWebviewInstance.removePlaidView();

                String accountDetails = formatPluginResultResponse(pluginResult);
                // Strips line separators from the formatted JSON before it is placed into the
                // injected script.
                accountDetails = accountDetails.replaceAll(System.lineSeparator(), "");
                Log.d(LOG_TAG, "didLinkAccount - Account Details: " + accountDetails );

                if( !TextUtils.isEmpty(accountDetails)) {
                    sendDataToAngular(PACommands.OpenPlaid.toString(), accountDetails);
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        plaidWebviewInstance.cleanup();
                    }
                }, 500);
                Log.d(LOG_TAG, "Redirect url - LOADED!" );
            }

            @Override
            public void didFailWithError(JSONObject pluginResult) {
                plaidWebviewInstance.removePlaidView();

                String errorDetails = formatPluginResultResponse(pluginResult);
                Log.d(LOG_TAG, "didLinkAccount - errorDetails Details: " + errorDetails );
                if( !TextUtils.isEmpty(errorDetails)) {
                    sendDataToAngular(PACommands.OpenPlaid.toString(), errorDetails);
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        plaidWebviewInstance.cleanup();
                    }
                }, 500);
            }

            // Cancelling only closes the view; the page receives no OpenPlaid event.
            @Override
            public void didClickCancel() {
                plaidWebviewInstance.removePlaidView();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        plaidWebviewInstance.cleanup();
                    }
                }, 500);
            }
        };
    }

    /**
     * Creates a new ContactManager for each request and searches with the arguments
     * ["search","true"]. onRequestPermissionsResult calls this again after READ_CONTACTS is
     * granted, and onActivityResult forwards picker results to cManager.
     */
    private synchronized void GetContacts() {
        try {
            paLog("GetContacts", "Get user contacts!");

            JSONArray args = new JSONArray("[\"search\",\"true\"]");
            cManager = new ContactManager();
            cManager.execute("search", args, new MyCallbackInterface() {
                @Override
                public void success(Object pluginResult) {
                    String response = formatPluginResultResponse(pluginResult);
                    if( !TextUtils.isEmpty(response)) {
                        sendDataToAngular(PACommands.GetContacts.toString(), response);
                    }
                }

                @Override
                public void error(Object message) {
                    // Failures are only logged, so the page waits without a GetContacts event.
                    paLog("GetContacts", "Error retrieving user contacts list");
                }

                @Override
                public Activity getActivity() {
                    if( milarenWebview == null ) {
                        return context;
                    } else {
                        return (PASystem.getActivityFromWebview(milarenWebview) == null ) ? context : PASystem.getActivityFromWebview(milarenWebview);
                    }
                }
            });
        } catch(Exception e) {
            paLog(LOG_TAG, "GetContacts - Exception: " + e.getMessage());
        }
    }

    /**
     * Runs on the worker thread. When no token is available nothing is sent and fcmTokenSaved
     * stays false, so a later SendCurrentUserInfoToApp message can try again once a token arrives.
     */
    private void SaveUserGCMToken(int finalUserId) {
        paLog(LOG_TAG, "saveUserGCMToken - In");
        String sendResponse = "";
        try{
            String token = getFcmToken();
            if( !TextUtils.isEmpty(token) && !fcmTokenSaved ) {
                // Set before the reply is built, so even if building fails the token is not sent
                // again by this instance.
                fcmTokenSaved = true;
                JSONObject detailObj = new JSONObject();
                detailObj = PASystem.addKeyValueInfo(detailObj, "GCMToken", token);
                detailObj = PASystem.addKeyValueInfo(detailObj, "userID", finalUserId);
                detailObj = PASystem.addKeyValueInfo(detailObj, "deviceType", "1");
                detailObj = PASystem.addKeyValueInfo(detailObj, "appState", "1");
                detailObj = PASystem.addKeyValueInfo(detailObj, "updatedBy", finalUserId);
                // final response
                JSONObject resultObj = new JSONObject();
                resultObj = PASystem.addKeyValueInfo(resultObj, "detail", detailObj);
                sendResponse = resultObj.toString();
                paLog(LOG_TAG, "Sending saveUserGCMToken Response");
                sendDataToAngular(PACommands.SaveGCMToken.toString(), sendResponse);
            }
        } catch(Exception e) {
            paLog(LOG_TAG, "saveUserGCMToken - Exception: " + e.getMessage());
        }

        if( TextUtils.isEmpty(sendResponse) ) {
            paLog(LOG_TAG, "saveUserGCMToken - No response sent to App");
        }
    }

    /**
     * Uses the static token when present, otherwise the "fcm_token" preference, which defaults to
     * null. The result may therefore be null, which callers treat as empty.
     */
    private String getFcmToken() {
        String fcmTokenValue = fcmToken;
        String pamLogs = "FCM Token - Not Set";
        try {
            if( fcmTokenValue == null || fcmTokenValue.isEmpty() ) {
                SharedPreferences shPrefs = context.getApplicationContext().getSharedPreferences(PAM_PREFS_NAME , Context.MODE_PRIVATE);
                fcmTokenValue  = shPrefs.getString("fcm_token", null);
                pamLogs = "SharedPreferences FCM Token: " + fcmTokenValue;
            } else {
                pamLogs = "FCM Token - Not Set :" + fcmTokenValue;
            }

        } catch(Exception e ) {
            paLog(LOG_TAG, "getFcmToken - Exception: " + e.getMessage());
        }
        paLog(LOG_TAG, "getFcmToken - " + pamLogs);
        return fcmTokenValue;
    }

    public boolean handleApplink(Uri uri) {
        try {
            paLog(LOG_TAG, "handleApplink uri: " + uri.toString());

            if( TextUtils.isEmpty( uri.toString())) {
                return false;
            }

            Uri linkUri = Uri.parse(uri.toString());
            if( linkUri == null ) {
                return false;
            }

            String scheme = linkUri.getScheme();
            // A link without a scheme is rebuilt as https.
            if( TextUtils.isEmpty( scheme )) {
                scheme = "https";
            }
            String host = linkUri.getHost();
            if( TextUtils.isEmpty( host )) {
                return false;
            }
            String urlPath = linkUri.getPath();
            urlPath = TextUtils.isEmpty(urlPath) ? "" : urlPath;
            // Drops the leading slash, so "/offers/12" becomes "offers/12" and the builder's own
            // separator does not produce a double slash.
            urlPath = urlPath.replaceFirst("/", "");
            HashMap<String, String> queryParams = PASystem.parseUriQueryParams(linkUri);

            String typeParam = queryParams.containsKey("type") ?  queryParams.get("type") : "";


            if( typeParam.compareToIgnoreCase("dlink") == 0 ) {
                // re-construct deeplink url
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(scheme).encodedAuthority(host).appendEncodedPath(urlPath);
                Uri launchUri = builder.build();

                JSONObject responseObj = new JSONObject();
                responseObj = PASystem.addKeyValueInfo(responseObj, "detail", launchUri.toString());
                String deeplinkUri = responseObj.toString();
                paLog(LOG_TAG, "final deeplink URI to send: " + deeplinkUri);

                if ( ! TextUtils.isEmpty(deeplinkUri) ) {
                    sendDataToAngular(PACommands.DeepLinkCall.toString(), deeplinkUri);
                }
                return true;
            } else {
                paLog(LOG_TAG, "Not valid deeplink, missing token: " + uri );
            }
        }catch( Exception e ) {
            paLog(LOG_TAG, "handleFirebaseDynamicLinks - Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Echoes the message's detail object back to the page as a GetAPPSetting event, wrapped under
     * detail. A missing detail is only logged.
     */
    public void getAppSettings(final JSONObject actionObj) {
        paLog(LOG_TAG, "getAppSettings - Called");
        systemInstance.threadHandlerRQ().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject detailObj = actionObj.getJSONObject(KEY_PERFORM_ACTION_DETAIL);
                    String response = formatPluginResultResponse(detailObj);

                    if (!TextUtils.isEmpty(response)) {
                        sendDataToAngular(PACommands.GetAPPSetting.toString(), response);
                    }
                } catch (JSONException e) {
                    paLog(LOG_TAG, "getAppSettings - Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the application context, so the write does not depend on the activity staying alive. A
     * null activity skips the write without logging, and apply() writes in the background.
     */
    private static void save2SharedPreferences(Activity activity, String itemKey, String itemValue) {
        if( activity != null ) {
            try {
                SharedPreferences shPrefs = activity.getApplicationContext().getSharedPreferences(PAM_PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shPrefs.edit();
                editor.putString(itemKey, itemValue);
                editor.apply();
            } catch (Exception e) {
                paLog(LOG_TAG, "save2SharedPreferences - Exception: " + e.getMessage());
            }
        }
    }

    // region LivelyWebview event callbacks
    private LivelyWebviewControl.LivelyWebviewControlInterface onLivelyControlCallback() {
        // Every ending path (finish, failure, back) removes the session view on the calling thread
        // and then posts the keyboard-mode reset and the listener call to the main thread.
        return new LivelyWebviewControl.LivelyWebviewControlInterface() {
            @Override
            public void didReceiveMessage(WebView webview, String value) {
                // The WebView that sent the message becomes the reply target, so replies follow
                // whichever view is actually talking.
                milarenWebview = webview;
                paLog(LOG_TAG, "LivelyWebviewControlInterface - didReceiveMessage: " + value);
                ProcessWebviewMessage(value);
            }

            @Override
            public void shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                String urlString =  request.getUrl().toString();
                paLog(LOG_TAG, "LivelyWebviewControlInterface - shouldOverrideUrlLoading: " + urlString);
                // Every overridden URL goes through openExternal, which acts only on mailto, http
                // and https.
                openExternal(urlString);
            }

            @Override
            public void didFinishDeviceSession(String message) {
                paLog(LOG_TAG, "LivelyWebviewControlInterface Event Rcvd - didFinishDeviceSession: " + message);
                if (livelyWebviewInstance != null) {
                    livelyWebviewInstance.removePAMCustomView();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PASystem.reset2AppKeyboardSoftInputMode(context);

                        // The message is lower-cased before comparison, so any capitalisation of
                        // the expired-session text marks webserviceController.sessionExpired.
                        if( message.toLowerCase().equals(PAMLinkExternalClientUserService.sessionExpiredMsg) ) {
                            webserviceController.sessionExpired = true;
                        }

                        if (pluginsDelegate != null) {
                            pluginsDelegate.onDeviceSessionFinished(message);
                        }
                    }
                });
            }

            @Override
            public void didFailWithError(String error) {
                paLog(LOG_TAG, "LivelyWebviewControlInterface - didFailWithError: " + error);
                if (livelyWebviewInstance != null) {
                    livelyWebviewInstance.removePAMCustomView();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PASystem.reset2AppKeyboardSoftInputMode(context);

                        if (pluginsDelegate != null) {
                            pluginsDelegate.onDeviceSessionFailedWithError(error);
                        }
                    }
                });
            }

            @Override
            public void didClickCancel() {
                if (livelyWebviewInstance != null) {
                    livelyWebviewInstance.removePAMCustomView();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PASystem.reset2AppKeyboardSoftInputMode(context);
                        if (pluginsDelegate != null) {
                            pluginsDelegate.onDeviceSessionFinished("user pressed back button");
                        }
                    }
                });
            }
        };
    }
    // endregion

    // region PAMConfiguratorInterface event callbacks

    public interface MyCallbackInterface {
        /**
         * Each callback built in this file implements this interface. getActivity tells the
         * control which activity to use for its UI and permission requests.
         */
        void success(Object pluginResult);
        void error(Object error);
        Activity getActivity();
    }

    /**
     * Both results are posted to the main thread before the listener is called, so the host always
     * receives them on the UI thread.
     */
    PAMWebServiceControl.PAMWebServiceControlInterface onPAMWebServiceControlCallback() {
        return new PAMWebServiceControl.PAMWebServiceControlInterface() {
            @Override
            public void onWebServiceResponse(PACommands actionID, String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        paLog(LOG_TAG, "LinkExternalClient server response: " + message);

                        // set the nativeConnectLink received from the server
                        JSONObject resultObj = PASystem.getJsonObjectFromString(message);
                        String connectLinkUrl = PASystem.getStringFromJSONObject(resultObj, "nativeConnectLink");
                        if (!TextUtils.isEmpty(connectLinkUrl)) {
                            // A non-empty nativeConnectLink from the server replaces the stored
                            // link, so the next StartDeviceSession() opens the server-provided
                            // session.
                            configurations.nativeConnectLink = connectLinkUrl;
                        }

                        if (pluginsDelegate != null) {
                            pluginsDelegate.onWebServiceResponse(actionID.toString(), message);
                        }
                    }
                });
            }

            @Override
            public void onWebServiceError(PACommands actionID, String error) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (pluginsDelegate != null) {
                            pluginsDelegate.onWebServiceFailedWithError(actionID.toString(), error);
                        }
                    }
                });
            }
        };
    }
    // endregion

    public ScannerControl.ScannerControlInterface onScannerControlCallback() {
        // Both scan results scale the image to 512 px wide, keeping its aspect ratio, then store
        // it as JPEG quality 100 with Base64 and no line wrapping. The reply is sent with the
        // action name as the event name, so the page hears ScanCard or ScanDocument.
        return new ScannerControl.ScannerControlInterface() {
            @Override
            public void didFinishScanCard(Map<String, String> resultDetails, Bitmap image, String action, String scanSide) {
                try {
                    JSONObject responseObj =  new JSONObject();
                    // Copies the scanner's map so that adding the image and status does not change
                    // the map the scanner handed over.
                    Map<String, String> resultData = new HashMap<>(resultDetails);
                    // The height keeps the aspect ratio: a 2048x1536 image becomes 512x384,
                    // because 1536 * (512.0 / 2048) = 384.
                    Bitmap resizeCroppedImage = Bitmap.createScaledBitmap(image, 512, (int) (image.getHeight() * (512.0 / image.getWidth())), true);
                    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                    resizeCroppedImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);

                    String base64 = Base64.encodeToString(byteArray.toByteArray(), Base64.NO_WRAP);
                    if( base64 != null ) {
                        paLog(LOG_TAG, "didFinishScanCard INSIDE - base64 created successfully!");
                        resultData.put("cardImage", base64);
                    }

                    resultData.put("success", "true");

                    // build reponse
                    JSONObject resultDataObj = new JSONObject(resultData);
                    responseObj = PASystem.addKeyValueInfo(responseObj, "detail", resultDataObj);
                    String response = responseObj.toString();
                    sendDataToAngular(action, response);
                } catch (Exception e) {
                    paLog(LOG_TAG, "didFinishScanCard - Exception: " + e.getMessage());
                }
            }

            @Override
            public void didFinishScanDocument(Map<String, String> resultDetails, Bitmap image, String action, String scanSide) {
                try {
                    JSONObject responseObj =  new JSONObject();

                    // Create a hashmap and add scanned value to map
                    Map<String, String> mobileData = resultDetails.isEmpty() ? new HashMap<String, String>() : new HashMap<>(resultDetails);
                    Bitmap resizeCroppedImage = Bitmap.createScaledBitmap(image, 512, (int) (image.getHeight() * (512.0 / image.getWidth())), true);
                    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                    resizeCroppedImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);

                    String base64 = Base64.encodeToString(byteArray.toByteArray(), Base64.NO_WRAP);
                    if( base64 != null ) {
                        paLog(LOG_TAG, "didFinishScanDocument INSIDE - base64 created successfully!");
                        mobileData.put("documentImage", base64);
                    }

                    // Add success status
                    mobileData.put("success", "true");

                    // build reponse
                    JSONObject jsonResponse = new JSONObject(mobileData);
                    responseObj = PASystem.addKeyValueInfo(responseObj, "detail", jsonResponse);

                    // send data to angular
                    String response = responseObj.toString();
                    sendDataToAngular(action, response);
                } catch (Exception e) {
                    paLog(LOG_TAG, "didFinishScanDocument - Exception: " + e.getMessage());
                }
            }

            // A captured photo is only logged here; no event reaches the page from this path.
            @Override
            public void didFinishCapturingPhoto(Bitmap image, String action, String scanSideType) {
                paLog(LOG_TAG, "didFinishCapturingPhoto - INSIDE");
            }

            // A cancel is still reported as success "true", with an empty cardImage or
            // documentImage, so the page tells a cancel apart by the empty image string.
            @Override
            public void didClickCancel(String action, String scanSide) {
                paLog(LOG_TAG, "didClickCancel - INSIDE");
                try {
                    Map<String, String> mobileData = new HashMap<>();
                    JSONObject responseObj =  new JSONObject();
                    JSONObject resultDataObj;
                    String status;

                    if( PACommands.ScanCard.toString().equals(action) ) {
                        mobileData.put("cardImage", "");
                    } else { // PACommands.ScanDocument.toString()
                        mobileData.put("documentImage", "");
                    }

                    // Add success status
                    mobileData.put("success", "true");

                    // build reponse
                    resultDataObj = new JSONObject(mobileData);
                    responseObj = PASystem.addKeyValueInfo(responseObj, "detail", resultDataObj);

                    // send data to angular
                    status = responseObj.toString();

                    // send data back angular
                    sendDataToAngular(action, status);

                } catch (Exception e) {
                    paLog(LOG_TAG, "didClickCancel - Exception: " + e.getMessage());
                }
            }

            // Scan failures are only logged, and no event is sent.
            @Override
            public void didFailWithError(String action, String scanSide, String error) {
                paLog(LOG_TAG, "didFailWithError: " + action);
            }
        };
    }

    public CameraControl.CameraControlInterface onCamerControlCallback() {
        return new CameraControl.CameraControlInterface() {
            // Unlike the scanner path, the camera image is encoded at full size without scaling.
            // The image key is chosen by action: cardImage for ScanCard and documentImage for
            // everything else.
            @Override
            public void didFinishTakingPhoto(Bitmap image, String action, String scanSide) {
                try {
                    JSONObject responseObj =  new JSONObject();
                    Map<String, String> mobileData = new HashMap<>();
                    String responseString;

                    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);

                    String base64 = Base64.encodeToString(byteArray.toByteArray(), Base64.NO_WRAP);
                    if( base64 != null ) {
                        paLog(LOG_TAG, "didFinishTakingPhoto INSIDE - base64 created successfully!");
                        mobileData.put(PACommands.ScanCard.toString().equals(action) ? "cardImage" : "documentImage", base64);
                        mobileData.put("success", "true");

                        JSONObject resultDataObj = new JSONObject(mobileData);
                        responseObj = PASystem.addKeyValueInfo(responseObj, "detail", resultDataObj);
                        responseString = responseObj.toString();
                        sendDataToAngular(action, responseString);
                    }

                } catch (Exception e) {
                    paLog(LOG_TAG, "didFinishTakingPhoto - Exception: " + e.getMessage());
                }
            }

            @Override
            public void didClickCancel(String action, String scanSide) {
                // Closes the camera view without sending an event to the page.
                cameraControlInstance.removeCameraView();
                paLog(LOG_TAG, "CameraControl - didClickCancel - event received");
            }

            @Override
            public void didFailWithError(String action, String scanSide, String error) {
                paLog(LOG_TAG, "CameraControl - didFailWithError: " + action);
            }
        };
    }

    public SocialSharingControl.SocialSharingControlInterface onSocialSharingCallback() {
        // Sharing outcomes are only logged and never forwarded to the page.
        return new SocialSharingControl.SocialSharingControlInterface() {
            @Override
            public void didFinishWithResult(String strResult) {
                paLog(LOG_TAG, "SocialSharingControlInterface - didFinishWithResult: " + strResult);
            }

            @Override
            public void didFailWithError(String error) {
                paLog(LOG_TAG, "SocialSharingControlInterface - didFailWithError: " + error);
            }
        };
    }

    public FileControl.FileControlInterface onFileControlCallback() {
        return new FileControl.FileControlInterface() {
            // Sends the saved file string as detail under a SaveBase64File event.
            @Override
            public void didFinishSavingFile(String savedFile) {
                paLog("FileControlCallback", "didFinishSavingFile - Success");
                try {
                    JSONObject responseObj = new JSONObject();
                    String response;
                    responseObj = PASystem.addKeyValueInfo(responseObj, "detail", savedFile);
                    response = responseObj.toString();

                    // send response to jsHandle
                    sendDataToAngular(PACommands.SaveBase64File.toString(), response);
                } catch(Exception e) {
                    paLog(LOG_TAG, "didFinishSavingFile - Exception: " + e.getMessage());
                }
            }
            @Override
            public void didFailWithError(String error) {
            }
        };
    }

    /**
     * Records the activity first so that the token write below has a context for
     * SharedPreferences.
     */
    public static void DidReceiveRegistrationTokenFcmNotification(Activity targetContext, String fcmTokenString) {
        paLog("TokenFcmNotification", "DeviceInfo FCM Token: " + fcmTokenString);
        setCurrentContext(targetContext);
        DidReceiveRegistrationTokenFcmNotificationEX(fcmTokenString);
    }

    /**
     * An empty token is ignored. A non-empty token is kept in memory and saved to preferences, and
     * the save is skipped when no activity has been recorded yet. A null token throws inside the
     * try and is only logged.
     */
    public static void DidReceiveRegistrationTokenFcmNotificationEX(String fcmTokenValue) {
        paLog("FCMNotificationEX", "DeviceInfo FCM Token: " + fcmTokenValue);
        try {
            if( !fcmTokenValue.isEmpty() ) {
                fcmToken = fcmTokenValue;
                save2SharedPreferences(currentContext, "fcm_token", fcmTokenValue);
            }
        }catch( Exception e ) {
            paLog(LOG_TAG, "DidReceiveRegistrationTokenFcmNotificationEX - Exception: " + e.getMessage());
        }
    }

    // handle message when app is in foreground
    public static void WillPresentForegroundNotification(final String body) {
        paLog(LOG_TAG, "WillPresentForegroundNotification - In");
        if( !body.isEmpty() ) {
            paLog(LOG_TAG, "WillPresentForegroundNotification - Notification message: " + body);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject messageBodyObj = currentInstance.extractNotificationData(body);
                        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "wasTapped", "true");
                        JSONObject resultObj = new JSONObject();
                        resultObj = PASystem.addKeyValueInfo(resultObj, KEY_PERFORM_ACTION_DETAIL, messageBodyObj);
                        String response = resultObj.toString();
                        currentInstance.sendDataToAngular(PACommands.GetFCMNotificationData.toString(), response);
                    } catch (Exception e) {
                        paLog(LOG_TAG, "WillPresentForegroundNotification - Exception: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Same payload as WillPresentForegroundNotification, except that the parameter is parsed as
     * the same JSON text and extraction happens on the calling thread, with only the sending
     * posted to the main thread.
     */
    public static void DidReceiveNotificationResponse(String title) {
        paLog(LOG_TAG, "DidReceiveNotificationResponse - In");
        if( !title.isEmpty() ) {
            paLog(LOG_TAG, "DidReceiveNotificationResponse - Notification message: " + title);
            try {
                JSONObject messageBodyObj = currentInstance.extractNotificationData(title);
                messageBodyObj.put("wasTapped", "true");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject resultObj = new JSONObject();
                        resultObj = PASystem.addKeyValueInfo(resultObj, KEY_PERFORM_ACTION_DETAIL, messageBodyObj);
                        String response = resultObj.toString();
                        currentInstance.sendDataToAngular(PACommands.GetFCMNotificationData.toString(), response);
                    }
                });

            } catch (JSONException e) {
                paLog(LOG_TAG, "DidReceiveNotificationResponse - Exception: " + e.getMessage());
            }
        }
    }

    /**
     * The host activity must forward its permission results here. Each granted branch re-checks
     * the permission and then re-runs the feature that asked for it, while denials are only
     * logged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 1:
                    // Request 1 is the location request. It counts as granted when either of the
                    // first two results is granted, so [DENIED, GRANTED] still sends coordinates
                    // through the existing gpsInstance.
                    if (grantResults.length > 0) {
                        boolean accept = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if(grantResults.length > 1 && !accept) {
                            accept = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                        }

                        if (accept) {
                            paLog(LOG_TAG, "onRequestPermissionsResult - Location Permission Granted");
                            gpsInstance.sendLocationCoordinates();
                        } else {
                            paLog(LOG_TAG, "onRequestPermissionsResult - Location Permission Denied");
                        }
                    } else {
                        paLog(LOG_TAG, "onRequestPermissionsResult - Permission Dialog Presented");
                    }
                    break;
                // Request code 0 shares the contacts branch with ContactManager's own request
                // code.
                case 0:
                case ContactManager.PERMISSION_READ_CONTACTS_RQ:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            paLog(LOG_TAG, "onRequestPermissionsResult - Contacts Permission Granted");
                            GetContacts();
                        }
                    } else {
                        paLog(LOG_TAG, "onRequestPermissionsResult - Contacts Permission Denied");
                    }
                    break;
                case SocialSharingControl.PERMISSION_SEND_SMS_RQ:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if( ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                            paLog(LOG_TAG, "onRequestPermissionsResult - SMS Permission Granted");
                            socialSharingInstance.shareViaSMS();
                        }
                    } else {
                        paLog(LOG_TAG, "onRequestPermissionsResult - SMS Permission Denied");
                    }
                    break;
                case CameraControl.PERMISSION_SEND_CAMERA_RQ:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            paLog(LOG_TAG, "onRequestPermissionsResult - Camera Permission Granted");
                            startDocumentScan(scannerControlInstance.getDocumentScanType(), scannerControlInstance.getDocumentOrientation());
                        }
                    } else {
                        paLog(LOG_TAG, "onRequestPermissionsResult - Camera Permission Denied");
                    }
                    break;
                case FileControl.PERMISSION_FILE_STORAGE_RQ:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            paLog(LOG_TAG, "onRequestPermissionsResult - File Storage Permission Granted");
                            fileControlInstance.SaveBase64File();
                        }
                    } else {
                        paLog(LOG_TAG, "onRequestPermissionsResult - File Storage  Permission Denied");
                    }
                    break;
                default:
                    break;
            }
        } catch(Exception e) {
            paLog(LOG_TAG, "onRequestPermissionsResult - Exception: " + e.getMessage());
        }
    }

    /**
     * The host activity must forward its activity results here. Contact picker results reach
     * cManager only on RESULT_OK. A separate check closes the session view whenever the result
     * code equals android.R.id.home, whatever the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Load Contacts
            if (requestCode == CONTACT_PICKER_RESULT) {
                if (resultCode == Activity.RESULT_OK) {
                    if (cManager != null) {
                        cManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    paLog(LOG_TAG, "Contacts canceled");
                }
            }

            if (resultCode == android.R.id.home) {
                paLog(LOG_TAG, "onActivityResult - Hardware back button activity event rcvd");
                if (livelyWebviewInstance != null) {
                    livelyWebviewInstance.removePAMCustomView();
                }
            }
        } catch(Exception e) {
            paLog(LOG_TAG, "onActivityResult - Exception: " + e.getMessage());
        }

    }

    /**
     * Tries the redirect-URI check before the deep-link check, so a URI matching both is handled
     * only as a redirect, on the main thread. Returns true only when one of them claims the link.
     */
    public boolean ProcessOnNewIntent( Uri linkUri ) {
        try {
            paLog(LOG_TAG, "ProcessOnNewIntent - In");
            if( linkUri != null ) {
                paLog(LOG_TAG, "ProcessOnNewIntent Called - linkUri: " + linkUri.toString());
                if ( plaidWebviewInstance.isPlaidRedirectUri(linkUri.toString())) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            plaidWebviewInstance.handleRedirectUri(linkUri);
                        }
                    });
                    return true;
                } else if( handleApplink(linkUri) ) {
                    return true;
                }
            } else  {
                paLog(LOG_TAG, "ProcessOnNewIntent - linkUri : Empty");
            }
        } catch(Exception e) {
            paLog(LOG_TAG, "processOnNewIntent - Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * URLs on the PASystem navigation list are opened through openExternal, and true is returned
     * so the caller can stop the WebView from loading them itself.
     */
    public Boolean processWebviewNavigationAction( String strURL ) {
        paLog(LOG_TAG, "processWebviewNavigationAction url: " + strURL);
        if( systemInstance != null) {
            if( systemInstance.inNavigationActionList(strURL) ) {
                openExternal(strURL);
                return true;
            }
        }
        paLog("processNavigationAction", "Out");
        return false;
    }

    private synchronized void onNewIntent( Intent intent ) {
        try{
            plaidWebviewInstance.handleRedirectUri(intent.getData());
        } catch(Exception e) {
            paLog(LOG_TAG, "onNewIntent - Exception: " + e.getMessage());
        }
    }

    /**
     * The tracker calls this when the host activity starts and closes. A start restarts the worker
     * thread and a close shuts down all threads, so the two must stay paired.
     */
    public ActivityLifecycleTracker.ActivityLifecycleTrackerInterface onActivityTrackerCallback() {
        return new ActivityLifecycleTracker.ActivityLifecycleTrackerInterface() {
            @Override
            public void onAppMilarenActivityStarted() {
                Log.d("onAppStarted", "onAppMilarenActivityStarted - Called!");
                updateData();
            }

            @Override
            public void onAppMilarenActivityClosed() {
                Log.d("onAppClosed", "Called!");
                unInitialize();
            }

            @Override
            public Activity getActivity() {
                return context;
            }
        };
    }

    /**
     * Re-creates PASystem's request worker after unInitialize has stopped it, so posts to
     * threadHandlerRQ() work again.
     */
    public void updateData() {
        Log.d(LOG_TAG, "updateData - CALLED");
        systemInstance.initializeWorkerThreadRQ();
    }

    /**
     * Also replaces the stored context with targetContext, which later feature calls then use.
     * Returns null for a null activity or when building the button throws.
     */
    public PAMPaymentButtonControl PaymentButtonControl(Activity targetContext, int cashbackAmount, PAMPaymentButtonControl.PAMButtonType btnType, PAMPaymentButtonControl.PAMButtonStyle btnStyle) {
        try {
            if (targetContext == null) {
                Log.d(LOG_TAG, "PaymentButtonControl Error: Target view not set");
                return null;
            }

            context = targetContext;
            return new PAMPaymentButtonControl(context, cashbackAmount, btnType, btnStyle);
        }catch(Exception e) {
            paLog(LOG_TAG, "PaymentButtonControl Exception: " + e.getMessage());
        }
        return null;
    }

    public PAMPaymentButtonControl PaymentButtonControl(int cashbackAmount, PAMPaymentButtonControl.PAMButtonType btnType, PAMPaymentButtonControl.PAMButtonStyle btnStyle) {
        try {
            if (context == null) {
                Log.d(LOG_TAG, "PaymentButtonControl Error: Targetview not set");
                return null;
            }
            return new PAMPaymentButtonControl(context, cashbackAmount, btnType, btnStyle);
        }catch(Exception e) {
            paLog(LOG_TAG, "PaymentButtonControl Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Synchronized so two threads cannot each build an executor after unInitialize has set the
     * field to null.
     */
    private synchronized ScheduledExecutorService executorServiceRQ() {
        if( executorServiceRQ == null ) {
            executorServiceRQ = Executors.newSingleThreadScheduledExecutor();
        }
        return executorServiceRQ;
    }

    private synchronized ScheduledExecutorService executorServiceRS() {
        if( executorServiceRS == null ) {
            executorServiceRS = Executors.newSingleThreadScheduledExecutor();
        }
        return executorServiceRS;
    }

    /**
     * The guarded part runs once per instance. The soft-input mode is read on the main thread and
     * saved only when it is greater than zero, so reset2AppKeyboardSoftInputMode has a real value
     * of the app's to restore after a session.
     */
    private void setupData() {
        try {
            if (!isInitialized) {
                paLog(LOG_TAG, "setupData - isInitialized - IN");
                isInitialized = true;

                registerActivityTracker();
                if (socialSharingInstance == null) {
                    socialSharingInstance = new SocialSharingControl(context);
                    socialSharingInstance.iDelegate = onSocialSharingCallback();
                }

                if (fileControlInstance == null) {
                    fileControlInstance = new FileControl(context, systemInstance);
                    fileControlInstance.delegate = onFileControlCallback();
                }
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (context.getWindow() != null) {
                        int softInput = context.getWindow().getAttributes().softInputMode;
                        Log.d(LOG_TAG, "Save app softInputMode value: " + softInput );
                        if( softInput > 0 ) {
                            systemInstance.saveAppKeyboardSoftInputMode(softInput);
                        }
                    }
                }
            });
        } catch(Exception e ) {
            paLog(LOG_TAG, "setupData - Exception: " + e.getMessage());
        }
    }

    /**
     * The tracker is created 150 ms later on the worker thread and only if that thread's handler
     * exists, so activityTrackerInstance stays null until the delayed block has run.
     */
    private void registerActivityTracker() {
        try {
            if (activityTrackerInstance == null) {
                if ( systemInstance.threadHandlerRQ() != null ) {
                    systemInstance.threadHandlerRQ().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            paLog(LOG_TAG, "registerActivityTracker - CALLED");
                            activityTrackerInstance = new ActivityLifecycleTracker(JSWebviewInterface.this, onActivityTrackerCallback());
                        }
                    }, 150);
                }
            }
        } catch (Exception e) {
            paLog(LOG_TAG, "registerActivityTracker - Exception: " + e.getMessage());
        }
    }

    /**
     * Depends on the tracker created by registerActivityTracker's delayed block.
     */
    public Activity PluginsActivity() {
        return activityTrackerInstance.getContainerActivity();
    }

    /**
     * Unlike SetTargetWithWebview, this also switches the stored activity to the session keyboard
     * mode.
     */
    public void SetClientWebview(WebView targetWebview) {
        milarenWebview = targetWebview;
        PASystem.enableKeyboardSoftInputMode(context);
    }

    /**
     * Replies at once with {"detail":""}, the empty form of the GetFCMNotificationData event.
     */
    public void GetFCMNotificationData() {
        try {
            paLog(LOG_TAG, "sending RQ - GetFCMNotificationData");
            JSONObject resultObj = new JSONObject();
            resultObj = PASystem.addKeyValueInfo(resultObj, KEY_PERFORM_ACTION_DETAIL, "");
            String response = resultObj.toString();
            sendDataToAngular(PACommands.GetFCMNotificationData.toString(), response);
        } catch (NullPointerException e) {
            paLog(LOG_TAG, "GetFCMNotificationData - Exception: " + e.getMessage());
        }
    }

    /**
     * Fields are added one at a time, so a message missing "body" still returns an object with
     * "title". Unparsable text returns an empty object.
     */
    private JSONObject extractNotificationData(String message) {
        JSONObject notificationData = new JSONObject();
        try {
            JSONObject msgBodyObj = new JSONObject(message);
            notificationData =  PASystem.addKeyValueInfo(notificationData, "title", msgBodyObj.getString("title"));
            notificationData =  PASystem.addKeyValueInfo(notificationData, "body", msgBodyObj.getString("body"));
        } catch (JSONException e) {
            paLog(LOG_TAG, "extractNotificationData - Exception: " + e.getMessage());
        }
        return notificationData;
    }

    /**
     * Wraps any object under "detail". For example, a JSONObject {"lat":1} becomes
     * {"detail":{"lat":1}}. A null result gives "", which callers treat as nothing to send.
     */
    private String formatPluginResultResponse(Object pluginResult) {
        String status = "";
        if( pluginResult != null ) {
            try {
                JSONObject responseObj = new JSONObject();
                responseObj.put("detail", pluginResult);
                status = responseObj.toString();
            } catch (JSONException e) {
                paLog(LOG_TAG, "formatPluginResultResponse - Exception: " + e.getMessage());
            }
        }
        return status;
    }

    /**
     * Splits a phone string into dialing code and number, assuming a 10-digit local part. Strings
     * of 10 characters or fewer keep "+1" and the input unchanged. A null input throws inside the
     * try and returns "+1" with a null number.
     */
    public static Map<String, String>  getDialingCodePhoneNumber(String strPhone) {
        String dialingCode = "+1";
        String phoneNumber = strPhone;
        Map<String, String> responseMap =  new HashMap<>();
        try {
            // Non-breaking spaces are turned into plain spaces first, so pasted numbers split on
            // the same space rules.
            String input  =  strPhone.replaceAll("\u00a0", " ");

            //for removing dialing code
            if( input.length() > 10 ) {
                if ( !input.startsWith("+")) {
                    // A space at index 1 or 2 separates the code, so "44 2071234567" gives "+44"
                    // and "2071234567".
                    if( input.indexOf(" ") > 0 && input.indexOf(" ") <= 2 ) {
                        int index = input.indexOf(" ");
                        dialingCode = "+" + input.substring(0, index).trim();
                        phoneNumber = input.substring(index).trim();
                    } else if( !input.contains(" ")) {
                        // Without spaces, the characters before the last ten are the code. For
                        // "912345678901", length is 2, so the code is "+91" and the number
                        // "2345678901".
                        int length = input.length() - 10;
                        int index = input.charAt(0) == '0' ? 1 : length;
                        // A single leading zero before ten digits, as in "03001234567", sets the
                        // code to "0", which the branch below replaces, and the number becomes
                        // "3001234567".
                        if( input.charAt(0) == '0' && length == 1 ) {
                            dialingCode = String.format("%c", input.charAt(0)); // get single value
                        }

                        try {
                            if (input.contains("(")) {
                                // A parenthesised number is kept whole, and the code stays "+1".
                                phoneNumber = input;
                            } else {
                                phoneNumber = input.substring(index);
                                if(dialingCode.charAt(0) == '0') {
                                    dialingCode = "+92"; // Dialing code for Pakistan
                                } else  {
                                    dialingCode = input.substring(0, length);
                                    dialingCode = "+" + dialingCode.trim();
                                }
                            }
                        } catch(Exception e) {
                            phoneNumber = input;
                            paLog(LOG_TAG, "getDialingCode - Exception: " + e.getMessage());
                        }
                    }
                } else {
                    // With a leading plus, a space at index 1 to 3 ends the code, so "+44
                    // 2071234567" gives "+44". Without such a space, the last ten characters are
                    // the number, so "+442071234567" also gives "+44" and "2071234567".
                    if (input.indexOf(" ") > 0 && input.indexOf(" ") <= 3) {
                        int index = input.indexOf(" ");
                        dialingCode = input.substring(0, index).trim();
                        phoneNumber = input.substring(index).trim();
                    } else {
                        int length = input.length() - 10;
                        dialingCode = input.substring(0, length).trim();
                        phoneNumber = input.substring(length);
                    }
                }
            }
        } catch (Exception e) {
            paLog(LOG_TAG, "getDialingCode - Exception: " + e.getMessage());
        }

        responseMap.put("dialingCode", dialingCode);
        responseMap.put("phoneNumber", phoneNumber);
        return responseMap;
    }

    /**
     * Static and synchronized, so every instance and static method shares one logging switch. Tags
     * longer than 20 characters are cut to their first 20 characters before being passed to Log.d.
     */
    public static synchronized void paLog(String tag, String msg) {
        try {
            if (loggingEnabled) {
                tag = tag.length() > 20 ? tag.substring(0, 20) : tag;
                Log.d(tag, msg);
            }
        } catch (NullPointerException e ) {
            Log.d("paLog", "paLog NullPointerException: " + e.getMessage());
        } catch (Exception e) {
            Log.d("paLog", "paLog Exception: " + e.getMessage());
        }
    }

    /**
     * Stops GPS, shuts down both executors and nulls them so the accessor methods rebuild them on
     * next use, then stops PASystem's threads. updateData must run before worker-thread features
     * are used again.
     */
    public void unInitialize() {
        if( gpsInstance != null ) {
            gpsInstance.stopUsingGPS();
        }

        // shutdown rq & rs threads
        if( executorServiceRQ != null ) {
            executorServiceRQ.shutdownNow();
            executorServiceRQ = null;
        }

        if( executorServiceRS != null ) {
            executorServiceRS.shutdownNow();
            executorServiceRS = null;
        }

        if( systemInstance != null ) {
            systemInstance.unInitialize();
        }

        paLog(LOG_TAG,"unInitialize - CALLED");
    }

    /**
     * Unlike openExternal, this opens any non-empty detail string in a browser tab without
     * checking its scheme.
     */
    public void OpenExternalLink(final JSONObject actionObj) {
        paLog(LOG_TAG, "OpenExternalLink - Called - IN");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = actionObj.getString("detail");
                    if(!TextUtils.isEmpty(url)) {
                        paLog(LOG_TAG, "OpenExternalLink - url: " + url);
                        openBrowserTab(url);
                    }
                } catch (JSONException e) {
                    paLog(LOG_TAG, "OpenExternalLink - Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Keeps only the first two '/'-separated parts. For example, "offers/12/details" becomes
     * "offers/12", and "/offers/12" becomes "/offers" because the first part is empty. Null or
     * empty input is returned unchanged.
     */
    public String getPathFromDeepLink(String path) {
        try {
            paLog(LOG_TAG, "getPathFromDeepLink path: " + path);
            if(TextUtils.isEmpty(path)) {
                return path;
            }

            String[] components = path.split("/");
            // keep only the first 2 components
            if( components.length >= 2 ) {
                path = String.format("%s/%s", components[0], components[1]);
            }
        } catch(Exception e) {
            paLog(LOG_TAG, "getPathFromDeepLink - Exception: " + e.getMessage());
        }
        return path;
    }

    /**
     * Reads the "regula.license" asset into an array sized by available(). Any IOException is
     * logged and returns null.
     */
    public byte[] getLicense(Activity context) {
        byte[] license = null;
        try {
            InputStream raw = context.getAssets().open("regula.license");
            int size = raw.available();
            license = new byte[size];
            raw.read(license);
            raw.close();
        } catch (IOException e) {
            paLog("getLicense","Exception: " + e.getMessage());
        }
        return license;
    }

    /**
     * Same reading pattern for the "db.dat" asset. Any exception returns null without a log entry.
     */
    public byte[] getDatabaseFile(Activity context) {
        byte[] dbBytes = null;
        try {
            InputStream raw = context.getAssets().open("db.dat");
            int size = raw.available();
            dbBytes = new byte[size];
            raw.read(dbBytes);
            raw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbBytes;
    }

    /**
     * Needs a stored activity and a non-empty message. The toast is shown through runOnUiThread,
     * so this can be called from any thread.
     */
    public void showToastMessage(final String message) {
        if( context != null && !TextUtils.isEmpty(message) ) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paLog("showToastMessage", message);
                    Toast toastMessage = Toast.makeText(context, message, Toast.LENGTH_LONG);
                    toastMessage.show();
                }
            });
        }
    }

    // utility function to save log to file
    public void writeToFile(final String data) {
        // Appends to "pamLog.txt" in the app's private file storage through currentContext, using
        // a new single-thread executor for each call. Nothing is written when no activity has been
        // recorded.
        if( currentContext != null ) {
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(currentContext.openFileOutput("pamLog.txt", Context.MODE_APPEND))) {
                        outputStreamWriter.write(data);
                    } catch (IOException e) {
                        Log.d("Exception", "File write failed: " + e.toString());
                    }
                }
            });
            // The thread ends once the write has run.
            exec.shutdown();
        }
    }

    /**
     * Sends a fixed sample notification with status "1" and wasTapped "false" through
     * currentInstance as a GetFCMNotificationData event.
     */
    private void testSendfcmnotification() {
        JSONObject responseObj =  new JSONObject();
        JSONObject resultDataObj;

        JSONObject messageBodyObj = new JSONObject();
        String strDebug = "notification test";
        String title = "Android Message";

        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "title", title);
        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "body", strDebug);
        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "wasTapped", "false");

        responseObj = PASystem.addKeyValueInfo(responseObj, "status", "1");
        responseObj = PASystem.addKeyValueInfo(responseObj, KEY_PERFORM_ACTION_DETAIL, messageBodyObj);

        String response = responseObj.toString();
        currentInstance.sendDataToAngular(PACommands.GetFCMNotificationData.toString(), response);
    }

    /**
     * Builds the token payload without sending it. It uses the key "userId" and deviceType "2",
     * whereas SaveUserGCMToken uses "userID" and "1".
     */
    private String getUserGCMTokenTest() {
        String fcmTokenFromSP = getFcmToken();
        JSONObject detailObj = new JSONObject();
        detailObj = PASystem.addKeyValueInfo(detailObj, "GCMToken", fcmTokenFromSP);
        detailObj = PASystem.addKeyValueInfo(detailObj, "userId", userID);
        detailObj = PASystem.addKeyValueInfo(detailObj, "deviceType", "2");
        detailObj = PASystem.addKeyValueInfo(detailObj, "appState", "1");
        detailObj = PASystem.addKeyValueInfo(detailObj, "updatedBy", userID);
        // final response
        JSONObject resultObj = new JSONObject();
        resultObj = PASystem.addKeyValueInfo(resultObj, KEY_PERFORM_ACTION_DETAIL, detailObj);
        return  resultObj.toString();
    }

    /**
     * Returns a notification object with body, title, message id and sender id all set to empty
     * strings.
     */
    private JSONObject getFCMEmptyNotificationData() {
        JSONObject messageBodyObj = new JSONObject();
        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "body", "");
        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "title", "");
        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "gcm.message_id", "");
        messageBodyObj = PASystem.addKeyValueInfo(messageBodyObj, "google.c.sender.id", "");
        return messageBodyObj;
    }

    public static JSWebviewInterface getJSWebviewInterfaceInstance() {
        return currentInstance;
    }
    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }
    /**
     * Null is ignored, so the last non-null activity stays in use.
     */
    private static void setCurrentContext(Activity context) {
        if(context != null ) {
            currentContext = context;
        }
    }

    public void SetPluginsEventListener(PAMPluginsListener listener) {
        pluginsDelegate = listener;
    }

    /**
     * Replaces both the activity and the reply target without changing the keyboard mode, unlike
     * SetClientWebview.
     */
    public void SetTargetWithWebview(final Activity targetContext, WebView targetWebview) {
        context = targetContext;
        milarenWebview = targetWebview;
    }

    public WebView getMilarenWebview() {
        return milarenWebview;
    }

    public void loadConfigurations(PAMConfigurations configObjs) {
        configurations = configObjs;
    }

    /**
     * Always returns false, so the host activity keeps its own back-button handling.
     */
    public boolean onBackPressedHandled() {
        return false;
    }
}
