/*
 * Walks one session from end to end. It starts the replacement server, builds the host with valid
 * credentials, and waits for the link response and the session page to load. It then posts four
 * page messages through the bridge and prints what the SDK did with each. getappsetting and
 * SendNativeAppVersion are answered as page events, telcal as a started activity, and
 * enddevicesession as a host callback. The server is stopped in finally, so a timed-out wait does
 * not leave it running.
 */
package com.milaren.aar.example;

import static com.milaren.aar.SdkTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import partnerapi.LinkExternalClientUserServer;

/**
 * Runs the example host under Robolectric against the partner API replacement and prints what came
 * back (the README's example command; not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        LinkExternalClientUserServer server = startServer();
        try {
            ExampleHostActivity host = buildHost(CLIENT_SECRET, USER).get();
            System.out.println("host -> LinkExternalClient " + USER);
            System.out.println("SDK  -> " + awaitCallback(host, "onWebServiceResponse"));
            // The WebView exists before it loads anything, so this waits separately until it has
            // loaded a URL.
            waitFor("the session page", () -> shadowOf(sessionWebview(host)).getLastLoadedUrl() != null);
            System.out.println("session WebView loaded " + shadowOf(sessionWebview(host)).getLastLoadedUrl());

            page(host, "{\"value\":\"getappsetting\",\"detail\":{\"theme\":\"dark\",\"language\":\"en\"}}");
            System.out.println("page -> getappsetting; SDK -> " + awaitPageEvent(host, "getappsetting"));
            page(host, "{\"value\":\"SendNativeAppVersion\"}");
            System.out.println("page -> SendNativeAppVersion; SDK -> " + awaitPageEvent(host, "SendNativeAppVersion"));
            page(host, "{\"value\":\"telcal\",\"detail\":{\"number\":\"5551234567\"}}");
            // A one-element array lets the lambda keep the intent it took, because
            // getNextStartedActivity removes that intent from the queue and a second call would
            // not return it again.
            Intent[] dial = new Intent[1];
            waitFor("the dialer", () -> (dial[0] = shadowOf(host).getNextStartedActivity()) != null);
            System.out.println("page -> telcal; SDK -> started " + dial[0].getAction() + " " + dial[0].getDataString());
            page(host, "{\"value\":\"enddevicesession\",\"detail\":{\"messageData\":\"user finished\"}}");
            System.out.println("SDK  -> " + awaitCallback(host, "onDeviceSessionFinished"));
        } finally {
            server.stop();
        }
    }

    /**
     * Each message is printed before it is posted, so the log shows the page's and the SDK's turns
     * in order.
     */
    private static void page(ExampleHostActivity host, String message) {
        System.out.println("page -> cordova_iab.postMessage " + message);
        postPageMessage(host, message);
    }
}
