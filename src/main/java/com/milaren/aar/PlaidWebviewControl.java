/*
 * Shows an in-app web page for a bank-account linking flow on top of an Activity, then turns the
 * page's custom-scheme navigations into callbacks on a delegate. A caller opens the flow with link
 * parameters or a plain URL. The code stores the token, redirect URI and base URL in fields,
 * builds the link URL, and uses addContentView to lay out an overlay of a close-button toolbar, a
 * WebView and a progress spinner. The WebView client routes each intercepted navigation:
 * redirect-list URLs reload the link page with the redirect attached, plaidlink URLs become
 * connected, exit or event outcomes, and other web links are handed to an ACTION_VIEW intent. The
 * isProcessing flag, shared by the redirect reload and the plaidlink handling, keeps a second
 * redirect from being processed while one is pending; teardown is split between removePlaidView,
 * which hides the overlay on the main thread, and cleanup, which destroys the WebView.
 */
package com.milaren.aar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaidWebviewControl {

    private static final String LOG_TAG = "PlaidWebviewControl";

    /**
     * Used as the link page base when the parameters carry no plaidURL or an empty one.
     */
    private static final String PLAID_DEFAULT_LINK_BASE_URL = "https://cdn.plaid.com/link/v2/stable/link.html";
    /**
     * Query key that must appear, case-insensitively, in a URL for isPlaidRedirectUri to accept it
     * as the final redirect.
     */
    private static final String PLAID_OAUTH_TOKEN = "oauth_state_id";

    /**
     * customView is the full-screen overlay root added to the activity; progressbarView is the
     * spinner layer, built once and reused until removePlaidView clears it.
     */
    private RelativeLayout customView, progressbarView;
    private Activity parentActivity;
    /**
     * customWebview is the WebView inside the overlay; it stays set after removePlaidView and is
     * destroyed and cleared only by cleanup.
     */
    private WebView parentWebview, customWebview;
    // A custom Toolbar that holds the close button
    private Toolbar customToolbar;
    /**
     * View id given to the toolbar so the WebView's BELOW layout rule can refer to it.
     */
    private int TOOL_BAR_ID = 111;

    /**
     * When null, the close button and the connected and exit outcomes just remove the overlay;
     * when set, those outcomes go to the delegate and nothing here removes the view, so the
     * delegate has to.
     */
    public PlaidWebviewControlInterface plaidInterfaceDelegate;
    private String linkToken = "";
    /**
     * Set when a redirect reload is issued and cleared by any plaidlink callback, by a redirect
     * that does not match, or by cleanup; while it is set, handleRedirectUri ignores further
     * redirects and returns false.
     */
    private boolean isProcessing = false;
    /**
     * Substring a URL must contain to count as the final redirect; set from the link parameters.
     */
    private String plaidRedirectUri = "";
    /**
     * Base of the link page URL, chosen in openInAppExternalLink; generateLink and the reload
     * after a redirect both start from it.
     */
    String plaidBaseUrl = "";
    private PASystem parentSystemInstance;

    private OnBackPressedCallback onBackPressedCallback;
    /**
     * Held so the same instance can be unregistered later; only set on API 33 and above.
     */
    private OnBackInvokedCallback backButtonCallback;

    // Defining an Interface for the delegate above
    public interface PlaidWebviewControlInterface {
        /**
         * Called when the close button is pressed or the flow exits without an error code.
         */
        void didClickCancel(); // cancel button was clicked

        /**
         * Receives the object built by getPlaidAccountDetails from a connected callback's query
         * parameters.
         */
        void didLinkAccount(JSONObject linkedAccount); // bank accounts linked successfully

        /**
         * Receives either an object with error NO_DATA_RCVD, when a connected callback has no
         * query parameters, or the exit error object with error, error_type,
         * error_display_message, request_id and the whole parameter map as a metadata string.
         */
        void didFailWithError(JSONObject errorJson); // bank account linking failed
    }

    /**
     * The WebView client asks this instance on every intercepted navigation whether the URL is a
     * redirect to reload, outside any try block, so it has to be non-null before a page loads.
     */
    public PlaidWebviewControl(PASystem parentSystemInstance) {
        this.parentSystemInstance = parentSystemInstance;
    }

    // Method to open an external link in WebView
    public void openInAppExternalLink(Activity parentActivity, WebView parentWebview, String customUrl) {
        // Opens a ready-made URL without storing a token or redirect URI and without registering a
        // back callback. The fields are set before launchCustomView because it adds the overlay
        // through this.parentActivity, not its parameter.
        if (parentActivity == null || parentWebview == null || customUrl.isEmpty()) return;

        //register the parent activity and webview
        this.parentActivity = parentActivity;
        this.parentWebview = parentWebview;

        //let's launch this url in a new view - Custom Layout
        launchCustomView(this.parentActivity, customUrl);
    }

    // Method to open an external link in custom webview
    public void openInAppExternalLink(Activity parentActivity, WebView parentWebview, JSONObject linkParams) {

        // The null checks below test the parameters, which shadow the fields; the redirect URI
        // field is updated before them, so it changes even when the call returns early.
        try {
            // Values are read through the PASystem helper; a missing or empty token or redirect
            // URL ends the call with nothing shown.
            String linkToken = PASystem.getStringFromJSONObject(linkParams, "token");
            String plaidRedirectUri = PASystem.getStringFromJSONObject(linkParams, "redirectURL");
            String plaidUrl = PASystem.getStringFromJSONObject(linkParams, "plaidURL");

            this.plaidRedirectUri = plaidRedirectUri;
            PASystem.paLog(LOG_TAG, " openInAppExternalLink redirect url: " + plaidRedirectUri);

            if (parentActivity == null || parentWebview == null ||
                    TextUtils.isEmpty(plaidRedirectUri) || TextUtils.isEmpty(linkToken))
                return;


            // An empty or missing plaidURL falls back to the default base.
            this.plaidBaseUrl = TextUtils.isEmpty(plaidUrl) ? PLAID_DEFAULT_LINK_BASE_URL : plaidUrl;

            // Register the parent activity and webview
            this.parentActivity = parentActivity;
            this.parentWebview = parentWebview;
            // Must come after the activity field is set, since registration reads parentActivity's
            // back dispatcher.
            registerBackButtonCallback();

            // Set the link token
            this.linkToken = linkToken;

            // The token is appended without URL encoding; see generateLink.
            String linkUrl = generateLink();// Generate the link
            // The link token stays out of the log
            PASystem.paLog(LOG_TAG, "linkUrl: " + plaidBaseUrl);

            // Let's launch this URL in a new view - Custom Layout
            launchCustomView(this.parentActivity, linkUrl); // Launch the custom view with the generated link

        } catch (Exception ex) {
            // Any exception, including a failed launch, is only logged; fields set before it keep
            // their new values.
            PASystem.paLog(LOG_TAG, " openInAppExternalLink Exception: " + ex.getMessage());
        }
    }

    /**
     * Joins base and token by plain concatenation, so the token is not percent-encoded: base B and
     * token T give B?isWebview=true&isMobile=true&token=T.
     */
    public String generateLink() {
        String linkUrl = "";
        try {
            // Build the URL with the provided parameters
            linkUrl = plaidBaseUrl + "?isWebview=true&isMobile=true&token=" + linkToken;
        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "Exception: " + ex.getMessage());
        }
        return linkUrl;
    }

    /**
     * Builds a URL with the same three parameters as generateLink but through the Uri builder,
     * which percent-encodes the token, keeps any query already on the base and puts token first:
     * base B and token T give B?token=T&isWebview=true&isMobile=true.
     */
    public Uri generateLinkInitializationURL() {
        return Uri.parse(plaidBaseUrl).buildUpon()
                .appendQueryParameter("token", linkToken)
                .appendQueryParameter("isWebview", "true")
                .appendQueryParameter("isMobile", "true")
                .build();
    }

    /**
     * Creates the spinner layer only when none is cached; otherwise it returns the cached view
     * unchanged. Exceptions are logged and the cached value, possibly null, is returned.
     */
    public RelativeLayout createPrograssbar(final Activity parentActivity) {
        try {
            if (progressbarView == null) {
                progressbarView = new RelativeLayout(parentActivity);
                //Let's set the custom view-params
                RelativeLayout.LayoutParams progressViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                progressbarView.setLayoutParams(progressViewParams);
                // The spinner's context is the parentActivity field rather than the parameter, so
                // the field must already be set.
                ProgressBar progressBar = new ProgressBar(this.parentActivity, null, android.R.attr.progressBarStyleSmall);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                // Fixed size of 100 by 100 pixels, centred over the full-screen layer.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Multiplying by light grey scales each colour channel down, greying the
                // drawable's own colours.
                progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                progressBar.setLayoutParams(layoutParams);
                progressbarView.addView(progressBar);
            }


        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "createPrograssbar - Exception: " + ex.getMessage());
        }
        return progressbarView;
    }

    /**
     * Builds the tree customView, then contentView holding toolbar, WebView and spinner, attaches
     * it to the activity and starts loading. Each call makes a new customView, toolbar and WebView
     * and overwrites the fields that removePlaidView and cleanup use.
     */
    public void launchCustomView(final Activity parentActivity, String redirectLink) {

        try {
            //Add custom layout and toolbar
            customView = new RelativeLayout(parentActivity);
            //Let's set the custom view-params
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            customView.setLayoutParams(relativeLayoutParams);

            //Let's create the content layout
            RelativeLayout contentView = new RelativeLayout((customView.getContext()));

            // Added first so it sits at the top; views added later to a RelativeLayout draw above
            // it.
            customToolbar = createCustomToolbar(parentActivity);
            contentView.addView(customToolbar);

            //Let's attach the webview now
            customWebview = getPlaidWebview(parentActivity);
            RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webviewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The BELOW rule uses the toolbar id set in createCustomToolbar, keeping the WebView
            // under the toolbar while it is shown.
            webviewLayoutParams.addRule(RelativeLayout.BELOW, customToolbar.getId());
            customWebview.setLayoutParams(webviewLayoutParams);
            contentView.addView(customWebview);

            //Let's attach the progress bar - custom layout
            progressbarView = createPrograssbar(this.parentActivity);
            contentView.addView(progressbarView);

            //Let's attach/add the custom_view to root-view
            customView.addView(contentView);
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Added through the activity field, so the overlay goes to whichever activity was
            // stored last; both openInAppExternalLink variants set it just before.
            this.parentActivity.addContentView(customView, viewParams);

            //let's load the generated-redirect url
            customWebview.loadUrl(redirectLink);

        } catch (Exception ex) {
            // A failure part way leaves whatever views and fields were already set; nothing is
            // rolled back.
            PASystem.paLog(LOG_TAG, "launchCustomView - Exception: " + ex.getMessage());
        }
    }

    /**
     * Makes a black toolbar as tall as the action-bar height that PASystem.getActionBarHeight
     * returns, holding only the close button.
     */
    private Toolbar createCustomToolbar(Activity parentActivity) {
        // Toolbar with a close button

        Toolbar toolbar = new Toolbar(parentActivity);
        toolbar.setId(TOOL_BAR_ID);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, PASystem.getActionBarHeight(parentActivity));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
        toolbar.setBackgroundColor(Color.BLACK);

        // add the action item button as needed at the end
        Button customButton = createCustomButton(parentActivity);
        toolbar.addView(customButton);
        // Let's add a listener to handle this button-click
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check/confirm if the delegate was set first
                if (plaidInterfaceDelegate != null) {
                    // The delegate decides whether to remove the overlay; nothing here removes it
                    // when a delegate is set.
                    plaidInterfaceDelegate.didClickCancel();
                } else {
                    removePlaidView();
                }
            }
        });

        toolbar.setLayoutParams(relativeLayoutParams);
        toolbar.setVisibility(View.VISIBLE);
        return toolbar;
    }

    /**
     * Returns a new WebView with JavaScript, DOM storage and file access on, no cache, and a
     * client that tracks loading and intercepts navigation. Settings errors are logged and the
     * WebView is still returned.
     */
    public WebView getPlaidWebview(final Activity parentActivity) {
        WebView plaidWebview = new WebView(parentActivity);
        try {
            plaidWebview.requestFocus();
            plaidWebview.setVerticalScrollBarEnabled(true);

            WebSettings webviewSettings = plaidWebview.getSettings();
            webviewSettings.setJavaScriptEnabled(true);
            webviewSettings.setDomStorageEnabled(true);
            webviewSettings.setAllowFileAccess(true);
            webviewSettings.setUseWideViewPort(true);
            // LOAD_NO_CACHE makes every load go to the network.
            webviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            plaidWebview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    PASystem.paLog(LOG_TAG, "Webpage finished loading");
                    // Clearing and then requesting focus moves focus back onto the WebView after
                    // every finished page.
                    view.clearFocus();
                    view.requestFocus();
                    // The close toolbar is hidden after the first finished page and nothing here
                    // shows it again, so it is only visible while the first page loads.
                    if (customToolbar != null) {
                        customToolbar.setVisibility(View.GONE);
                    }
                    if (progressbarView != null) {
                        progressbarView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    PASystem.paLog(LOG_TAG, "Webpage loading...");
                    // The spinner reappears for every page start, including the reload after a
                    // redirect.
                    if (progressbarView != null) {
                        progressbarView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true keeps the WebView from loading the URL; false lets it load.
                    // Loads started with loadUrl, such as the first launch and the redirect
                    // reload, do not pass through here.
                    String url = request.getUrl().toString();
                    // Query parameters may carry tokens, so they stay out of the log
                    PASystem.paLog(LOG_TAG, "shouldOverrideUrlLoading called: "
                            + request.getUrl().buildUpon().clearQuery().build());

                    // Redirect-list URLs are handled before the scheme checks, so a listed http or
                    // https URL goes to handleRedirectUri instead of an outside app.
                    Uri toLoad = Uri.parse(url);

                    // let's check the link to certain redirect url's that will hold this flow in the webview
                    //let's verify that this call includes any of the Redirect - based urls in the url-list
                    if (parentSystemInstance.inRedirectAuthUrlsList(url)) {
                        PASystem.paLog(LOG_TAG, "Redirect URL FOUND - Handle in this webview");
                        // Once Link is reloaded with it, the redirect itself is not loaded.
                        return handleRedirectUri(request.getUrl());
                    }

                    // The scheme decides the outcome: plaidlink is consumed here, http and https
                    // go to an ACTION_VIEW intent, and anything else is left to the WebView.
                    String scheme = toLoad.getScheme();
                    HashMap<String, String> linkMetaDataMap = new HashMap<String, String>();

                    if (scheme.equals("plaidlink")) {
                        String linkHost = toLoad.getHost();
                        // Any plaidlink callback ends a pending redirect reload, letting the next
                        // redirect through handleRedirectUri.
                        isProcessing = false;
                        // Comes from parsing URL
                        linkMetaDataMap = parseLinkUriData(toLoad);
                        JSONObject accountDetails = new JSONObject();
                        if (linkHost.equals("connected")) {
                            // A connected callback with no query parameters is reported as a
                            // failure with error NO_DATA_RCVD instead of a link.
                            if (linkMetaDataMap.size() > 0) {
                                accountDetails = getPlaidAccountDetails(linkMetaDataMap);
                                //let's parse and send this data to the linkinterface
                                if (plaidInterfaceDelegate != null) {
                                    //Return the linking-info to the parent webview
                                    PASystem.paLog(LOG_TAG, "Redirect URL FOUND - FIRE to parent webview!");
                                    plaidInterfaceDelegate.didLinkAccount(accountDetails);
                                } else {
                                    //remove this view
                                    removePlaidView();
                                }
                            } else {
                                accountDetails = PASystem.addKeyValueInfo(new JSONObject(), "error", "NO_DATA_RCVD");
                                if (plaidInterfaceDelegate != null) {
                                    plaidInterfaceDelegate.didFailWithError(accountDetails);
                                } else {
                                    removePlaidView();
                                }
                            }
                        } else if (linkHost.equals("exit")) {
                            // Each exit field defaults to an empty string when absent.
                            String status = "";
                            if (linkMetaDataMap.containsKey("status")) {
                                status = linkMetaDataMap.get("status");
                            }
                            PASystem.paLog(LOG_TAG, "User status in flow: " + status);
                            //Check for link request ID
                            String requestId = "";
                            if (linkMetaDataMap.containsKey("request_id")) {
                                requestId = linkMetaDataMap.get("request_id");
                            }
                            PASystem.paLog(LOG_TAG, "Link request ID: " + requestId);

                            String errorMessage = "";
                            if (linkMetaDataMap.containsKey("error_message")) {
                                errorMessage = linkMetaDataMap.get("error_message");
                            }
                            PASystem.paLog(LOG_TAG, "Error Message: " + errorMessage);

                            String errorDisplayMessage = "";
                            if (linkMetaDataMap.containsKey("error_display_message")) {
                                errorDisplayMessage = linkMetaDataMap.get("error_display_message");
                            }
                            PASystem.paLog(LOG_TAG, "Error Display Message: " + errorDisplayMessage);

                            String errorType = "";
                            if (linkMetaDataMap.containsKey("error_type")) {
                                errorType = linkMetaDataMap.get("error_type");
                            }
                            PASystem.paLog(LOG_TAG, "Error Type: " + errorType);

                            String errorCode = "";
                            if (linkMetaDataMap.containsKey("error_code")) {
                                errorCode = linkMetaDataMap.get("error_code");
                            }
                            PASystem.paLog(LOG_TAG, "Error Code: " + errorCode);

                            String request_id = "";
                            if(linkMetaDataMap.containsKey("request_id")){
                                request_id = linkMetaDataMap.get("request_id");
                            }
                            PASystem.paLog(LOG_TAG, "request id : " + request_id);

                            //check/confirm if the delegate was set first
                            if (plaidInterfaceDelegate != null) {
                                PASystem.paLog(LOG_TAG, "Plaid EXIT called!");
                                // A non-empty error_code decides between failure and cancel; an
                                // exit with only an error message or type but no code is reported
                                // as a cancel.
                                if (!errorCode.isEmpty()) {
                                    JSONObject errorObj = new JSONObject();
                                    errorObj = PASystem.addKeyValueInfo(errorObj, "error", errorCode);
                                    errorObj = PASystem.addKeyValueInfo(errorObj, "error_type", errorType);
                                    errorObj = PASystem.addKeyValueInfo(errorObj, "error_display_message", errorDisplayMessage);
                                    errorObj = PASystem.addKeyValueInfo(errorObj, "request_id", requestId);
                                    // The full parameter map is included as a JSON string, not a
                                    // nested object.
                                    errorObj = PASystem.addKeyValueInfo(errorObj, "metadata", new JSONObject(linkMetaDataMap).toString());
                                    plaidInterfaceDelegate.didFailWithError(errorObj);
                                } else {
                                    //let's just pass this info back to the parent webview
                                    plaidInterfaceDelegate.didClickCancel();
                                }
                            } else {
                                removePlaidView();
                            }
                        } else if (linkHost.equals("event")) {
                            //This is a link event
                            PASystem.paLog(LOG_TAG, "Event name: " + linkMetaDataMap.get("event_name"));
                        } else {
                            PASystem.paLog(LOG_TAG, "Link action detected: " + linkHost);
                        }
                        // Every plaidlink URL, whatever its host, is consumed so the WebView never
                        // tries to load the custom scheme.
                        return true;
                    } else if (scheme.equals("https") || scheme.equals("http")) {
                        // open web links as usual
                        // Start new activity to handle navigation request
                        Context context = view.getContext();
                        // The web link is handed to whatever activity handles ACTION_VIEW, started
                        // from the WebView's own context; the overlay stays as it was.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);

                        return true;
                    }
                    // Other schemes load in the WebView as usual.
                    return false;
                }
            });
        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "getPlaidWebview - Exception: " + ex.getMessage());
        }
        return plaidWebview;
    }

    /**
     * Starts from a copy of every query parameter, then adds named fields and a metadata string
     * built from them. Missing fields are filled with empty strings rather than left out of the
     * nested objects.
     */
    private JSONObject getPlaidAccountDetails(HashMap<String, String> metadata) {

        JSONObject accountDetails = new JSONObject(metadata);
        try {
            String publicToken = "", accountId = "", institutionName = "",
                    linkStatus = "", mask = "", accountType = "",
                    linkSessionId = "", institutionId = "", routingNumber = "",
                    accountSubtype = "", accountName = "", transferStatus="";

            // The raw accounts string is replaced by a parsed array in the metadata
            if (metadata.containsKey("accounts")) {
                accountDetails = PASystem.removeValueForKey(accountDetails, "accounts");
            }

            if (metadata.containsKey("status")) {
                linkStatus = metadata.get("status");
            }
            if (metadata.containsKey("public_token")) {
                publicToken = metadata.get("public_token");
            }
            if (metadata.containsKey("account_id")) {
                accountId = metadata.get("account_id");
            }
            if (metadata.containsKey("institution_name")) {
                institutionName = metadata.get("institution_name");
            }
            if (metadata.containsKey("link_session_id")) {
                linkSessionId = metadata.get("link_session_id");
            }
            if (metadata.containsKey("institution_id")) {
                institutionId = metadata.get("institution_id");
            }
            if (metadata.containsKey("routing_number")) {
                routingNumber = metadata.get("routing_number");
            }
            if (metadata.containsKey("account_mask")) {
                mask = metadata.get("account_mask");
            }
            if (metadata.containsKey("account_type")) {
                accountType = metadata.get("account_type");
            }
            if (metadata.containsKey("account_subtype")) {
                accountSubtype = metadata.get("account_subtype");
            }
            if (metadata.containsKey("account_name")) {
                accountName = metadata.get("account_name");
            }
            if (metadata.containsKey("transfer_status")) {
                transferStatus = metadata.get("transfer_status");
            }
            //======================BUILD JSON===================================
            accountDetails = PASystem.addKeyValueInfo(accountDetails, "public_token", publicToken);
            accountDetails = PASystem.addKeyValueInfo(accountDetails, "institutionName", institutionName);

            // routing_number is only written when present; it is then already in the copied
            // parameters, so this writes the same value.
            if (!routingNumber.isEmpty()) {
                accountDetails = PASystem.addKeyValueInfo(accountDetails, "routing_number", routingNumber);
            }

            //let's add metadata to this json
            JSONObject metadataObj = new JSONObject();
            // account nests id, mask, name, subtype and type taken from the single-account
            // parameters such as account_id and account_mask.
            metadataObj = PASystem.addKeyValueInfo(metadataObj, "account", PASystem.addKeyValueInfo(
                    PASystem.addKeyValueInfo(PASystem.addKeyValueInfo(
                            PASystem.addKeyValueInfo(PASystem.addKeyValueInfo(
                                    new JSONObject(), "id", accountId), "mask", mask), "name", accountName),
                            "subtype", accountSubtype), "type", accountType));
            //add the account-id
            metadataObj = PASystem.addKeyValueInfo(metadataObj, "account_id", accountId);
            // add link-session-id
            metadataObj = PASystem.addKeyValueInfo(metadataObj, "link_session_id", linkSessionId);
            metadataObj = PASystem.addKeyValueInfo(metadataObj, "public_token", publicToken);
            metadataObj = PASystem.addKeyValueInfo(metadataObj, "transfer_status", transferStatus);
            metadataObj = PASystem.addKeyValueInfo(metadataObj, "institution", PASystem.addKeyValueInfo(
                    PASystem.addKeyValueInfo(new JSONObject(), "institution_id", institutionId), "name", institutionName));

            //Let's add the account-array
            JSONArray accountsArr = getAccounts(metadata.get("accounts"));

            if (accountsArr.length() > 0) {
                metadataObj = PASystem.addKeyValueInfo(metadataObj, "accounts", accountsArr);
            }

            //Let's stringify this object
            String metadataJsonString = metadataObj.toString();
            // The metadata holds the public token, so only its size is logged
            PASystem.paLog(LOG_TAG, "metadataJsonString length: " + metadataJsonString.length());


            // metadata is stored as a JSON string, so the receiver has to parse it a second time.
            accountDetails = PASystem.addKeyValueInfo(accountDetails, "metadata", metadataJsonString);

        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "getPlaidAccountDetails - Exception: " + ex.getMessage());
        }
        return accountDetails;
    }

    /**
     * Maps each element's _id, type, subtype, meta.name and meta.number to id, type, subtype, name
     * and mask. For example
     * [{"_id":"a1","type":"depository","subtype":"checking","meta":{"name":"Main","number":"1234"}}]
     * gives one entry with id a1, type depository, subtype checking, name Main and mask 1234.
     */
    public JSONArray getAccounts(String accountsJson) {
        JSONArray bankAccountsArr = new JSONArray();
        try {
            String accountId = "",
                    mask, type = "",
                    accountSubtype = "", accountName = "";
            // Null or empty input gives an empty array without parsing.
            if (TextUtils.isEmpty(accountsJson)) {
                return bankAccountsArr;
            }
            JSONArray accountsJsonArray = new JSONArray(accountsJson);
            for (int i = 0; i < accountsJsonArray.length(); i++) {
                // A non-object element throws here and ends the loop; entries put before it are
                // kept and returned.
                JSONObject accountObj = accountsJsonArray.getJSONObject(i);
                accountId = PASystem.getStringFromJSONObject(accountObj, "_id");
                type = PASystem.getStringFromJSONObject(accountObj, "type");
                accountSubtype = PASystem.getStringFromJSONObject(accountObj, "subtype");
                JSONObject metaDataObj = PASystem.paGetJSONObject(accountObj, "meta");
                accountName = PASystem.getStringFromJSONObject(metaDataObj, "name");
                mask = PASystem.getStringFromJSONObject(metaDataObj, "number");
                //lets build this object up a lil
                JSONObject bankAccountObj = new JSONObject();
                bankAccountObj = PASystem.addKeyValueInfo(bankAccountObj, "id", accountId);
                bankAccountObj = PASystem.addKeyValueInfo(bankAccountObj, "type", type);
                bankAccountObj = PASystem.addKeyValueInfo(bankAccountObj, "subtype", accountSubtype);
                bankAccountObj = PASystem.addKeyValueInfo(bankAccountObj, "name", accountName);
                bankAccountObj = PASystem.addKeyValueInfo(bankAccountObj, "mask", mask);
                bankAccountsArr.put(bankAccountObj);
            }

        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "getAccounts - Exception: " + ex.getMessage());
        }
        return bankAccountsArr;
    }

    // Reload the link with the received OAuth redirect uri
    public synchronized boolean handleRedirectUri(Uri redirectUri) {
        // Synchronized so the check and set of isProcessing happen together. Returns true only
        // when a reload was issued; false tells the WebView client to let the URL load normally.
        try {
            PASystem.paLog(LOG_TAG, "handleRedirectUri - Called!");
            if (redirectUri != null) {
                PASystem.paLog(LOG_TAG, "handleRedirectUri - redirectUri: " + redirectUri);

                // While a reload is pending, later redirects are ignored and false is returned, so
                // the WebView loads them itself.
                if (!isProcessing) {

                    isProcessing = true;
                    //check if this is the redirect-uri
                    if (isPlaidRedirectUri(redirectUri.toString())) {
                        // Rebuilds the link URL and adds the full redirect as receivedRedirectUri,
                        // which the Uri builder encodes; link L, which already has a query, and
                        // redirect R give L&receivedRedirectUri= followed by R encoded.
                        String redirectLink = generateLink(); // Generate the link
                        if (!redirectLink.isEmpty()) {
                            //let's update this url with the received-redirect-uri
                            String newRedirectUri = Uri.parse(redirectLink).buildUpon()
                                    .appendQueryParameter("receivedRedirectUri", redirectUri.toString())
                                    .toString();

                            // Load the new URL; its query carries the link token, so it stays out of the log
                            PASystem.paLog(LOG_TAG, "Loading new url: " + plaidBaseUrl);
                            // Uses loadUrl, so this reload does not come back through
                            // shouldOverrideUrlLoading.
                            customWebview.loadUrl(newRedirectUri);
                            return true;
                        }
                    }
                    // A URL that does not match or an empty link clears the flag again so later
                    // redirects are checked.
                    isProcessing = false;
                }
            }
        } catch (Exception ex) {
            // If customWebview is null or loading throws, the flag stays set until a plaidlink
            // callback or cleanup clears it.
            PASystem.paLog(LOG_TAG, "handleRedirectUri - Exception: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Case-insensitive test that the URL contains both the stored redirect URI and the
     * oauth_state_id key anywhere. An empty stored redirect URI matches every URL, leaving only
     * the oauth_state_id test; null or empty input gives false.
     */
    public Boolean isPlaidRedirectUri(String processingUrl) {
        //Let's Verify that this is the url we need before processing
        if (processingUrl != null && !processingUrl.isEmpty() && processingUrl
                .toLowerCase().indexOf(this.plaidRedirectUri.toLowerCase()) != -1) {
            if (processingUrl.toLowerCase().contains(PLAID_OAUTH_TOKEN)) {
                JSWebviewInterface.paLog(LOG_TAG, "Final redirect url Found - Success");
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each query parameter into a map with its decoded value; a key given twice keeps its
     * first value. Errors, such as an opaque URI, are logged and the entries gathered so far are
     * returned.
     */
    public HashMap<String, String> parseLinkUriData(Uri linkUri) {
        PASystem.paLog(LOG_TAG, "parse LinkUri Data called!");
        HashMap<String, String> data = new HashMap<>();

        try {
            Set<String> keyNames = linkUri.getQueryParameterNames();
            for (String queryParameterName : keyNames) {
                data.put(queryParameterName, linkUri.getQueryParameter(queryParameterName));
                // Values may hold tokens, so only the key is logged
                PASystem.paLog(LOG_TAG, "Plaid RS - Key: " + queryParameterName);

            }
        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "parseLinkUriData - Exception: " + ex.getMessage());
        }

        return data;
    }

    // Create toolbar title

    private TextView createToolbarTitle(Activity parentActivity) {
        // Builds a centred white-on-black title with fixed text and a 20sp size.
        TextView title = new TextView(parentActivity);
        try {
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);

            title.setGravity(Gravity.CENTER);
            title.setTypeface(Typeface.SANS_SERIF);
            title.setLayoutParams(layoutParams);
            title.setBackgroundColor(Color.BLACK);

            title.setTextSize(20);
            title.setText("Wallet");
            title.setTextColor(Color.WHITE);
        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "createToolbarTitle - Exception: " + ex.getMessage());
        }
        return title;
    }

    /**
     * Makes the 84 by 84 pixel close button placed at the end of the toolbar, using the platform
     * close icon or, without it, the text X. Only a NullPointerException is caught, and it also
     * falls back to white X text.
     */
    private Button createCustomButton(final Activity parentActivity) {
        Button customButton = new Button(parentActivity);
        try {
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            layoutParams.width = 84;
            layoutParams.height = 84;
            layoutParams.gravity = Gravity.END;

            customButton.setTypeface(Typeface.SANS_SERIF);
            customButton.setLayoutParams(layoutParams);
            customButton.setBackgroundColor(Color.BLACK);

            // Let's get and attach a default icon - represents this button
            Resources res = customButton.getContext().getResources();
            Drawable closeIcon = res.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            if (closeIcon != null) {
                customButton.setCompoundDrawablesWithIntrinsicBounds(closeIcon, null, null, null);
            } else {
                customButton.setText("X");
                customButton.setTextSize(20);
                customButton.setBackgroundColor(Color.BLACK);
            }
        } catch (NullPointerException ex) {
            PASystem.paLog(LOG_TAG, "createCustomButton - Exception: " + ex.getMessage());
            customButton.setText("X");
            customButton.setTextSize(18);
            customButton.setTextColor(Color.WHITE);
        }
        return customButton;
    }

    /**
     * Posts the teardown to the main looper, so it runs later and can be called from any thread.
     * The overlay is hidden and emptied and the back callback dropped; the WebView is hidden but
     * not destroyed, which is left to cleanup.
     */
    public void removePlaidView() {
        // Ensure that changes to the UI are done on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(LOG_TAG, "removePlaidView - CALLED");
                    // Unregistering on API 33 and above reads parentActivity, so a call before any
                    // launch throws and is caught below.
                    unRegisterBackButtonCallback();
                    if (customToolbar != null) {
                        customToolbar.removeAllViews();
                        customToolbar = null;
                    }

                    if (customWebview != null) {
                        customWebview.removeAllViews();
                        customWebview.setVisibility(View.GONE);
                    }
                    if (progressbarView != null) {
                        progressbarView.setVisibility(View.GONE);
                        // Cleared so the next launch builds a fresh spinner through
                        // createPrograssbar.
                        progressbarView = null;
                    }
                    if (customView != null) {
                        customView.setVisibility(View.GONE);
                        customView.removeView(customWebview);
                        customView.removeAllViews();
                        // customView is hidden and emptied but stays in the activity's content;
                        // the field is cleared so the next launch makes a new one.
                        customView = null;
                    }
                } catch (NullPointerException ex) {
                    PASystem.paLog(LOG_TAG, "removePlaidView - Exception: " + ex.getMessage());
                }
            }
        });
    }


    /**
     * Resets the redirect guard and destroys the WebView synchronously; the overlay views are not
     * touched here. After this, handleRedirectUri cannot reload until a new launch sets
     * customWebview.
     */
    public void cleanup() {
        try {
            Log.d(LOG_TAG, "cleanup - CALLED");
            isProcessing = false;
            if (customWebview != null) {
                Log.d(LOG_TAG, "SDK_INT > 17 - Destory called!");
                customWebview.destroy();
            }
            customWebview = null;
        } catch (Exception ex) {
            PASystem.paLog(LOG_TAG, "cleanup - Exception: " + ex.getMessage());
        }
    }

    //Let's handle the back-pressed for plaid webview
    void registerBackButtonCallback() {
        // Back handling is only registered on API 33 and above; older versions get nothing from
        // this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A callback left by a link opened before this one is dropped first.
            unRegisterBackButtonCallback();
            backButtonCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    removePlaidView();
                }
            };

            // At default priority, a back gesture runs removePlaidView, which in turn unregisters
            // this callback.
            parentActivity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backButtonCallback);
        }
    }

    /**
     * Unregisters the stored instance, so it has to be the one passed at registration;
     * parentActivity must be set.
     */
    void unRegisterBackButtonCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parentActivity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backButtonCallback);
        }
    }
}
