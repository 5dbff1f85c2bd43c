/*
 * Serves the static rows list as a content provider, so the contacts code can run its real query
 * in tests. query builds a MatrixCursor with exactly the requested columns, finding each column's
 * position in the row by its name. It keeps a row only when there is no selection, or when the
 * selection starts with the contact id column and its first argument equals the row's id. Writes
 * change nothing.
 */
package com.milaren.aar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts provider's phone rows, in memory, for the contacts jobs: each row is contact id,
 * display name and number. It answers the projection it is asked for, filtered by "contact_id = ?".
 */
public class FakeContactsProvider extends ContentProvider {

    /**
     * Static, so rows added by one test remain for later queries until they are cleared.
     */
    public static final List<String[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> columns = List.of(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER);
        MatrixCursor cursor = new MatrixCursor(projection);
        // Rows come back in list order, because sortOrder is not applied.
        for (String[] row : rows) {
            // Any selection that does not start with the contact id column drops every row.
            if (selection != null && !(selection.startsWith(Phone.CONTACT_ID) && row[0].equals(selectionArgs[0]))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Maps each requested column name to its position in the three-column row.
                values[i] = row[columns.indexOf(projection[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
