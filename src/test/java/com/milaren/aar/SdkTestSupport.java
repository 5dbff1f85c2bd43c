package com.milaren.aar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.milaren.aar.example.ExampleHostActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import partnerapi.LinkExternalClientUserServer;

/**
 * Drives the SDK as the example host joins it: page messages go in through the session WebView's
 * cordova_iab interface, and the SDK's answers come out as the JavaScript it evaluates there.
 */
public final class SdkTestSupport {

    public static final String CLIENT_ID = "example-client";
    public static final String CLIENT_SECRET = "example-secret";
    public static final String USER = "{\"employerID\":\"employer-1\",\"uniqueUserID\":\"user-1\",\"firstName\":\"Ada\",\"email\":\"ada@example.com\"}";

    private SdkTestSupport() {
    }

    /** Starts the partner API replacement and points the SDK's endpoint at it. */
    public static LinkExternalClientUserServer startServer() throws Exception {
        LinkExternalClientUserServer server = LinkExternalClientUserServer.start(CLIENT_ID, CLIENT_SECRET, 0);
        System.setProperty(PAMLinkExternalClientUserService.ENDPOINT_BASE_URL_PROPERTY, server.baseUrl());
        return server;
    }

    public static ActivityController<ExampleHostActivity> buildHost(String clientSecret, String user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra(ExampleHostActivity.EXTRA_CLIENT_ID, CLIENT_ID)
                .putExtra(ExampleHostActivity.EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(ExampleHostActivity.EXTRA_USER, user);
        return Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
    }

    /** Runs the main looper, moving its clock on, until the condition holds or ten seconds pass. */
    public static void waitFor(String what, Supplier<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.get()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The host's callback that starts with this name, once it arrives. */
    public static String awaitCallback(ExampleHostActivity host, String name) {
        waitFor(name, () -> host.callbacks.stream().anyMatch(c -> c.startsWith(name)));
        return host.callbacks.stream().filter(c -> c.startsWith(name)).findFirst().get();
    }

    public static WebView sessionWebview(ExampleHostActivity host) {
        waitFor("the session WebView", () -> host.pam.getMilarenWebview() != null);
        return host.pam.getMilarenWebview();
    }

    /** Posts a message as the web app does, through the cordova_iab interface. */
    public static void postPageMessage(ExampleHostActivity host, String message) {
        Object bridge = shadowOf(sessionWebview(host)).getJavascriptInterface("cordova_iab");
        ((LivelyWebviewControl.PAMWebAppJSBridge) bridge).postMessage(message);
    }

    /** The detail of the next event that the SDK dispatches into the page for this command. */
    public static JSONObject awaitPageEvent(ExampleHostActivity host, String command) throws Exception {
        WebView webView = sessionWebview(host);
        String prefix = "var evt = new CustomEvent('" + command + "',";
        waitFor("page event " + command, () -> {
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            return script != null && script.startsWith(prefix);
        });
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        webView.evaluateJavascript("", null);
        String value = script.substring(prefix.length(), script.lastIndexOf(");window.dispatchEvent(evt)"));
        return new JSONObject(value);
    }
}
