package com.milaren.aar;

import static com.milaren.aar.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.milaren.aar.example.ExampleHostActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import partnerapi.LinkExternalClientUserServer;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    private static LinkExternalClientUserServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void linkingAUserStartsTheSessionWithItsConnectLink() throws Exception {
        ActivityController<ExampleHostActivity> controller = buildHost(CLIENT_SECRET, USER);
        ExampleHostActivity host = controller.get();
        String response = awaitCallback(host, "onWebServiceResponse");
        assertTrue(response, response.contains("isNativeApp=true"));
        waitFor("the session page", () -> shadowOf(sessionWebview(host)).getLastLoadedUrl() != null);
        assertTrue(shadowOf(sessionWebview(host)).getLastLoadedUrl().contains("isNativeApp=true"));
    }
}
