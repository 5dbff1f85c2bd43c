/*
 * Tests the rules and failure paths that the SDK's page jobs depend on, running on Robolectric:
 * navigation and redirect URL lists, toolbar title colours, credential fallback, endpoint URL
 * building under a system property, server response checks, user info parsing, file name and
 * Base64 checks on save, an exit URL carrying an error code, card text parsing and recogniser
 * failure. Private methods are reached through reflection with setAccessible. Answers that arrive
 * later are collected in CopyOnWriteArrayLists, which waitFor polls.
 */
package com.milaren.aar;

import static com.milaren.aar.SdkJobsTest.awaitPlaidWebview;
import static com.milaren.aar.SdkJobsTest.navigate;
import static com.milaren.aar.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.milaren.aar.example.ExampleHostActivity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void navigationListsMatchHostsAndSkipInAppUrls() {
        PASystem system = new PASystem();
        assertTrue(system.inNavigationActionList("https://pay.milaren.com/offers"));
        // A host that only contains the listed domain at its end or its start is refused, so
        // matching is on the host, not on a substring.
        assertFalse(system.inNavigationActionList("https://notmilaren.com/offers"));
        assertFalse(system.inNavigationActionList("https://milaren.com.evil.example/offers"));
        // A URL carrying oauth_state_id is not a navigation action. The next line shows that the
        // redirect list finds this parameter in upper case too.
        assertFalse(system.inNavigationActionList("https://app.milaren.com/callback?oauth_state_id=abc"));
        assertTrue(system.inRedirectAuthUrlsList("https://app.milaren.com/callback?OAUTH_STATE_ID=abc"));
        // isNativeApp=true and the /a/welcome path are not listed, while /welcome-back on the same
        // host is.
        assertFalse(system.inNavigationActionList("https://app.milaren.com/home?isNativeApp=true"));
        assertFalse(system.inNavigationActionList("https://app.milaren.com/a/welcome"));
        assertTrue(system.inNavigationActionList("https://app.milaren.com/welcome-back"));
        assertTrue(system.inNavigationActionList("https://www.moneypass.com/atm"));
        assertFalse(system.inNavigationActionList("https://example.com/page"));
        // These two URLs share a host and differ only in path, and only the sandbox OAuth login
        // page is listed.
        assertTrue(system.inNavigationActionList_ORG("https://cdn.plaid.com/link/v2/stable/sandbox-oauth-login.html?x=1"));
        assertFalse(system.inNavigationActionList_ORG("https://cdn.plaid.com/link/v2/stable/link.html"));
    }

    @Test
    public void toolbarTitleTextShowsOnItsBackgroundByDayAndNight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Day mode (false) gives black title text and night mode (true) white.
        assertEquals(Color.BLACK, PASystem.createToolbarTitle(activity, "Wallet", false).getCurrentTextColor());
        assertEquals(Color.WHITE, PASystem.createToolbarTitle(activity, "Wallet", true).getCurrentTextColor());
    }

    @Test
    public void credentialsComeFromConfigurationOrEnvironment() {
        // A non-empty id and secret in the configuration are returned as they are.
        Map<String, String> configured = PASystem.getEndpointCredentials(new PAMConfigurations("stag", "id-1", "secret-1"));
        assertEquals("id-1", configured.get("Client_Id"));
        assertEquals("secret-1", configured.get("Client_Secret"));
        // With empty configured values the lookup falls back by environment name, one field at a
        // time: the next line shows an empty secret falling back even when an id is configured.
        assertEquals("YOUR_PAYCOR_PROD_CLIENT_ID", PASystem.getEndpointCredentials(new PAMConfigurations("paycor_prod", "", "")).get("Client_Id"));
        assertEquals("YOUR_DEFAULT_CLIENT_SECRET", PASystem.getEndpointCredentials(new PAMConfigurations("onshift_stag", "id-1", "")).get("Client_Secret"));
        // An environment with no fallback gives an empty string, not null.
        assertEquals("", PASystem.getEndpointCredentials(new PAMConfigurations("timhortons_prod", "", "")).get("Client_Id"));
    }

    @Test
    public void endpointSettingReplacesOnlySchemeAndHost() throws Exception {
        Method endpoint = PAMLinkExternalClientUserService.class.getDeclaredMethod("getEndpointUrl", PAMConfigurations.class);
        endpoint.setAccessible(true);
        // The property is cleared so the built-in base applies, and it is restored in finally; if
        // it was unset before, it stays cleared afterwards.
        String saved = System.clearProperty(PAMLinkExternalClientUserService.ENDPOINT_BASE_URL_PROPERTY);
        try {
            assertEquals("https://api-prod.example/api/External/LinkExternalClientUser", endpoint.invoke(null, new PAMConfigurations("paycor_prod", "", "")));
            System.setProperty(PAMLinkExternalClientUserService.ENDPOINT_BASE_URL_PROPERTY, "http://127.0.0.1:8080");
            // Only the scheme and host come from the property, the
            // /api/External/LinkExternalClientUser path is kept, and the override applies to other
            // environments too.
            assertEquals("http://127.0.0.1:8080/api/External/LinkExternalClientUser", endpoint.invoke(null, new PAMConfigurations("onshift_stag", "", "")));
            assertEquals("http://127.0.0.1:8080/api/External/LinkExternalClientUser", endpoint.invoke(null, new PAMConfigurations(PAMConfigurations.Storeforce_Production_Env, "", "")));
            // An environment name with no endpoint gives an empty URL.
            assertEquals("", endpoint.invoke(null, new PAMConfigurations("qa", "", "")));
        } finally {
            if (saved != null) {
                System.setProperty(PAMLinkExternalClientUserService.ENDPOINT_BASE_URL_PROPERTY, saved);
            }
        }
    }

    @Test
    public void serverResponsesWithoutALinkOrNotJsonFail() throws Exception {
        PAMLinkExternalClientUserService service = new PAMLinkExternalClientUserService(false, new PASystem());
        List<String> errors = new CopyOnWriteArrayList<>();
        // Any success answer fails the test, and errors are collected in the order they arrive.
        service.delegate = new PAMWebServiceControl.PAMWebServiceControlInterface() {
            public void onWebServiceResponse(PACommands serviceType, String message) {
                fail("no response expected: " + message);
            }

            public void onWebServiceError(PACommands serviceType, String error) {
                errors.add(error);
            }
        };
        Method validate = PAMLinkExternalClientUserService.class.getDeclaredMethod("validateResponseFireEvent", String.class);
        validate.setAccessible(true);

        // An empty ConnectLink fails with EmptyLink, and the error carries the parsed server
        // response, so Balance 5 can be read back from it.
        validate.invoke(service, "{\"ConnectLink\":\"\",\"Balance\":5}");
        JSONObject emptyLink = new JSONObject(errors.get(0));
        assertEquals("EmptyLink", emptyLink.getString("apiErrorCode"));
        assertEquals(5, emptyLink.getJSONObject("serverResponse").getInt("Balance"));

        // A body that is not JSON fails as ValidationFailed, which is the second error collected.
        validate.invoke(service, "<html>Bad gateway</html>");
        assertEquals("ValidationFailed", new JSONObject(errors.get(1)).getString("apiErrorCode"));
    }

    @Test
    public void userInfoNeedsEmployerAndUniqueUserId() throws Exception {
        // A missing employerID or an empty uniqueUserID gives null, not a partly filled object.
        assertNull(PAMExternalClientUserInfo.clientUserInfoFromJson(new JSONObject("{\"uniqueUserID\":\"u\"}")));
        assertNull(PAMExternalClientUserInfo.clientUserInfoFromJson(new JSONObject("{\"employerID\":\"e\",\"uniqueUserID\":\"\"}")));
        PAMExternalClientUserInfo info = PAMExternalClientUserInfo.clientUserInfoFromJson(
                new JSONObject("{\"employerID\":\"e\",\"uniqueUserID\":\"u\",\"phoneNumber\":\"555\",\"userType\":\"PayCardWalletUser\"}"));
        assertEquals("e", info.employerID_R);
        assertEquals("555", info.phoneNumber_O);
        // Optional fields that are left out become empty strings, and userType PayCardWalletUser
        // maps to account type 1.
        assertEquals("", info.email_O);
        assertEquals(1, PASystem.getUserAccountTypeID(info.userType_O));
    }

    @Test
    public void fileNamesThatLeaveDownloadsMilarenOrBadBase64AreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileControl files = new FileControl(activity, new PASystem());
        List<String> results = new CopyOnWriteArrayList<>();
        files.delegate = new FileControl.FileControlInterface() {
            public void didFinishSavingFile(String status) {
                results.add("saved " + status);
            }

            public void didFailWithError(String error) {
                results.add(error);
            }
        };
        // Valid Base64 of one byte, so only the names decide the first two saves.
        String pdf = Base64.encodeToString("x".getBytes(), Base64.NO_WRAP);
        // A folder name and then a file name that climb with ../ are each refused; the third save
        // has safe names but text that is not Base64.
        files.SaveBase64File(new JSONObject("{\"detail\":{\"fileName\":\"a.pdf\",\"folderName\":\"../../Documents\",\"pdf\":\"" + pdf + "\"}}"));
        files.SaveBase64File(new JSONObject("{\"detail\":{\"fileName\":\"../b.pdf\",\"folderName\":\"statements\",\"pdf\":\"" + pdf + "\"}}"));
        files.SaveBase64File(new JSONObject("{\"detail\":{\"fileName\":\"c.pdf\",\"folderName\":\"statements\",\"pdf\":\"not base64!\"}}"));
        // Saves answer later, so the test waits for all three answers before checking them.
        waitFor("three answers", () -> results.size() == 3);
        assertEquals(List.of("Invalid file or folder name", "Invalid file or folder name"), results.subList(0, 2));
        assertTrue(results.get(2), results.get(2).startsWith("Base64 decoding Exception"));
    }

    @Test
    public void plaidExitWithAnErrorCodeAnswersTheError() throws Exception {
        ExampleHostActivity host = buildHost(CLIENT_SECRET, null).get();
        postPageMessage(host, "{\"value\":\"openplaid\",\"detail\":{\"token\":\"link-1\",\"redirectURL\":\"https://app.example.com/oauth\"}}");
        // navigate returns true when the exit URL is handled. The URL's error_code, error_type and
        // request_id come back in the openplaid event's detail, with error_code renamed to error.
        assertTrue(navigate(awaitPlaidWebview(host), "plaidlink://exit?error_code=INVALID_CREDENTIALS&error_type=ITEM_ERROR&request_id=r-1"));
        JSONObject detail = awaitPageEvent(host, "openplaid").getJSONObject("detail");
        assertEquals("INVALID_CREDENTIALS", detail.getString("error"));
        assertEquals("ITEM_ERROR", detail.getString("error_type"));
        assertEquals("r-1", detail.getString("request_id"));
    }

    @Test
    public void cardTextGivesNumberAndExpiry() {
        // The match also takes the expiry month 09, but the groups joined up to 16 digits,
        // 5555555555554444, already pass the Luhn check. The year 2031 is then cut to 31.
        Map<String, String> fields = CreditcardControl.getCardFields("BANK\n5555 5555 5555 4444 09/2031\nA CARDHOLDER");
        assertEquals("5555555555554444", fields.get("card-number"));
        assertEquals("09/31", fields.get("expiration-date"));

        // Neither 1234567890123456 (Luhn sum 64) nor that run with 13 appended (sum 69) passes the
        // check, and month 13 is out of range, so both fields are absent.
        Map<String, String> notACard = CreditcardControl.getCardFields("CALL 1234 5678 9012 3456 13/99");
        assertNull(notACard.get("card-number"));
        assertNull(notACard.get("expiration-date"));
    }

    @Test
    public void recogniserFailureReachesTheDelegate() {
        // The recogniser cannot run on the JVM, so either the task's failure listener or the
        // surrounding catch must reach didFailWithError with documentType and orientation
        // unchanged.
        CreditcardControl card = new CreditcardControl();
        List<String> errors = new CopyOnWriteArrayList<>();
        card.creditcardInterfaceDelegate = new CreditcardControl.CreditcardControlInterface() {
            public void didFinishRecognization(Map<String, String> fields, Bitmap image, String documentType, String orientation) {
                fail("ML Kit's recogniser cannot run on the JVM");
            }

            public void didFailWithError(String error, String documentType, String orientation) {
                errors.add(documentType + " " + orientation);
            }
        };
        card.getCreditcardFields("scancard", "front", Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        // Polled, because the failure may arrive after getCreditcardFields has returned.
        waitFor("the failure", () -> !errors.isEmpty());
        assertEquals("scancard front", errors.get(0));
    }
}
