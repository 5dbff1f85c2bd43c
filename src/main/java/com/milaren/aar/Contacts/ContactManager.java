/*
 * Answers the page's contact requests through the stored callbackContext. execute accepts only
 * "search". Without READ_CONTACTS it posts a permission request and leaves the callback pending;
 * with it, it reads every phone row. onActivityResult reads only the picked contact's rows. Both
 * paths pass through answerContacts, which turns any failure into one error answer, and
 * readContacts, which folds one cursor row per phone number into one JSON object per contact.
 * onActivityResult answers whatever callback the latest execute call stored, so execute must have
 * run first.
 */
package com.milaren.aar.Contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milaren.aar.JSWebviewInterface;
import com.milaren.aar.PASystem;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's contacts through the contacts provider. Each contact is answered as
 * {"name":..., "phoneNumbers":[{"dialingCode":..., "phoneNumber":...}]}.
 */
public class ContactManager {

    private static final String LOG_TAG = "ContactManager";

    /**
     * Passed to requestPermissions so that this permission result can be told apart from the
     * host's other requests.
     */
    public static final int PERMISSION_READ_CONTACTS_RQ = 3;

    /**
     * Replaced by each execute call, and read again by onActivityResult and answerContacts when a
     * later result arrives.
     */
    private JSWebviewInterface.MyCallbackInterface callbackContext;

    public ContactManager() {
    }

    /**
     * "search" answers every contact with a phone number. Without READ_CONTACTS it asks for it
     * and answers nothing; the permission result runs the search again.
     */
    public void execute(String action, JSONArray args, JSWebviewInterface.MyCallbackInterface callbackContext) {
        // Stored before anything else, so the picker result and the search after a permission
        // grant answer this same callback.
        this.callbackContext = callbackContext;
        if (!"search".equals(action)) {
            callbackContext.error(PASystem.getErrorMessage("Action not supported: " + action));
            return;
        }
        final Activity activity = callbackContext.getActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The request is posted to the activity's main looper, so it reaches the UI thread
            // whatever thread execute was called on.
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS_RQ);
                }
            });
            // Nothing is answered here: the callback stays open until the search runs again.
            return;
        }
        // A null selection and null arguments read every phone row of every contact.
        answerContacts(null, null);
    }

    /**
     * Answers the contact that the system contact picker returned.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives no data or no URI, and either case is answered as an error
        // instead of being read.
        if (data == null || data.getData() == null) {
            callbackContext.error(PASystem.getErrorMessage("No contact picked"));
            return;
        }
        // The URI's last segment is taken as the contact id: a URI ending in /contacts/42 reads
        // only rows whose CONTACT_ID is 42.
        answerContacts(Phone.CONTACT_ID + " = ?", new String[]{data.getData().getLastPathSegment()});
    }

    private void answerContacts(String selection, String[] selectionArgs) {
        try {
            // Success is answered only with the complete array. Any exception during the query or
            // the JSON building becomes a single error instead.
            callbackContext.success(readContacts(callbackContext.getActivity().getContentResolver(), selection, selectionArgs));
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "readContacts - Exception: " + e.getMessage());
            callbackContext.error(PASystem.getErrorMessage("Could not read contacts"));
        }
    }

    private static JSONArray readContacts(ContentResolver resolver, String selection, String[] selectionArgs) throws JSONException {
        // Keyed by contact id, so rows of one contact merge. Insertion order keeps the query's
        // DISPLAY_NAME sort.
        Map<String, JSONObject> contacts = new LinkedHashMap<>();
        // The getString indexes 0, 1 and 2 below depend on this column order.
        String[] projection = {Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, Phone.NUMBER};
        try (Cursor cursor = resolver.query(Phone.CONTENT_URI, projection, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME)) {
            // A null cursor from the resolver gives an empty array rather than an error.
            while (cursor != null && cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                JSONObject contact = contacts.get(contactId);
                // A contact's first row creates its entry and its name, and later rows only add
                // numbers. Rows (7, Ann, 111) and (7, Ann, 222) give one Ann with two phoneNumbers
                // entries.
                if (contact == null) {
                    contact = new JSONObject();
                    contact.put("name", cursor.getString(1));
                    contact.put("phoneNumbers", new JSONArray());
                    contacts.put(contactId, contact);
                }
                String number = cursor.getString(2);
                // A row without a number still keeps its contact, which then has an empty
                // phoneNumbers array.
                if (number != null) {
                    contact.getJSONArray("phoneNumbers").put(new JSONObject(JSWebviewInterface.getDialingCodePhoneNumber(number)));
                }
            }
        }
        return new JSONArray(contacts.values());
    }
}
