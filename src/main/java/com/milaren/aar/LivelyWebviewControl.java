/*
 * Shows a full-screen WebView with an optional toolbar over a host activity, loads the connect
 * link from PAMConfigurations, and passes page messages and navigation to a
 * LivelyWebviewControlInterface delegate on the main thread. The constructor posts
 * initializeWebview to the main looper, which builds the views, the JavaScript bridge and the
 * WebViewClient. launchWebview rebuilds these for a different activity, attaches them, loads the
 * link and registers a system back hook. PAMWebAppJSBridge.postMessage splits page messages into
 * end-of-session signals and ordinary ones, back presses end the session, and removePAMCustomView
 * blanks the page and detaches the views, with webviewLaunched recording which state applies.
 */
package com.milaren.aar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class LivelyWebviewControl {

    private static final String LOG_TAG = "LivelyWebviewControl";
    private Activity parentActivity;
    private PASystem parentSystemInstance;
    private RelativeLayout customView;
    private Toolbar customToolbar;
    private RelativeLayout progressbarView;
    /**
     * True from launchWebview until removePAMCustomView runs; handleBackButtonPressed ignores back
     * presses while it is false and does not clear it itself.
     */
    private boolean webviewLaunched = false;
    public WebView pamWebview;
    private WebView parentWebview;
    /**
     * Must be assigned before a launch: launch errors, intercepted links, page messages and back
     * presses all call it without a null check.
     */
    public LivelyWebviewControlInterface livelyInterfaceDelegate;

    /**
     * Given to the toolbar so the WebView's BELOW rule can refer to it; both are children of the
     * same RelativeLayout.
     */
    private int TOOL_BAR_ID = 111;
    private OnBackPressedCallback onBackPressedCallback;
    /**
     * Holds the exact callback registered on API 33 and later, since unregistering needs the same
     * object.
     */
    private OnBackInvokedCallback backButtonCallback;

    /**
     * Each call this class makes on the delegate is posted to the main looper or already runs on
     * it.
     */
    public interface LivelyWebviewControlInterface {

        public abstract void didFailWithError(String errorMessage);
        public abstract void didFinishDeviceSession(String messageData);
        public abstract void didClickCancel();
        public abstract void didReceiveMessage(WebView webView, String message);
        public abstract void shouldOverrideUrlLoading(WebView webView, WebResourceRequest request);
    }

    /**
     * The fields stay null until the posted block runs, so the views exist only after the main
     * thread processes it, even when the constructor itself runs on the main thread.
     */
    public LivelyWebviewControl(Activity parentActivity, PASystem parentSystemInstance) {
        // Use a Handler with the main Looper to run the code on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, LOG_TAG +  " - Constructor called!");
                LivelyWebviewControl.this.parentActivity = parentActivity;
                LivelyWebviewControl.this.parentSystemInstance = parentSystemInstance;

                LivelyWebviewControl.this.initializeWebview(LivelyWebviewControl.this.parentActivity);
            }
        });

    }

    /**
     * Builds customView containing parentLayout, which holds the toolbar and the WebView placed
     * below it, but attaches nothing to the activity; launchWebview does that. A failure is only
     * logged and leaves the fields not yet built null.
     */
    private void initializeWebview(Activity parentActivity) {
        try {
            // Create the root custom view
            this.parentActivity = parentActivity;
            customView = new RelativeLayout(parentActivity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            customView.setLayoutParams(params);


            // Create the layout holding the toolbar and the webview
            RelativeLayout parentLayout = new RelativeLayout(customView.getContext());

            // Create User Toolbar
            customToolbar = createCustomToolbar(parentActivity);
            parentLayout.addView(customToolbar);

            // Create a WebView here, also add the webview to the parent layout
            pamWebview = new WebView(parentActivity);
            RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            webviewParams.addRule(RelativeLayout.BELOW, customToolbar.getId());
            pamWebview.setLayoutParams(webviewParams);
            parentLayout.addView(pamWebview);
            // Add relative layout to the custom layer
            customView.addView(parentLayout);

            // Set necessary webview settings
            WebSettings webSettings = pamWebview.getSettings();
            // JavaScript and DOM storage serve the page and the bridge registered below; the other
            // settings cover file access, wide viewport, script-opened windows and zoom.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(true);

            // set javascript interface
            pamWebview.addJavascriptInterface(new PAMWebAppJSBridge(this), "cordova_iab");

            // Set the WebView to handle links and JavaScript interface
            pamWebview.setWebViewClient(new WebViewClient() {
                // After each page load, defines window.webkit.messageHandlers with the bridge
                // under its registered name, so a page calling
                // window.webkit.messageHandlers.<name>.postMessage reaches
                // PAMWebAppJSBridge.postMessage; cookies are then flushed to persistent storage.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Execute JavaScript to change the value of window.webkit
                    LivelyWebviewControl.this.pamWebview.evaluateJavascript("window.webkit={messageHandlers:{cordova_iab:cordova_iab}}", null);

                    // Flush cookies to persistent storage
                    CookieManager.getInstance().flush();

                    // Reclaim focus for the webview
                    view.clearFocus();
                    // Clearing and then requesting focus moves input focus back onto the newly
                    // loaded page.
                    view.requestFocus();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // A URL accepted by inNavigationActionList is handed to the delegate, and
                // returning true stops the WebView from loading it; without a PASystem instance,
                // or for any other URL, the default result lets the WebView load it.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Get the URL that was clicked
                    String url =  request.getUrl().toString();
                    Log.d(LOG_TAG, "shouldOverrideUrlLoading Called" + " - url:" +  url);

                    if(LivelyWebviewControl.this.parentSystemInstance != null) {
                        if(LivelyWebviewControl.this.parentSystemInstance.inNavigationActionList(url)) {
                            Log.d(LOG_TAG, "open the navigation url in the custom webview - Called");
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // The request is passed on asynchronously, so the return value does
                            // not depend on what the delegate does.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LivelyWebviewControl.this.livelyInterfaceDelegate.shouldOverrideUrlLoading(view, request);
                                }
                            });
                            return true;
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "initializeWebview - Exception: " + e.getMessage());
        }
    }

    /**
     * Runs on the caller's thread. A missing activity or an empty link posts an error to the
     * delegate and shows nothing, and a null pamConfigs or link throws and is only logged.
     */
    public void launchWebview(Activity parentActivity, PAMConfigurations pamConfigs) {
        try {
            if(parentActivity == null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        livelyInterfaceDelegate.didFailWithError("Target view not set");
                    }
                });
                return;
            }

            if(pamConfigs.nativeConnectLink.isEmpty()) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        livelyInterfaceDelegate.didFailWithError("ConnectLink url not set: load PAM configuations");
                    }
                });
                return;
            }

            // Views built for another activity instance, even one of the same class such as a
            // recreated one, are released and built again for the target activity.
            if(parentActivity != this.parentActivity) {
                Log.d(LOG_TAG, "Webview not launched on Main activity" + ", Current Activity Set: " + parentActivity.getClass().getSimpleName());

                // Runs before this.parentActivity is reassigned below, so the back callback is
                // unregistered from the old activity's dispatcher and the old views are detached
                // and the old WebView destroyed.
                unRegisterHardwareBackButtonCallback();
                if (customView != null && customView.getParent() != null) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                if (pamWebview != null) {
                    pamWebview.destroy();
                }

                // Reset the previous variable values since assigning new activity
                customView = null;
                pamWebview = null;

                // Reset Webview reference to point to current target activity
                initializeWebview(parentActivity);
            }
            this.parentActivity = parentActivity;

            Log.d(LOG_TAG, "Connect link url Rcvd: " + pamConfigs.nativeConnectLink);

            // The rebuild above is synchronous, so pamWebview is null here only if
            // initializeWebview failed, in which case nothing is attached or loaded.
            if (pamWebview != null) {
                webviewLaunched = true;

                // Check if the nav bar should be shown
                updateWebviewNavBar(parentActivity, pamConfigs);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                // Adding a view that still has a parent throws; removePAMCustomView detaches
                // customView, so a later launch on the same activity can add it again.
                this.parentActivity.addContentView(customView,params);

                pamWebview.loadUrl(pamConfigs.nativeConnectLink);

                // System back ends the session only while it is shown.
                registerHardwareBackButtonCallback(this.parentActivity);
            }
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "launchWebview - Exception: " + e.getMessage());
        }
    }

    /**
     * Does nothing unless navBarShown_O is true; the toolbar then stays GONE, as created. The
     * posted block is outside this try, and the toolbar must contain a child with id
     * TOOL_BAR_TITLE_ID, or the title updates throw on the main thread.
     */
    void updateWebviewNavBar ( Activity context, PAMConfigurations configs){
        try {
            if(configs.navBarShown_O == true) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Get title view to manipulate
                        TextView titleTextView = customToolbar.findViewById(PASystem.TOOL_BAR_TITLE_ID);
                        // Set visible
                        customToolbar.setVisibility(View.VISIBLE);

                        // A null or empty title keeps the title view's current text.
                        if(!TextUtils.isEmpty(configs.navBarTitle_O)) {
                            // Update Title
                            titleTextView.setText(configs.navBarTitle_O);
                        }

                        // Change look and feel of navigation bar
                        if(configs.navBarDarkTheme_O == true) {
                            // The dark theme replaces the arrow with a white-tinted copy and falls
                            // back to a second appcompat drawable; if both are null, the
                            // navigation icon is cleared.
                            Drawable backArrowDrawable = context.getDrawable(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
                            if (backArrowDrawable == null) {
                                // If backArrowDrawable is still null, try using abc_vector_test
                                backArrowDrawable = context.getDrawable(androidx.appcompat.R.drawable.abc_vector_test);
                            }
                            if (backArrowDrawable != null) {
                                // Set the color of the drawable to white
                                int color = Color.WHITE;
                                backArrowDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            }
                            customToolbar.setNavigationIcon(backArrowDrawable);

                            // Change title text color
                            titleTextView.setTextColor(Color.WHITE);
                            titleTextView.setBackgroundColor(Color.BLACK);

                            // Change the toolbar color
                            customToolbar.setBackgroundColor(Color.BLACK);
                        }

                    }
                });
            }
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "updateNavBarForWebview - Exception: " + e.getMessage());
        }
    }

    /**
     * Example: {"value":"endDeviceSession"} or {"value":"ENDDEVICESESSION"} gives true and
     * {"value":"other"} gives false; a message without "value", or one that is not valid JSON,
     * throws inside the try and also gives false.
     */
    private boolean endPluginsDeviceSession(String webMessage)  {
        boolean result = false;
        try {
            // Say the message in rcvd format is like this: {"value":"endDeviceSession", "detail": {"messageData":""}}
            if ((!TextUtils.isEmpty(webMessage))) {
                JSONObject parent = new JSONObject(webMessage);
                String valueStr = parent.getString("value");

                Log.d(LOG_TAG, "action requested by web app: " + valueStr);

                if(!TextUtils.isEmpty(valueStr) && valueStr.equalsIgnoreCase("enddevicesession")) {
                    Log.d(LOG_TAG, "Ending plugins device session value set - TRUE");
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "endPluginsDeviceSession - Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Example: {"value":"endDeviceSession","detail":{"messageData":"done"}} gives "done". No
     * "detail", an empty one, or one without "messageData" (where getString throws) all give the
     * empty string, so the result is never null.
     */
    private String deviceEndSessionDetails(String webMessage)  {
        String messageData = "";
        try {
            // Say the message in rcvd format is like this: {"value":"endDeviceSession", "detail": {"messageData":""}}
            if (!TextUtils.isEmpty(webMessage)) {
                JSONObject parent = new JSONObject(webMessage);

                JSONObject valuesObj = (parent.has("detail")) ? parent.getJSONObject("detail") : new JSONObject();

                if(valuesObj.length() > 0) {
                    messageData = valuesObj.getString("messageData");
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "deviceEndSessionDetails - Exception: " + e.getMessage());
        }
        return messageData;
    }

    /**
     * Posted to the main looper, so it can be called from any thread and takes effect later. It
     * does nothing unless a launch is active, and the WebView is blanked but not destroyed, so the
     * same views are attached again on the next launch for this activity.
     */
    public void removePAMCustomView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if( customView != null && webviewLaunched == true) {
                        // Clear webview before removing custom view
                        clearwebview();

                        webviewLaunched = false;
                        unRegisterHardwareBackButtonCallback();
                        ViewGroup parent = (ViewGroup) customView.getParent();
                        if (parent != null) {
                            parent.removeView(customView);
                            Log.d(LOG_TAG, "remove PAMWebview - Complete");
                        }
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "removePAMWebview - Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Loading about:blank stops the current page and its scripts and keeps the WebView for reuse.
     */
    private void clearwebview() {
        if( pamWebview != null) {
            Log.d(LOG_TAG, "clearwebview url - Success");
            pamWebview.loadUrl("about:blank");
        }
    }

    /**
     * Ignored unless a launch is active. It unregisters the back hook and reports the message as
     * the end of the session, but neither detaches the views nor clears webviewLaunched;
     * removePAMCustomView does both.
     */
    private void handleBackButtonPressed(final String message) {
        if( webviewLaunched == true) {
            Log.d(LOG_TAG, "handleBackButtonPressed - YES");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Remove callback handlers
                    unRegisterHardwareBackButtonCallback();

                    livelyInterfaceDelegate.didFinishDeviceSession(message);
                }
            });
        } else {
            Log.d(LOG_TAG, "handleBackButtonPressed - NO, pam webview not launched");
        }
    }

    /**
     * Only API 33 and later get a system back hook here; on older devices only the toolbar arrow
     * ends the session. Each launch registers it and the session's end unregisters it, so the
     * host's own back handling works outside a session.
     */
    void registerHardwareBackButtonCallback(Activity context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(LOG_TAG, "registerHardwareBackButtonCallback - YES");
            // Kept in backButtonCallback so unRegisterHardwareBackButtonCallback can remove this
            // exact instance.
            backButtonCallback = new OnBackInvokedCallback(){
                public void onBackInvoked(){
                    // GO Back
                    Log.d(LOG_TAG, "onBackInvoked" + " - YES");
                    handleBackButtonPressed("Hardware back button clicked");
                }
            };
            context.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, backButtonCallback
            );
        }
    }

    /**
     * Uses the activity currently held in parentActivity, so it must run before that field changes
     * to a new activity, as launchWebview ensures; below API 33 it does nothing.
     */
    void unRegisterHardwareBackButtonCallback(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parentActivity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backButtonCallback);
        }
    }

    /**
     * Registered with the WebView in initializeWebview; the WebView calls postMessage from page
     * scripts on a background thread, not the main thread.
     */
    public class PAMWebAppJSBridge {
        LivelyWebviewControl parent;
        Handler mainHandler;

        PAMWebAppJSBridge(LivelyWebviewControl parent) {
            this.parent = parent;
            // Messages are handled on the main thread, where the WebView and its fields live.
            mainHandler = new Handler(Looper.getMainLooper());
        }

        @JavascriptInterface
        public void postMessage(final String actionData) {
            try {
                // Handling moves to the main thread after a 150 ms delay, so the message is
                // checked against pamWebview as it is at that moment, not when the page sent it.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "POST Message: "  + actionData);

                        if( pamWebview != null && !TextUtils.isEmpty(actionData)) {
                            // An end-of-session message goes to didFinishDeviceSession with its
                            // detail text, and any other message, including text that is not valid
                            // JSON, goes to didReceiveMessage unchanged.
                            if(endPluginsDeviceSession(actionData) == false ) {
                                Log.d(LOG_TAG, "PROCESS WEBMESSAGE - SDK");
                                // Pass action data to the delegate instance
                                livelyInterfaceDelegate.didReceiveMessage(pamWebview, actionData);
                            } else {
                                String endSessionRemark = deviceEndSessionDetails(actionData);
                                // Fall back to an empty remark
                                if(endSessionRemark.length() <= 0) {
                                    endSessionRemark = "";
                                }

                                // Pass action data to the delegate instance
                                livelyInterfaceDelegate.didFinishDeviceSession(endSessionRemark);
                            }
                        } else {
                            Log.d(LOG_TAG, "PAM Webview not in foreground - Ignore action message");
                        }
                    }
                }, 150);
            } catch (Exception e) {
                Log.d("postMessage", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * The id is set before the try so the WebView's BELOW rule can use it even if styling fails.
     * The toolbar holds a left spacer sized by getToolbarPadding2CenterTextView, which pushes the
     * title toward the middle, then the title view and a black-tinted back arrow whose click ends
     * the session.
     */
    private Toolbar createCustomToolbar(Activity parentActivity){
        Toolbar view = new Toolbar(parentActivity);
        view.setId(TOOL_BAR_ID);

        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PASystem.getActionBarHeight(parentActivity));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            view.setBackgroundColor(Color.WHITE);

            // Add a TextView to the left of the Toolbar - for padding
            TextView leftTextView = new TextView(parentActivity);

            int paddingResult = getToolbarPadding2CenterTextView(parentActivity);
            Toolbar.LayoutParams leftParams = new Toolbar.LayoutParams(paddingResult, Toolbar.LayoutParams.MATCH_PARENT);
            leftTextView.setLayoutParams(leftParams);
            // Add a TextView to the left of the Toolbar - for padding
            view.addView(leftTextView);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Center the child TextView in the parent layout
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            TextView titleView = PASystem.createToolbarWithTitleView(parentActivity, "");
            titleView.setLayoutParams(titleParams);
            view.addView(titleView);

            Drawable backArrowDrawable = parentActivity.getDrawable(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            if (backArrowDrawable != null) {
                // Set the color of the drawable to black
                int color = Color.BLACK;
                backArrowDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                view.setNavigationIcon(backArrowDrawable);
            } else {
                view.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            }

            // Set the navigation click listener
            view.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View attachedView){
                    // Handle navigation icon click
                    handleBackButtonPressed("Toolbar back button clicked");
                }
            });
            // Layout params and the GONE state are applied last, so updateWebviewNavBar is what
            // makes the toolbar visible; if a step above throws, the toolbar is returned without
            // these and stays visible by default.
            view.setLayoutParams(params);
            view.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.d(LOG_TAG, "createCustomToolbar - Exception: " + e.getMessage());
        }
        return view;
    }

    /**
     * Example: a display 1080 pixels wide gives (1080 − 45) / 4 = 258.75, truncated to 258, plus
     * 16 = 274 pixels; if reading the metrics fails, the width stays 500.
     */
    private int getToolbarPadding2CenterTextView(Activity parentActivity) {
        int paddingValue = 500;
        try{
            DisplayMetrics displayMetrics = new DisplayMetrics();
            parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            float toolbarWidth = (float)displayMetrics.widthPixels - 45;

            float staticPadding = toolbarWidth/4;
            paddingValue = (int)staticPadding + 16;
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "getToolbarPadding2CenterTextView - Exception: " + e.getMessage());
        }
        return paddingValue;
    }
}
