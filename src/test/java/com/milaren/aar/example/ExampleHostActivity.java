/*
 * Plays the host app's role under Robolectric. onCreate builds a JSWebviewInterface from the
 * intent's credentials, registers the activity as its listener, and calls LinkExternalClient with
 * the intent's user JSON. When onWebServiceResponse brings a nativeConnectLink, it passes that
 * link to StartDeviceSessionWithUrl, so a device session starts only after linking has answered.
 * Every listener callback and every JSON parse failure is appended to callbacks as text, and the
 * tests search that list by prefix. The last three overrides hand system results and new intents
 * to the SDK after the activity's own handling.
 */
package com.milaren.aar.example;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.milaren.aar.JSWebviewInterface;
import com.milaren.aar.PAMConfigurations;
import com.milaren.aar.PAMPluginsListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host app's part and no more: it creates the SDK, listens to it, links the user given in its
 * intent, starts the device session with the link that comes back, and hands permission results,
 * activity results and new intents to the SDK.
 */
public class ExampleHostActivity extends AppCompatActivity implements PAMPluginsListener {

    public static final String EXTRA_CLIENT_ID = "clientId";
    public static final String EXTRA_CLIENT_SECRET = "clientSecret";
    /** The user to link, as the JSON that LinkExternalClient takes. */
    public static final String EXTRA_USER = "user";

    /**
     * Assigned in onCreate, so it is null until the activity has been created; the tests reach the
     * session WebView through it.
     */
    public JSWebviewInterface pam;
    /** Each PAMPluginsListener callback, as "name: arguments". */
    public final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because AppCompatActivity needs an AppCompat theme and fails
        // when its views are created without one.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        // Client id and secret are read straight from the intent extras, so a missing extra
        // reaches the SDK as null.
        PAMConfigurations configurations = new PAMConfigurations(PAMConfigurations.Staging_Env,
                getIntent().getStringExtra(EXTRA_CLIENT_ID), getIntent().getStringExtra(EXTRA_CLIENT_SECRET),
                "Wallet", true, true);
        pam = new JSWebviewInterface(this, configurations);
        // The listener is registered before linking starts, so the link response has a listener to
        // reach.
        pam.SetPluginsEventListener(this);

        String user = getIntent().getStringExtra(EXTRA_USER);
        // Without a user extra nothing is linked and no session starts; a malformed one is
        // recorded as a "bad user JSON" callback instead of failing onCreate.
        if (user != null) {
            try {
                pam.LinkExternalClient(new JSONObject(user));
            } catch (JSONException e) {
                callbacks.add("bad user JSON: " + e.getMessage());
            }
        }
    }

    @Override
    public void onWebServiceResponse(String requestCommand, String response) {
        callbacks.add("onWebServiceResponse: " + requestCommand + " " + response);
        try {
            // optString gives an empty string when the key is absent, so a JSON response without
            // nativeConnectLink is only recorded, while a body that is not JSON at all lands in
            // the catch below.
            String connectLink = new JSONObject(response).optString("nativeConnectLink");
            if (!connectLink.isEmpty()) {
                pam.StartDeviceSessionWithUrl(connectLink);
            }
        } catch (JSONException e) {
            callbacks.add("bad response JSON: " + e.getMessage());
        }
    }

    @Override
    public void onWebServiceFailedWithError(String requestCommand, String error) {
        callbacks.add("onWebServiceFailedWithError: " + requestCommand + " " + error);
    }

    @Override
    public void onDeviceSessionFinished(String result) {
        callbacks.add("onDeviceSessionFinished: " + result);
    }

    @Override
    public void onDeviceSessionFailedWithError(String error) {
        callbacks.add("onDeviceSessionFailedWithError: " + error);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each result is handed on to the SDK unchanged, after the activity's own handling.
        pam.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pam.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent's data URI reaches the SDK, so a new intent with no data passes null.
        pam.ProcessOnNewIntent(intent.getData());
    }
}
