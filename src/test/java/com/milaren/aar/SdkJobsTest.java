/*
 * Drives the SDK end to end under Robolectric through the example host activity, mostly one test
 * per job the SDK takes on for the host app. One local partner-API server is shared by the class:
 * it starts before any test and stops after all of them. Each test builds its own host from a
 * client secret and an optional user JSON. It then posts page messages into the session WebView,
 * or calls the SDK's public methods, and waits on the host's recorded callbacks or on events sent
 * back to the page. Private SDK fields are read by reflection to reach controls the host does not
 * expose. Permissions, location, contacts, installed packages and SMS are arranged through
 * Robolectric shadows, either granted up front or fed back through onRequestPermissionsResult
 * after the SDK has asked.
 */
package com.milaren.aar;

import static com.milaren.aar.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.milaren.aar.example.ExampleHostActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import partnerapi.LinkExternalClientUserServer;

/**
 * One test a job, through the example host as the host app joins the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    /**
     * Two granted results, matching the two location permissions asked for together; the tests
     * that return a single permission pass this same array.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Static so every test links against the same server; the connect-link check reads its baseUrl
     * to tell which host the SDK must point at.
     */
    private static LinkExternalClientUserServer server;

    /**
     * Must run before any host is built, since a host built with a user JSON sends its link
     * request straight away, as the linking tests show by awaiting its response.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTestSupport.startServer();
    }

    /**
     * Runs once after the last test, so a test must never stop the server itself.
     */
    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A host that links no user, with the session WebView ready for page messages. */
    private static ExampleHostActivity host() {
        ExampleHostActivity host = buildHost(CLIENT_SECRET, null).get();
        sessionWebview(host);
        return host;
    }

    /**
     * Reads a private field by name through ReflectionHelpers, so renaming a field in the SDK
     * breaks these tests only when they run, not when they compile.
     */
    private static Object field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /**
     * Grants on the application's shadow, so the grant holds for every activity. It has to happen
     * before the SDK checks; otherwise the SDK asks instead, which is the path the
     * permission-result tests take on purpose.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The one-element array lets the lambda keep what it found. getNextStartedActivity takes the
     * intent off the shadow's queue, so consecutive calls return successive launches; openExternal
     * relies on this to see the browser and then the mail composer.
     */
    private static Intent awaitStartedActivity(ExampleHostActivity host) {
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The last requested permission stays set after it is read, so the second call returns the
     * same request the wait saw; an earlier request in the same test would be hidden by a later
     * one.
     */
    private static ShadowActivity.PermissionsRequest awaitPermissionRequest(ExampleHostActivity host) {
        waitFor("a permission request", () -> shadowOf(host).getLastRequestedPermission() != null);
        return shadowOf(host).getLastRequestedPermission();
    }

    // 1. Set-up and activity lifecycle tracking

    @Test
    public void trackerFollowsTheHostAndItsEndUnInitialisesTheSdk() throws Exception {
        // The controller is kept so the test can drive pause, stop, restart and destroy itself.
        ActivityController<ExampleHostActivity> controller = buildHost(CLIENT_SECRET, null);
        ExampleHostActivity host = controller.get();
        // The tracker appears only after set-up has run, so the test waits for it before checking
        // that the SDK reports this host as its current activity.
        waitFor("the activity tracker", () -> field(host.pam, "activityTrackerInstance") != null);
        assertSame(host, host.pam.PluginsActivity());

        // Taken before unInitialize so the same system object can be watched bringing its worker
        // thread back when the host restarts.
        PASystem system = (PASystem) field(host.pam, "systemInstance");
        controller.pause().stop();
        system.unInitialize();
        controller.restart();
        waitFor("the worker thread to start again", () -> field(system, "workerThreadRQ") != null);

        // The thread is read from the worker handler's looper while the SDK is live; destroying
        // the host must then let that thread end, which isAlive checks.
        Thread worker = system.threadHandlerRQ().getLooper().getThread();
        controller.pause().stop().destroy();
        waitFor("the worker thread to end", () -> !worker.isAlive());
    }

    @Test
    public void hostWebviewStaysTheSdksWebview() {
        ExampleHostActivity host = host();
        WebView hostWebview = new WebView(host);
        JSWebviewInterface sdk = new JSWebviewInterface(host, hostWebview);
        // The wait needs both the control and its WebView to be set, because neither exists right
        // after the constructor returns.
        waitFor("the SDK's set-up", () -> field(sdk, "livelyWebviewInstance") != null
                && ((LivelyWebviewControl) field(sdk, "livelyWebviewInstance")).pamWebview != null);
        assertSame(hostWebview, sdk.getMilarenWebview());
    }

    // 2. Link a user, and 3. the device session it starts

    @Test
    public void linkingAUserStartsTheSessionWithItsConnectLink() throws Exception {
        ExampleHostActivity host = buildHost(CLIENT_SECRET, USER).get();
        // The callback text is the fixed prefix followed by the JSON response, so the prefix's
        // length is cut off before parsing.
        JSONObject response = new JSONObject(awaitCallback(host, "onWebServiceResponse: linkexternalclientuser ")
                .substring("onWebServiceResponse: linkexternalclientuser ".length()));
        assertEquals("PASS", response.getString("responseStatus"));
        String connectLink = response.getString("nativeConnectLink");
        // The link must lead to the test server's connect page with isNativeApp=true placed before
        // the token, the same rewrite GetNativeAppUrl performs in the utilities test.
        assertTrue(connectLink, connectLink.startsWith(server.baseUrl() + "/connect?isNativeApp=true&token="));

        WebView session = sessionWebview(host);
        // The session must load exactly the returned link, and being attached to the window shows
        // the overlay was added to the host.
        waitFor("the session page", () -> connectLink.equals(shadowOf(session).getLastLoadedUrl()));
        assertTrue(session.isAttachedToWindow());
        waitFor("the nav bar title", () -> "Wallet".contentEquals(((TextView) host.findViewById(PASystem.TOOL_BAR_TITLE_ID)).getText()));
        assertEquals(View.VISIBLE, ((View) host.findViewById(PASystem.TOOL_BAR_TITLE_ID).getParent()).getVisibility());
    }

    @Test
    public void linkingFailsWithoutUniqueUserIdOrWithWrongCredentials() {
        // The user JSON carries an employer id but no unique user id, so the server answers
        // ValidationFailed; the next host has good user data but a wrong secret, and gets 401.
        ExampleHostActivity noUserId = buildHost(CLIENT_SECRET, "{\"employerID\":\"employer-1\"}").get();
        assertTrue(awaitCallback(noUserId, "onWebServiceFailedWithError").contains("\"apiErrorCode\":\"ValidationFailed\""));

        ExampleHostActivity wrongSecret = buildHost("wrong-secret", USER).get();
        assertTrue(awaitCallback(wrongSecret, "onWebServiceFailedWithError").contains("\"apiErrorCode\":\"401\""));
    }

    @Test
    public void sessionEndsByThePageOrByTheHost() throws Exception {
        ExampleHostActivity host = buildHost(CLIENT_SECRET, USER).get();
        awaitCallback(host, "onWebServiceResponse");
        WebView session = sessionWebview(host);
        waitFor("the session page", () -> shadowOf(session).getLastLoadedUrl() != null);

        // The page's endDeviceSession passes its messageData, here "done", through to the host's
        // finished callback. The SDK then removes the overlay and blanks the WebView.
        postPageMessage(host, "{\"value\":\"endDeviceSession\",\"detail\":{\"messageData\":\"done\"}}");
        assertEquals("onDeviceSessionFinished: done", awaitCallback(host, "onDeviceSessionFinished"));
        waitFor("the overlay to go", () -> !session.isAttachedToWindow());
        assertEquals("about:blank", shadowOf(session).getLastLoadedUrl());

        // Callbacks are cleared so the next await can only match a message from this round, not
        // the earlier finish.
        host.callbacks.clear();
        host.pam.StartDeviceSession();
        waitFor("the session to show again", () -> session.isAttachedToWindow());
        host.pam.EndDeviceSession();
        // Ending from the host reports its own fixed reason, so the host can tell which of the
        // three ways the session ended.
        assertEquals("onDeviceSessionFinished: pam view control removed", awaitCallback(host, "onDeviceSessionFinished"));

        host.callbacks.clear();
        host.pam.StartDeviceSession();
        waitFor("the session to show again", () -> session.isAttachedToWindow());
        // The toolbar is the title's parent; clicking each ImageButton in it presses the back
        // button, the third way to end, with its own reason text.
        ViewGroup toolbar = (ViewGroup) host.findViewById(PASystem.TOOL_BAR_TITLE_ID).getParent();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals("onDeviceSessionFinished: Toolbar back button clicked", awaitCallback(host, "onDeviceSessionFinished"));

        // A new instance of the host, as after recreation, gets views of its own.
        ExampleHostActivity recreated = buildHost(CLIENT_SECRET, null).get();
        // Starting the session with another activity must move it there. The WebView is a new one,
        // not the old session, and its root is the recreated activity's decor view.
        host.pam.StartDeviceSession(recreated);
        LivelyWebviewControl lively = (LivelyWebviewControl) field(host.pam, "livelyWebviewInstance");
        waitFor("the session on the new instance", () -> lively.pamWebview != session && lively.pamWebview.isAttachedToWindow());
        assertSame(recreated.getWindow().getDecorView(), lively.pamWebview.getRootView());
    }

    @Test
    public void sessionStartedBeforeAnyLinkFails() {
        // No user was linked, so there is no connect link, and the start fails with this exact
        // text; the assertion compares it word for word, spelling included.
        ExampleHostActivity host = host();
        host.pam.StartDeviceSession();
        assertEquals("onDeviceSessionFailedWithError: ConnectLink url not set: load PAM configuations",
                awaitCallback(host, "onDeviceSessionFailedWithError"));
    }

    // 4. Page commands

    @Test
    public void getAppSettingEchoesItsDetail() throws Exception {
        ExampleHostActivity host = host();
        // The page's messages reach the SDK on the main thread, where the WebView may be touched.
        LivelyWebviewControl lively = (LivelyWebviewControl) field(host.pam, "livelyWebviewInstance");
        // The SDK's own delegate is kept so the proxy can forward every call to it unchanged.
        LivelyWebviewControl.LivelyWebviewControlInterface sdk = lively.livelyInterfaceDelegate;
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        lively.livelyInterfaceDelegate = (LivelyWebviewControl.LivelyWebviewControlInterface) Proxy.newProxyInstance(
                sdk.getClass().getClassLoader(), new Class<?>[]{LivelyWebviewControl.LivelyWebviewControlInterface.class}, (proxy, method, args) -> {
                    // Records whether each delegate call arrives on the main looper. The later
                    // comparison with List.of(true) needs exactly one call, made on the main
                    // thread.
                    onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                    return method.invoke(sdk, args);
                });
        postPageMessage(host, "{\"value\":\"getappsetting\",\"detail\":{\"theme\":\"dark\"}}");
        assertEquals("dark", awaitPageEvent(host, "getappsetting").getJSONObject("detail").getString("theme"));
        assertEquals(List.of(true), onMainThread);
    }

    @Test
    public void telCalOpensTheDialer() {
        ExampleHostActivity host = host();
        // telcal opens the dialer with a tel: URI rather than placing a call, so no call
        // permission is asked for.
        postPageMessage(host, "{\"value\":\"telcal\",\"detail\":{\"number\":\"5551234567\"}}");
        Intent dial = awaitStartedActivity(host);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234567", dial.getDataString());
    }

    @Test
    public void saveBase64FileWritesUnderDownloadsMilaren() throws Exception {
        ExampleHostActivity host = host();
        // NO_WRAP keeps line breaks out of the Base64 text, which is spliced straight into the
        // JSON string of the message.
        String pdf = Base64.encodeToString("%PDF-1.4 statement".getBytes(), Base64.NO_WRAP);
        postPageMessage(host, "{\"value\":\"savebase64file\",\"detail\":{\"fileName\":\"my statement.pdf\",\"folderName\":\"statements\",\"pdf\":\"" + pdf + "\"}}");
        // The space in "my statement.pdf" becomes a hyphen, giving my-statement.pdf, and
        // folderName becomes a subfolder of the SDK's folder under Downloads.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Milaren/statements/my-statement.pdf");
        assertEquals("File saved successfully in Folder: " + saved.getParent() + "/my-statement.pdf",
                awaitPageEvent(host, "savebase64file").getString("detail"));
        // Reading the bytes back shows the Base64 content was decoded before it was written, not
        // stored as text.
        assertEquals("%PDF-1.4 statement", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void getGpsAnswersTheDeviceLocation() throws Exception {
        // Granted before the host is built, so the SDK answers at once instead of asking, unlike
        // grantedLocationSendsTheLocation.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ExampleHostActivity host = host();
        Location location = setLocation(host, 40.7128, -74.006);
        postPageMessage(host, "{\"value\":\"getgps\"}");
        JSONObject detail = awaitPageEvent(host, "getgps").getJSONObject("detail");
        // A delta of 0 means the coordinates must come back unchanged, with no rounding.
        assertEquals(location.getLatitude(), detail.getDouble("latitude"), 0);
        assertEquals(location.getLongitude(), detail.getDouble("longitude"), 0);
    }

    /**
     * Only the network provider gets a fix. Enabling that provider as well as setting its last
     * known location lets the location lookup answer without waiting for updates.
     */
    private static Location setLocation(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        return location;
    }

    @Test
    public void getContactsAnswersEachContactWithItsNumbers() throws Exception {
        grant(Manifest.permission.READ_CONTACTS);
        ExampleHostActivity host = host();
        putContacts();
        postPageMessage(host, "{\"value\":\"getcontacts\"}");
        assertContacts(awaitPageEvent(host, "getcontacts").getJSONArray("detail"));
    }

    private static void putContacts() {
        // rows is static and outlives a test, so it is cleared before new rows are added. Each row
        // is id, name and number; the two rows with id 1 are one contact with two numbers.
        FakeContactsProvider.rows.clear();
        FakeContactsProvider.rows.add(new String[]{"1", "Ada Lovelace", "+44 7911123456"});
        FakeContactsProvider.rows.add(new String[]{"1", "Ada Lovelace", "5551234567"});
        FakeContactsProvider.rows.add(new String[]{"2", "Alan Turing", "923001234567"});
        // Registers the fake under the contacts authority, so queries for contacts resolve to
        // these rows.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static void assertContacts(JSONArray contacts) throws Exception {
        // Three rows give two contacts, grouped by id. "+44 7911123456" splits into dialing code
        // "+44" and number "7911123456", and "923001234567" is given dialing code "+92".
        assertEquals(2, contacts.length());
        JSONObject ada = contacts.getJSONObject(0);
        assertEquals("Ada Lovelace", ada.getString("name"));
        assertEquals("+44", ada.getJSONArray("phoneNumbers").getJSONObject(0).getString("dialingCode"));
        assertEquals("7911123456", ada.getJSONArray("phoneNumbers").getJSONObject(0).getString("phoneNumber"));
        assertEquals("5551234567", ada.getJSONArray("phoneNumbers").getJSONObject(1).getString("phoneNumber"));
        assertEquals("+92", contacts.getJSONObject(1).getJSONArray("phoneNumbers").getJSONObject(0).getString("dialingCode"));
    }

    @Test
    public void contactPickerResultAnswersThePickedContact() throws Exception {
        grant(Manifest.permission.READ_CONTACTS);
        ExampleHostActivity host = host();
        putContacts();
        postPageMessage(host, "{\"value\":\"getcontacts\"}");
        // The first answer is awaited before the pick, so the page's own request has been fully
        // handled when the picker result arrives.
        awaitPageEvent(host, "getcontacts");

        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        host.startActivityForResult(pick, 1000);
        // The picked URI ends in contact id 2, so the answer holds only that contact, the one row
        // with id 2.
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2"));
        // Delivers the result for the intent started just above, with request code 1000, as the
        // picker would.
        shadowOf(host).receiveResult(pick, android.app.Activity.RESULT_OK, picked);
        JSONArray contacts = awaitPageEvent(host, "getcontacts").getJSONArray("detail");
        assertEquals(1, contacts.length());
        assertEquals("Alan Turing", contacts.getJSONObject(0).getString("name"));
    }

    @Test
    public void sendNativeAppVersionAnswersAppAndDeviceInfo() throws Exception {
        ExampleHostActivity host = host();
        postPageMessage(host, "{\"value\":\"SendNativeAppVersion\"}");
        JSONObject detail = awaitPageEvent(host, "SendNativeAppVersion").getJSONObject("detail");
        // The answer nests the SDK version and package name under AppInfo and the API level under
        // DeviceInfo, while model sits at the top level of detail.
        assertEquals(JSWebviewInterface.PAM_VERSION, detail.getJSONObject("AppInfo").getString("sdkVersion"));
        assertEquals(host.getPackageName(), detail.getJSONObject("AppInfo").getString("packageName"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), detail.getJSONObject("DeviceInfo").getString("apiLevel"));
        assertEquals(Build.MODEL, detail.getString("model"));
    }

    @Test
    public void currentUserInfoSendsThePushToken() throws Exception {
        ExampleHostActivity host = host();
        // The token is stored before the page asks. The page's user info is then answered with a
        // "savegcm" event, a name that differs from the command, carrying the token and the same
        // userID.
        JSWebviewInterface.DidReceiveRegistrationTokenFcmNotification(host, "push-token-1");
        postPageMessage(host, "{\"value\":\"sendcurrentuserinfotoapp\",\"detail\":{\"userID\":\"42\"}}");
        JSONObject detail = awaitPageEvent(host, "savegcm").getJSONObject("detail");
        assertEquals("push-token-1", detail.getString("GCMToken"));
        assertEquals(42, detail.getInt("userID"));
    }

    @Test
    public void getFcmNotificationDataAnswersEmpty() throws Exception {
        ExampleHostActivity host = host();
        postPageMessage(host, "{\"value\":\"getfcmnotificationdata\"}");
        // With no notification pending, the answer's detail is an empty string rather than an
        // object.
        assertEquals("", awaitPageEvent(host, "getfcmnotificationdata").getString("detail"));
    }

    @Test
    public void openPlaidAnswersTheLinkedAccount() throws Exception {
        ExampleHostActivity host = host();
        postPageMessage(host, "{\"value\":\"openplaid\",\"detail\":{\"token\":\"link-sandbox-1\",\"redirectURL\":\"https://app.example.com/oauth\"}}");
        // openplaid adds a further WebView over the session and loads the link page with the given
        // token in its query.
        WebView plaid = awaitPlaidWebview(host);
        assertEquals("https://cdn.plaid.com/link/v2/stable/link.html?isWebview=true&isMobile=true&token=link-sandbox-1",
                shadowOf(plaid).getLastLoadedUrl());

        assertTrue(navigate(plaid, "plaidlink://connected?public_token=public-1&institution_name=Chase&account_id=acc-1"));
        JSONObject detail = awaitPageEvent(host, "openplaid").getJSONObject("detail");
        assertEquals("public-1", detail.getString("public_token"));
        assertEquals("Chase", detail.getString("institutionName"));
        assertEquals("acc-1", new JSONObject(detail.getString("metadata")).getString("account_id"));
    }

    static WebView awaitPlaidWebview(ExampleHostActivity host) {
        WebView[] found = new WebView[1];
        // Searches the whole decor view on each poll, because the link WebView is added some time
        // after the page message; the array carries the match out of the lambda.
        waitFor("the Plaid WebView", () -> (found[0] = findPlaidWebview(host.getWindow().getDecorView())) != null);
        return found[0];
    }

    /**
     * Depth-first search. A visible WebView is matched only if its last loaded URL starts with the
     * link CDN prefix. A WebView is itself a ViewGroup, but once it is visible its children are
     * never searched, while the children of a hidden one still are. Visibility is that view's own,
     * not its ancestors'.
     */
    private static WebView findPlaidWebview(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.startsWith("https://cdn.plaid.com/") ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findPlaidWebview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands a navigation to the WebView's client, as the WebView does. */
    static boolean navigate(WebView webView, String url) {
        // Calls the installed client directly. A true result means the SDK handled the URL and the
        // WebView would not load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url));
    }

    static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, not a redirect, and with no headers; only the URL
        // differs between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void openExternalOpensTheBrowserOrTheMailComposer() throws Exception {
        ExampleHostActivity host = host();
        // An http link is echoed back to the page and opened with ACTION_VIEW, while a mailto link
        // is opened with ACTION_SENDTO.
        postPageMessage(host, "{\"value\":\"openexternal\",\"detail\":\"https://example.com/help\"}");
        assertEquals("https://example.com/help", awaitPageEvent(host, "openexternal").getString("detail"));
        Intent browser = awaitStartedActivity(host);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());

        postPageMessage(host, "{\"value\":\"openexternal\",\"detail\":\"mailto:help@example.com\"}");
        Intent mail = awaitStartedActivity(host);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void pushWalletLaunchesAnInstalledWalletOnly() throws Exception {
        ExampleHostActivity host = host();
        postPageMessage(host, "{\"value\":\"pushwalletgetstatus\"}");
        // With no wallet installed nothing is sent back to wait for, so the test waits a fixed 600
        // ms and then checks that nothing was launched.
        long checked = System.currentTimeMillis() + 600;
        waitFor("the wallet check", () -> System.currentTimeMillis() > checked);
        assertNull(shadowOf(host).getNextStartedActivity());

        // This package is installed with no launcher activity, so the SDK finds it but cannot
        // launch it, and only logs the error.
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.samsung.android.spayfw";
        shadowOf(host.getPackageManager()).installPackage(noLauncher);
        postPageMessage(host, "{\"value\":\"pushwalletgetstatus\"}");
        waitFor("the launch error", () -> ShadowLog.getLogsForTag("JSWebviewInterface").stream().anyMatch(l -> l.msg.equals("onError: Couldn't launch wallet")));

        String wallet = "com.google.android.apps.walletnfcrel";
        PackageInfo info = new PackageInfo();
        info.packageName = wallet;
        shadowOf(host.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(wallet, wallet + ".MainActivity");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter on the second package's activity gives it a launch intent, so the
        // status comes back "true" and that package is started.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(main, launcher);

        postPageMessage(host, "{\"value\":\"pushwalletgetstatus\"}");
        assertEquals("true", awaitPageEvent(host, "pushwalletgetstatus").getJSONObject("detail").getString("onGetStatus"));
        assertEquals(wallet, awaitStartedActivity(host).getComponent().getPackageName());
    }

    @Test
    public void socialSharingOpensTheShareSheet() {
        ExampleHostActivity host = host();
        postPageMessage(host, "{\"value\":\"socialsharing\",\"detail\":{\"message\":\"Join me\",\"subject\":\"Wallet\",\"url\":\"https://example.com\"}}");
        Intent chooser = awaitStartedActivity(host);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // Message and URL are joined with one space into the shared text, the subject is carried
        // as its own extra, and the share intent is wrapped in a chooser.
        assertEquals("Join me https://example.com", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Wallet", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void scannedDocumentAndCardAnswerThePage() throws Exception {
        ExampleHostActivity host = host();
        // A plain grey bitmap is handed over as the captured photo; the checks only need some
        // image to come back, not anything recognised in it.
        Bitmap photo = Bitmap.createBitmap(1024, 640, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ScannerControl scanner = (ScannerControl) field(host.pam, "scannerControlInstance");

        postPageMessage(host, "{\"value\":\"scandocument\",\"detail\":{\"front\":true}}");
        // The scanner records which scan is running. The test waits for that before calling the
        // camera's delegate directly, as a finished capture would.
        waitFor("the scan to start", () -> "scandocument".equals(scanner.getDocumentScanType()));
        ((CameraControl) field(scanner, "cameraControlInstance")).cameraInterfaceDelegate.didFinishTakingPhoto(photo, "scandocument", "front");
        JSONObject document = awaitPageEvent(host, "scandocument").getJSONObject("detail");
        assertEquals("true", document.getString("success"));
        assertFalse(document.getString("documentImage").isEmpty());

        postPageMessage(host, "{\"value\":\"scancard\"}");
        waitFor("the card scan to start", () -> "scancard".equals(scanner.getDocumentScanType()));
        ((CreditcardControl) field(scanner, "creditcardInstance")).creditcardInterfaceDelegate.didFinishRecognization(
                CreditcardControl.getCardFields("VISA\n4111 1111 1111 1111\nVALID THRU 12/27"), photo, "scancard", "front");
        JSONObject card = awaitPageEvent(host, "scancard").getJSONObject("detail");
        assertEquals("4111111111111111", card.getString("card-number"));
        assertEquals("12/27", card.getString("expiration-date"));
        assertFalse(card.getString("cardImage").isEmpty());
    }

    // 5. Deep links and new intents

    @Test
    public void deepLinkIntentSendsTheRebuiltLink() throws Exception {
        ActivityController<ExampleHostActivity> controller = buildHost(CLIENT_SECRET, null);
        ExampleHostActivity host = controller.get();
        sessionWebview(host);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.com/wallet/offers?type=dlink&id=3")));
        assertEquals("https://app.example.com/wallet/offers", awaitPageEvent(host, "deeplinkcall").getString("detail"));
        assertFalse(host.pam.ProcessOnNewIntent(Uri.parse("https://app.example.com/wallet/offers?id=3")));

        postPageMessage(host, "{\"value\":\"openplaid\",\"detail\":{\"token\":\"link-1\",\"redirectURL\":\"https://app.example.com/oauth\"}}");
        WebView plaid = awaitPlaidWebview(host);
        // An OAuth return intent while the link WebView is open reloads it, passing the whole
        // incoming URL, query included, as receivedRedirectUri.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example.com/oauth?oauth_state_id=state-1")));
        waitFor("Link to reload", () -> shadowOf(plaid).getLastLoadedUrl().contains("receivedRedirectUri="));
        assertEquals("https://app.example.com/oauth?oauth_state_id=state-1",
                Uri.parse(shadowOf(plaid).getLastLoadedUrl()).getQueryParameter("receivedRedirectUri"));
    }

    // 6. Navigation

    @Test
    public void navigationOpensListedLinksAndLeavesInAppOnes() throws Exception {
        ExampleHostActivity host = host();
        // The public method returns true for a listed external link and opens it with ACTION_VIEW;
        // for a link on the app's own host it returns false and leaves loading to the WebView.
        assertTrue(host.pam.processWebviewNavigationAction("https://maps.google.com/?q=atm"));
        assertEquals("https://maps.google.com/?q=atm", awaitStartedActivity(host).getDataString());
        assertFalse(host.pam.processWebviewNavigationAction("https://app.milaren.com/for-you"));

        WebView session = sessionWebview(host);
        // The same rule applies when the session WebView's client meets these URLs during
        // navigation.
        assertTrue(navigate(session, "https://www.moneypass.com/atm-locator"));
        assertEquals("https://www.moneypass.com/atm-locator", awaitStartedActivity(host).getDataString());
        assertFalse(navigate(session, "https://app.milaren.com/welcome"));
    }

    // 7. Push

    @Test
    public void foregroundNotificationReachesThePage() throws Exception {
        ExampleHostActivity host = host();
        // A notification in the foreground reaches the page as a getfcmnotificationdata event with
        // wasTapped "true"; a tapped notification's response is forwarded the same way.
        JSWebviewInterface.WillPresentForegroundNotification("{\"title\":\"Pay day\",\"body\":\"Funds arrived\"}");
        JSONObject detail = awaitPageEvent(host, "getfcmnotificationdata").getJSONObject("detail");
        assertEquals("Pay day", detail.getString("title"));
        assertEquals("Funds arrived", detail.getString("body"));
        assertEquals("true", detail.getString("wasTapped"));

        JSWebviewInterface.DidReceiveNotificationResponse("{\"title\":\"Offer\",\"body\":\"Tap to see\"}");
        assertEquals("Offer", awaitPageEvent(host, "getfcmnotificationdata").getJSONObject("detail").getString("title"));
    }

    // 8. Permission results resume what asked

    @Test
    public void grantedLocationSendsTheLocation() throws Exception {
        ExampleHostActivity host = host();
        setLocation(host, 51.5072, -0.1276);
        postPageMessage(host, "{\"value\":\"getgps\"}");
        // Nothing was granted, so the SDK asks with request code 1. The shadow grant comes before
        // the result, so a permission check made while resuming the kept request passes.
        assertEquals(1, awaitPermissionRequest(host).requestCode);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, GRANTED);
        assertEquals(51.5072, awaitPageEvent(host, "getgps").getJSONObject("detail").getDouble("latitude"), 0);
    }

    @Test
    public void grantedContactsSendsTheContacts() throws Exception {
        ExampleHostActivity host = host();
        putContacts();
        postPageMessage(host, "{\"value\":\"getcontacts\"}");
        // Contacts are asked for with request code 3; once granted, the kept request is answered
        // with all the contacts, as in the direct test.
        assertEquals(3, awaitPermissionRequest(host).requestCode);
        grant(Manifest.permission.READ_CONTACTS);
        host.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS}, GRANTED);
        assertContacts(awaitPageEvent(host, "getcontacts").getJSONArray("detail"));
    }

    @Test
    public void grantedSmsSendsTheKeptMessage() {
        ExampleHostActivity host = host();
        // Sharing with phoneNumbers goes by SMS, so the SDK asks for SEND_SMS with code 401 and
        // keeps the message until the grant, then sends it to that number.
        postPageMessage(host, "{\"value\":\"socialsharing\",\"detail\":{\"message\":\"Join me\",\"phoneNumbers\":\"5551234567\"}}");
        assertEquals(401, awaitPermissionRequest(host).requestCode);
        grant(Manifest.permission.SEND_SMS);
        host.onRequestPermissionsResult(401, new String[]{Manifest.permission.SEND_SMS}, GRANTED);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234567", sent.getDestinationAddress());
        assertEquals("Join me", sent.getText());
    }

    @Test
    public void grantedCameraOpensTheCamera() {
        ExampleHostActivity host = host();
        postPageMessage(host, "{\"value\":\"scancard\"}");
        assertEquals(CameraControl.PERMISSION_SEND_CAMERA_RQ, awaitPermissionRequest(host).requestCode);
        // View id 500 is absent until the camera is granted, and becomes a PreviewView afterwards.
        assertNull(host.findViewById(500));
        grant(Manifest.permission.CAMERA);
        host.onRequestPermissionsResult(501, new String[]{Manifest.permission.CAMERA}, GRANTED);
        waitFor("the camera preview", () -> host.findViewById(500) instanceof PreviewView);
    }

    @Test
    public void grantedStorageSavesTheKeptFile() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 so the storage permission is asked for. The real value is
        // restored in finally, so a failing assertion cannot leave the forced value in place.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ExampleHostActivity host = host();
            String pdf = Base64.encodeToString("kept".getBytes(), Base64.NO_WRAP);
            // An empty folderName puts the file in the default pam_sdk folder, as the path checked
            // below shows.
            postPageMessage(host, "{\"value\":\"savebase64file\",\"detail\":{\"fileName\":\"kept.pdf\",\"folderName\":\"\",\"pdf\":\"" + pdf + "\"}}");
            assertEquals(FileControl.PERMISSION_FILE_STORAGE_RQ, awaitPermissionRequest(host).requestCode);
            grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            host.onRequestPermissionsResult(600, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRANTED);
            assertTrue(awaitPageEvent(host, "savebase64file").getString("detail").endsWith("/Milaren/pam_sdk/kept.pdf"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // 9. Payment button

    @Test
    public void paymentButtonFollowsItsTypeAmountAndStyle() {
        ExampleHostActivity host = host();
        // Buy with an amount of 5 adds the "& Get $5" suffix. The black style gives a black
        // background with white text, and child 2 is the logo image.
        PAMPaymentButtonControl buy = host.pam.PaymentButtonControl(host, 5, PAMPaymentButtonControl.PAMButtonType.Buy, PAMPaymentButtonControl.PAMButtonStyle.black);
        assertEquals("Buy with Brightwage & Get $5", ((Button) buy.findViewById(112)).getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) buy.getBackground()).getColor());
        assertEquals(Color.WHITE, ((Button) buy.findViewById(112)).getCurrentTextColor());
        assertNotNull(((ImageView) buy.getChildAt(2)).getDrawable());

        // With amount 0 the suffix is left out. The white style swaps the colours, and this
        // overload takes no context.
        PAMPaymentButtonControl pay = host.pam.PaymentButtonControl(0, PAMPaymentButtonControl.PAMButtonType.Pay, PAMPaymentButtonControl.PAMButtonStyle.white);
        assertEquals("Pay with Brightwage", ((Button) pay.findViewById(112)).getText().toString());
        assertEquals(Color.WHITE, ((ColorDrawable) pay.getBackground()).getColor());
        assertEquals(Color.BLACK, ((Button) pay.findViewById(112)).getCurrentTextColor());
    }

    // 10. Utilities

    @Test
    public void utilitiesSplitNumbersAndPaths() {
        ExampleHostActivity host = host();
        // A leading "+" code is split off, and a number without one is given "+1".
        assertEquals("+44", JSWebviewInterface.getDialingCodePhoneNumber("+44 7911123456").get("dialingCode"));
        assertEquals("+1", JSWebviewInterface.getDialingCodePhoneNumber("5551234567").get("dialingCode"));
        // The last path segment, here the id 3, is dropped.
        assertEquals("wallet/offers", host.pam.getPathFromDeepLink("wallet/offers/3"));
        // isNativeApp=true is put before the existing query parameters.
        assertEquals("https://a.example/s?isNativeApp=true&token=1", JSWebviewInterface.GetNativeAppUrl("https://a.example/s?token=1"));
        assertNull(host.pam.getLicense(host));
        host.pam.showToastMessage("Saved");
        // The toast is posted to the main looper, so it shows only after the looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
