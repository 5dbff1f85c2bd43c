/*
 * Provides URL classification, JSON builders, toolbar title views, logging and keyboard-mode
 * helpers for a WebView host, plus a little per-instance state. Navigation decisions start in
 * inNavigationActionList, which checks the redirect-auth hosts, then the ignore params and path
 * segments, and finally the out-of-app hosts. All host and path comparisons go through
 * urlMatchesEntry. An instance may own one background HandlerThread, created lazily by
 * threadHandlerRQ and stopped by unInitialize. The saved soft-input mode is static and shared by
 * every instance, so saveAppKeyboardSoftInputMode must run before reset2AppKeyboardSoftInputMode
 * can restore a meaningful value.
 */
package com.milaren.aar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PASystem{

    public static final String MILAREN_DEEPLINK_TOKEN = "dlink";
    private static final String LOG_TAG = "PASystem";

    /**
     * Static, so a value saved through one instance is what every instance restores; it stays 0
     * until saveAppKeyboardSoftInputMode is called.
     */
    private static int appKeyboardSoftInputMode;
    /**
     * Non-null only while workerThreadRQ is running; set and cleared together with it.
     */
    private Handler workerThreadHandlerRQ;
    private HandlerThread workerThreadRQ;
    /**
     * Entries are a bare host or a host followed by a path prefix, matched by urlMatchesEntry. A
     * host also matches its subdomains.
     */
    private ArrayList<String> certifiedNavigationActionUrls = new ArrayList<>(Arrays.asList("capitalone.com",
            "chase.com", "wellsfargo.com","usaa.com", "bankofamerica.com",
            "cdn.plaid.com/link/v2/stable/sandbox-oauth-login.html",
            "cdn-testing.plaid.com/link/v2/stable/sandbox-oauth-a2a-login.html"));
    /**
     * Hosts checked first by inNavigationActionList; a URL on one of these hosts only counts as a
     * final auth redirect when it also carries oauth_state_id.
     */
    private ArrayList<String> redirectAuthUrls = new ArrayList<>(Arrays.asList(
            "milaren.com",
            "mymonow.com"));

    /**
     * Query keys whose presence makes a redirect-host URL stay in the app instead of counting as
     * navigation.
     */
    private ArrayList<String> ignoreMilarenUrlsWithParams = new ArrayList<>(Arrays.asList(
            "isNativeApp",
            "token",
            "type"));

    /**
     * Whole path segments, compared case-sensitively, with the same in-app effect as the params
     * above.
     */
    private ArrayList<String> ignoreMilarenUrlsWithSegments = new ArrayList<>(Arrays.asList(
            "for-you",
            "welcome"
    ));

    /**
     * Hosts that inOutAppUrlsList reports as navigation when no redirect-auth host matched.
     */
    private ArrayList<String> outAppNavigationActionUrls = new ArrayList<>(Arrays.asList("maps.google.com",
            "dfpi.ca.gov", "greendot.com","jamsadr.com", "adr.org", "moneypass.com"));

    public PASystem(){

    }

    /**
     * Passing true starts the worker thread at once; otherwise it is created on the first
     * threadHandlerRQ call.
     */
    public PASystem(boolean useWorkerThread){
        this();
        if(useWorkerThread){
            this.initializeWorkerThreadRQ();
        }
    }


    /**
     * Synchronized so that two first-time callers cannot each start a HandlerThread. Calling it
     * after unInitialize starts a fresh thread.
     */
    public synchronized Handler threadHandlerRQ() {
        //Create Worker thread if it is null.
        //Only create when needed.
        initializeWorkerThreadRQ();
        return workerThreadHandlerRQ;
    }

    /*
    * Create HandlerThread
    * and make it runs
    */
    public void initializeWorkerThreadRQ() {
        // The null check makes repeated calls harmless. This method is not synchronized itself, so
        // concurrent first use is guarded only when it is entered through threadHandlerRQ.
        if (workerThreadRQ == null) {
            Log.d("initializeWorkerThread", "Worker thread started!");
            workerThreadRQ = new HandlerThread("PAMWorkerThread");
            workerThreadRQ.start();
            // The Handler is bound to the new thread's Looper, so posted work runs off the main
            // thread in posting order.
            workerThreadHandlerRQ = new Handler(workerThreadRQ.getLooper());
        }
    }
    //end of worker thread

    void saveNavigationActionUrls(ArrayList<String> urls){
        // Skips URLs that an existing entry already matches by host and path. A string with no
        // scheme parses with no host, so it never matches and is always appended.
        for(String url : urls){
            if(!inNavigationActionList_ORG(url)){
                certifiedNavigationActionUrls.add(url);
            }
        }
    }

    /**
     * The skip check also requires oauth_state_id, so a URL without it is appended even when its
     * host is already listed.
     */
    void saveRedirectAuthUrls(ArrayList<String> urls){
        for(String url : urls){
            if(!inRedirectAuthUrlsList(url)){
                redirectAuthUrls.add(url);
            }
        }
    }



    public Boolean inRedirectAuthUrlsList(String url) {
        if (url!=null) {
            if (!url.isEmpty()) {
                for (String item : redirectAuthUrls) {
                    if(urlMatchesEntry(url, item) && url.toLowerCase().contains("oauth_state_id")) {
                        paLog(LOG_TAG,"Final redirect url Found - Success");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean urlMatchesEntry(String url, String entry) {
        if (url == null || entry == null || entry.isEmpty()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        String entryLower = entry.toLowerCase();
        int schemeEnd = entryLower.indexOf("://");
        if (schemeEnd != -1) {
            entryLower = entryLower.substring(schemeEnd + 3);
        }
        int slash = entryLower.indexOf('/');
        String entryHost = slash == -1 ? entryLower : entryLower.substring(0, slash);
        // The leading dot in the suffix check stops notexample.com from matching example.com,
        // while a.example.com still matches.
        if (entryHost.isEmpty() || (!host.equals(entryHost) && !host.endsWith("." + entryHost))) {
            return false;
        }
        if (slash == -1) {
            return true;
        }
        String path = Uri.parse(url).getPath();
        // The prefix starts with the slash, so entry example.com/a matches /a and /ab but not /b.
        // The comparison ignores case.
        return path != null && path.toLowerCase().startsWith(entryLower.substring(slash));
    }

    /**
     * getQueryParameterNames throws for opaque URIs such as mailto:x. The exception is caught, so
     * such input yields an empty map, and a repeated key keeps only its first value.
     */
    public static HashMap<String, String> parseUriQueryParams(Uri uri) {
        HashMap<String, String> queryParams = new HashMap<>();
        try{
            Set<String> queryNames = uri.getQueryParameterNames();
            for (String queryName: queryNames) {
                queryParams.put(queryName, uri.getQueryParameter(queryName));
             }
        }catch (Exception ex){
            paLog(LOG_TAG,"parseUriQueryParams - Exception: "+ ex.getMessage());
        }
        return queryParams;
    }

    /**
     * A null element throws partway through, and the items converted before it are still returned.
     */
    public ArrayList<String> paConvertListToLowercase(ArrayList<String> list)
    {
        ArrayList<String> lowercaseList = new ArrayList<>();
        try{
            for (String item: list)
            {
                lowercaseList.add(item.toLowerCase());
            }
        }catch (Exception ex){
            paLog(LOG_TAG,"paConvertToLowercase - Exception: "+ ex.getMessage());
        }
        return lowercaseList;
    }

    public Boolean hasMilarenUrlIgnoreParam(String url){
        try{
            if (url!=null) {
                if ( !url.isEmpty() ) {
                    Uri uri = Uri.parse(url);
                    HashMap<String, String> queryParams = parseUriQueryParams(uri);
                    if(queryParams.size() >=1){
                        for (String entry: ignoreMilarenUrlsWithParams)
                        {
                             if(queryParams.containsKey(entry)){
                                 return true;
                             }
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            paLog(LOG_TAG,"parseUriQueryParams - Exception: "+ ex.getMessage());
        }
        return false;
    }

    public Boolean hasMilarenUrlIgnoreSegments(String url){
        try{
            if (url!=null) {
                if ( !url.isEmpty() ) {
                    Uri uri = Uri.parse(url);
                    // Segments are compared exactly: /for-you/x matches, /for-you-now does not.
                    List<String> actualSegments = uri.getPathSegments();
                    if(actualSegments.size() >=1){
                        for (String entry: ignoreMilarenUrlsWithSegments)
                        {
                            if(actualSegments.contains(entry)){
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            paLog(LOG_TAG,"parseUriQueryParams - Exception: "+ ex.getMessage());
        }
        return false;
    }

    public Boolean inNavigationActionList(String url) {
        try{
            if (url!=null) {
                if (!url.isEmpty()) {
                    // Only the first redirect-auth entry that matches decides; from that branch
                    // the method always returns, and it never consults the out-of-app list.
                    for (String item : redirectAuthUrls) {
                        if(urlMatchesEntry(url, item)) {
                            // A final auth redirect is reported as not navigation, so the WebView
                            // keeps handling it.
                            if(inRedirectAuthUrlsList(url)) {
                                paLog(LOG_TAG,"Plaid redirect url found - Ignore Navigation url");
                            }
                            else{
                                // A redirect-host URL counts as navigation only when it has none
                                // of the ignore params and none of the ignore segments.
                                if(!hasMilarenUrlIgnoreParam(url) && !hasMilarenUrlIgnoreSegments(url)){
                                    JSWebviewInterface.paLog(LOG_TAG,"Navigation url matched: Success");
                                    return true;
                                }
                                else{
                                    paLog(LOG_TAG,"InApp url found - Ignore Navigation url");
                                }

                            }
                            return false;

                        }
                    }

                    // Reached only when no redirect-auth host matched. An exception anywhere above
                    // results in false.
                    return inOutAppUrlsList(url);
                }
            }
        }
        catch (Exception ex){
            paLog(LOG_TAG,"inNavigationActionList - Exception: "+ ex.getMessage());
        }
        return false;
    }

    public Boolean inOutAppUrlsList(String url) {
        if (url!=null) {
            if (!url.isEmpty()) {
                for (String item : outAppNavigationActionUrls) {
                    // Unlike inRedirectAuthUrlsList, this is an OR: any URL containing
                    // oauth_state_id returns true even when no host entry matches, as long as the
                    // list is not empty.
                    if(urlMatchesEntry(url, item) || url.toLowerCase().contains("oauth_state_id")) {
                        paLog(LOG_TAG,"Final out App url matched: Success");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the certified list and does not apply the ignore rules; saveNavigationActionUrls
     * relies on it for its duplicate check.
     */
    public Boolean inNavigationActionList_ORG(String url) {
        if (url!=null) {
            if (!url.isEmpty()) {
                for (String item : certifiedNavigationActionUrls) {
                    if(urlMatchesEntry(url, item)) {
                        paLog(LOG_TAG,"Navigation url matched: Success");
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Tries an object first, then an array, so both {"a":1} and [1,2] return true. A failed object
     * parse is logged even when the array parse then succeeds.
     */
    public static boolean isValidJson(String jsonString){
        try{
            new JSONObject(jsonString);
        }catch (JSONException objEx){
            paLog("isValidJson", "Exception: "+objEx.getMessage());
            try{
                new JSONArray(jsonString);
            }catch (JSONException arrEx){
                //Not valid
                return  false;
            }
        }
        return true;
    }

    /**
     * Walks down the ContextWrapper chain because a WebView's context may wrap the Activity rather
     * than be it; it returns null when no Activity is found.
     */
    public static Activity getActivityFromWebview(WebView webview){
        try{
            Context context = webview.getContext();
            if(context != null){
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        return (Activity)context;
                    }
                    context = ((ContextWrapper)context).getBaseContext();
                }
            }
        }catch (Exception ex)
        {
            paLog(LOG_TAG,"getActivityFromWebview Exception: "+ex.getMessage());
        }
        return null;
    }

    /**
     * The try covers only the Handler creation and the post: a null activity is caught, but an
     * exception thrown later inside run() is not. ACTION_DIAL opens the dialer with the number
     * filled in and does not place the call.
     */
    public static synchronized void  dialCall(final String toCall, final Activity context){
        try{
            if(!TextUtils.isEmpty(toCall)){
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String telUrl = "tel:"+toCall;
                        Log.d(LOG_TAG, "dialCall number: "+telUrl);
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(telUrl));
                        context.startActivity(intent);
                    }
                });
            }

        }
        catch (Exception ex)
        {
            paLog(LOG_TAG,"dialCall Exception: "+ex.getMessage());
        }
    }




    /**
     * A missing key gives an empty string instead of null; org.json getString turns a non-string
     * value such as 5 into "5".
     */
    public static String getStringFromJSONObject(JSONObject jsonObject,String keyName){
        String result = "";
        try {
            result = jsonObject.getString(keyName);
        } catch (JSONException ex) {
            paLog(LOG_TAG,"getStringFromJSONObject - Exception: "+ex.getMessage());
        }
        return result;
    }


    /**
     * Null or empty input gives an empty object rather than one with a result key.
     */
    public static JSONObject getErrorMessage(String responseString){
        JSONObject output = new JSONObject();
        try{
            if(!TextUtils.isEmpty(responseString)){
                output.put("result", responseString);
            }
        }catch (JSONException objEx){
            paLog(LOG_TAG,"Exception: "+objEx.getMessage());
        }
        return output;
    }

    /**
     * Builds {"responseStatus":"FAIL","apiErrorCode":code,"apiErrorString":message}. A null code
     * or message leaves that key out, because org.json removes a key when it is put with a null
     * value.
     */
    public static JSONObject formatAPIErrorMessage(String errorCode, String errorMessage)
    {
        JSONObject response = new JSONObject();
        response = addKeyValueInfo(response,"responseStatus","FAIL");
        response = addKeyValueInfo(response,"apiErrorCode",errorCode);
        response = addKeyValueInfo(response,"apiErrorString",errorMessage);
        return response;
    }

    /**
     * A missing or non-object value gives a new empty object, never null, unlike
     * getJsonObjectFromString.
     */
    public static JSONObject paGetJSONObject(JSONObject jsonObject,String keyName){
        JSONObject result = new JSONObject();
        try {
            result = jsonObject.getJSONObject(keyName);
        } catch (JSONException ex) {
            paLog(LOG_TAG,"paGetJSONObject - Exception: "+ex.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the text is not a JSON object, so callers must check for null.
     */
    public static JSONObject getJsonObjectFromString(String response){
        JSONObject jsonObject = null;
        try{
            jsonObject  = new JSONObject(response);
        }catch (JSONException objEx){
            paLog(LOG_TAG,"isValidJson - Exception: "+objEx.getMessage());
        }
        return jsonObject;
    }

    /**
     * Wraps the text as {"detail":text}; a null text yields "{}", and an exception yields an empty
     * string.
     */
    public static String formatPluginResultResponse(String response){
        String jsInputData = "";
        try{
            JSONObject valueObject = new JSONObject();
            valueObject.put("detail", response);
            jsInputData = valueObject.toString();
        }
        catch (JSONException objEx){
            paLog(LOG_TAG,"formatPluginResultResponse - Exception: "+objEx.getMessage());
        }
        return jsInputData;
    }

    /**
     * Mutates and returns the same object, so assigning the result back, as formatAPIErrorMessage
     * does, changes nothing beyond the put.
     */
    public static JSONObject addKeyValueInfo(JSONObject items, String key, String value){
        try {
            items.put(key, value);
        }catch (JSONException objEx){
            paLog(LOG_TAG,"addKeyValueInfo - Exception: "+objEx.getMessage());
        }
        return items;
    }

    /**
     * Object overload; org.json rejects non-finite numbers such as NaN, which is logged and leaves
     * the object unchanged.
     */
    public static JSONObject addKeyValueInfo(JSONObject items, String key, Object value){
        try {
            items.put(key, value);
        }catch (JSONException objEx){
            paLog(LOG_TAG,"addKeyValueInfo - Exception: "+objEx.getMessage());
        }
        return items;
    }

    public static JSONObject removeValueForKey(JSONObject items, String key){
        try {
            if(items.has(key)){
                items.remove(key);
            }

        }catch (Exception objEx){
            paLog(LOG_TAG,"removeKeyValueInfo - Exception: "+objEx.getMessage());
        }
        return items;
    }

    /**
     * An Activity that is not an AppCompatActivity throws ClassCastException, which is caught, so
     * the result is false.
     */
    public static boolean paActionBarShown(Activity activity) {
        boolean result = false;
        try{
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null){
                    result = actionBar.isShowing();
                }

        }catch (Exception ex){
            paLog(LOG_TAG,"paActionBarShown - Exception: "+ex.getMessage());
        }
        return result;
    }

    public static int getActionBarHeight(Activity mActivity) {
        // Returned as is when the theme does not resolve actionBarSize; only a
        // NullPointerException is caught here.
        int result = 105;
        try{
            TypedValue typedValue = new TypedValue();
            // The resolved value is a complex dimension such as 56dp, converted to pixels with the
            // current display density.
            if (mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
                result = TypedValue.complexToDimensionPixelSize(typedValue.data, mActivity.getResources().getDisplayMetrics());

        }catch (NullPointerException ex){
            paLog(LOG_TAG,"getActionBarHeight - Exception: "+ex.getMessage());
        }
        return result;
    }

    /**
     * Both title builders assign this view id.
     */
    public static final int TOOL_BAR_TITLE_ID = 600;

    private static int getStatusBarHeight(Activity mActivity) {
        // Fallback used when the platform dimension cannot be found or resolves to zero or less.
        int result = 63;
        try{
            // Looks up the status_bar_height dimension in the android package by name; an id of 0
            // means it does not exist.
            int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mActivity.getResources().getDimensionPixelSize(resourceId);
                if(result <= 0){
                    result = 63;
                }
            }

        }catch (NullPointerException ex){
            paLog(LOG_TAG,"getStatusBarHeight - Exception: "+ex.getMessage());
        }
        return result;
    }



    public static TextView createToolbarWithTitleView(Activity mActivity,String paActionBarTitle) {
        TextView titleView = new TextView(mActivity);
        titleView.setId(TOOL_BAR_TITLE_ID);
        try{
            titleView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,Toolbar.LayoutParams.MATCH_PARENT));
            titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            titleView.setTypeface(Typeface.SANS_SERIF);
            // A null typeface with BOLD makes TextView take the bold style of its default family
            // in place of the face set on the line above.
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setBackgroundColor(Color.WHITE);
            titleView.setTextSize(18);
            titleView.setText(paActionBarTitle);
            titleView.setTextColor(Color.BLACK);

        }catch (Exception ex)
        {
            paLog(LOG_TAG,"createToolbarTitle Exception: "+ex.getMessage());
        }
        return titleView;
    }

    /**
     * A null nightMode throws on unboxing. It is caught, and the view comes back with only its id
     * set.
     */
    public static TextView createToolbarTitle(Activity mActivity,String paActionBarTitle,Boolean nightMode) {
        TextView titleView = new TextView(mActivity);
        titleView.setId(TOOL_BAR_TITLE_ID);
        try{
            int backgroundColor = Color.WHITE;
            int fontColor = Color.BLACK;
            // Night mode swaps the colours, giving white text on black.
            if(nightMode){
                backgroundColor = Color.BLACK;
                fontColor = Color.WHITE;
            }
            titleView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,Toolbar.LayoutParams.WRAP_CONTENT));
            titleView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
            titleView.setTypeface(Typeface.SANS_SERIF);

            titleView.setBackgroundColor(backgroundColor);
            titleView.setTextSize(18);
            titleView.setText(paActionBarTitle);
            titleView.setTextColor(fontColor);
        }catch (Exception ex)
        {
            paLog(LOG_TAG,"createToolbarTitle Exception: "+ex.getMessage());
        }
        return titleView;
    }

    /**
     * Capitalises each space-separated word. Example: "hello WORLD" becomes " Hello World", then
     * trim gives "Hello World"; "a  b" splits into a, an empty word and b, so the result is "A
     * B". Null or empty input is returned unchanged.
     */
    static String paToCamelCase(String value) {
        String output ="";
        try{
            if (TextUtils.isEmpty(value)) {
                return value;
            }
            String[] words = value.split(" ");
            if (words.length == 1) {
                output = paToProperCase(value);
            } else {
                for (String w : words) {
                    output +=" " +paToProperCase(w);
                }
            }
        }catch (Exception ex)
        {
            paLog(LOG_TAG,"paToCamelCase Exception: "+ex.getMessage());
        }
        return output.trim();
    }

    static String paToProperCase(String value) {
        String output = value;
        try{
            if(!TextUtils.isEmpty(value)){
                // Example: "mIXED" becomes "Mixed"; a single character is simply uppercased.
                output = value.substring(0, 1).toUpperCase() +
                        value.substring(1).toLowerCase();
            }
        }catch (Exception ex)
        {
            paLog(LOG_TAG,"paToProperCase Exception: "+ex.getMessage());
        }
        return output;
    }

    /**
     * Writes only when JSWebviewInterface.isLoggingEnabled() returns true. Tags longer than 20
     * characters are cut to 20. Synchronized on the class, so all log calls from every thread are
     * serialized.
     */
    public static synchronized void paLog(String className,String consoleMessage){
        try{
            if(JSWebviewInterface.isLoggingEnabled()){
                if(className.length() > 20){
                    className = className.substring(0,20);
                }
                Log.d(className,consoleMessage);
            }
        }catch (NullPointerException ex){
            Log.d("paLog","NullPointerException: "+ex.getMessage());
        }
        catch (Exception ex)
        {
            Log.d("paLog","paLog Exception: "+ex.getMessage());
        }

    }

    public static synchronized boolean isDebugMode() {
        return  false;
    }

    public static String getNativeAppUrl(String url){
        try{
            String[] splitUrls = url.split("\\?");
            if(splitUrls.length > 1){
                url = splitUrls[0] + "?isNativeApp=true&"+splitUrls[1];
            }
        }catch (Exception ex)
        {
            paLog(LOG_TAG,"GetNativeAppUrl Exception: "+ex.getMessage());
        }
        return  url;
    }

    static HashMap<String, String> getEndpointCredentials(PAMConfigurations pamConfigurations){
        HashMap<String, String> credentialsMap= new HashMap<>();
        // All three override fields must be non-empty; a null among them throws
        // NullPointerException, which is not caught here. With an empty environment type the code
        // falls through to the switch, and the empty string reaches the default branch.
        if((!pamConfigurations.environmentType_R.isEmpty()) && (!pamConfigurations.clientID_R.isEmpty()) && (!pamConfigurations.clientSecret_R.isEmpty())){
            credentialsMap.put("Client_Id", pamConfigurations.clientID_R);
            credentialsMap.put("Client_Secret", pamConfigurations.clientSecret_R);
            return credentialsMap;
        }
        String clientID = "YOUR_DEFAULT_CLIENT_ID";
        String clientSecret = "YOUR_DEFAULT_CLIENT_SECRET";
        String environmentType = pamConfigurations.environmentType_R;
        // Two environment constants get their own pair, four keep the initial pair, and every
        // other type, including unknown ones, gets empty strings.
        switch(environmentType){
            case PAMConfigurations.Paycor_Production_Env:
                clientID = "YOUR_PAYCOR_PROD_CLIENT_ID";
                clientSecret = "YOUR_PAYCOR_PROD_CLIENT_SECRET";
                break;
            case PAMConfigurations.Paycor_Stage_Env:
                clientID = "YOUR_PAYCOR_STAG_CLIENT_ID";
                clientSecret = "YOUR_PAYCOR_STAG_CLIENT_SECRET";
                break;
            case PAMConfigurations.Onshift_Production_Env:
            case PAMConfigurations.Onshift_Stage_Env:
            case PAMConfigurations.Production_Env:
            case PAMConfigurations.Staging_Env:
                break;
            case PAMConfigurations.Timhortons_Production_Env:
            case PAMConfigurations.Timhortons_Stage_Env:
            case PAMConfigurations.Storeforce_Production_Env:
            case PAMConfigurations.Storeforce_Stage_Env:
            default:
                clientID = "";
                clientSecret = "";
                break;
        }
        credentialsMap.put("Client_Id", clientID);
        credentialsMap.put("Client_Secret", clientSecret);
        return  credentialsMap;
    }

    static int getUserAccountTypeID(String userAccountType){
        // Returns 1 only for PayCardWalletUser, ignoring case; empty input and any other value
        // give 2. Null input throws.
        int accountTypeID = 2;
        if(!userAccountType.isEmpty()){
            if(userAccountType.compareToIgnoreCase("PayCardWalletUser") == 0){
                accountTypeID = 1;
            }
        }
        return accountTypeID;
    }

    /**
     * Quits the Looper and drops both references, so the next threadHandlerRQ call starts a new
     * thread. Work still queued on the old thread is discarded by quit.
     */
    void unInitialize() {
        if (workerThreadRQ != null) {
            workerThreadRQ.quit();
            workerThreadRQ = null;
            workerThreadHandlerRQ = null;
        }
    }

    public static void enableKeyboardSoftInputMode(Activity mActivity) {
        if (mActivity == null){
            return;
        }
        try{
            Handler mainHandler = new Handler(mActivity.getMainLooper());
            // Posted to the main thread because window attributes must be changed on the UI
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mActivity.getWindow()!=null){
                        //SOFT_INPUT_ADJUST_RESIZE
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        paLog(LOG_TAG,"enable lively setSoftInputMode, Value: "+ mActivity.getWindow().getAttributes().softInputMode);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            paLog(LOG_TAG,"enableKeyboardSoftInputMode Exception: "+ex.getMessage());
        }

    }

    public static void reset2AppKeyboardSoftInputMode(Activity mActivity) {
        if (mActivity == null){
            return;
        }
        try{
            Handler mainHandler = new Handler(mActivity.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mActivity.getWindow()!=null){
                        paLog(LOG_TAG,"Reset back to app softInputMode - Success, Value: "+ appKeyboardSoftInputMode);
                        // Reads the static field when run() executes, not when the task is posted,
                        // so a save made in between is the value that gets applied.
                        mActivity.getWindow().setSoftInputMode(appKeyboardSoftInputMode);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            paLog(LOG_TAG,"reset2AppKeyboardSoftInputMode Exception: "+ex.getMessage());
        }

    }

    public int getAppKeyboardSoftInputMode(){
        return appKeyboardSoftInputMode;
    }

    ArrayList<String> getCertifiedNavigationActionUrls(){
        // Returns the live list, not a copy; changes a caller makes affect later matching.
        return this.certifiedNavigationActionUrls;
    }

    public void saveAppKeyboardSoftInputMode(int softInputMode) {
        appKeyboardSoftInputMode = softInputMode;
    }
}
