/*
 * Reports whether SSHService or V2RayService is running, through two channels. query() returns it
 * as a one-row cursor with an integer "state" column, and both call() overloads return it as a
 * boolean "state" entry in a Bundle. isServiceRunning is the client side: it queries this
 * provider's authority and falls back to call() only if the query throws. Writes are not
 * supported, since insert, update and delete do nothing.
 */
package com.evnoren.syna.utils;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.evnoren.syna.service.SSHService;
import com.evnoren.syna.service.V2RayService;

public class ServiceStateProvider extends ContentProvider {

    /**
     * Only the bare authority URI, with no path, maps to code 1; any other URI gives NO_MATCH.
     */
    public  static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
        URI_MATCHER.addURI("com.evnoren.syna.serviceprovider", null, 1);
    }
    
    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URI_MATCHER.match(uri)) {
            case 1 -> {
                MatrixCursor cursor = new MatrixCursor(new String[]{"state"});
                MatrixCursor.RowBuilder row = cursor.newRow();
                // Gives 1 if either service flag is set and 0 otherwise; for example, SSH off with
                // V2Ray on gives 1.
                row.add("state", (SSHService.running || V2RayService.running) ? 1 : 0);
                return cursor;
            }
            default -> {
                // An unmatched URI gets null rather than an empty cursor, and isServiceRunning
                // reads that as false.
                return null;
            }
        }
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
    
    @Override
    public final Bundle call(String authority, String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // The method, arg and extras are ignored, so any method name returns the current state.
        result.putBoolean("state", (SSHService.running || V2RayService.running));
        return result;
    }
    
    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putBoolean("state", (SSHService.running || V2RayService.running));
        return result;
    }
    
    public static boolean isServiceRunning(ContentResolver contentResolver) {
        try {
            Cursor cursor = contentResolver.query(new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("com.evnoren.syna.serviceprovider")
                    .build(), null, null, null, null);
            // A null or empty cursor skips the loop and leads to false without trying call().
            if (cursor != null && cursor.moveToFirst()) {
                boolean state = false;
                do {
                    int columnIndex = cursor.getColumnIndex("state");
                    if (columnIndex != -1) {
                        // Each row overwrites state, so the last row wins; query() produces just
                        // one row.
                        state = cursor.getInt(columnIndex) != 0;
                    }
                } while (cursor.moveToNext());
                cursor.close();
                return state;
            }
        } catch (Exception e) {
            // Fall back to the provider's call() when querying fails
            try {
                // This is only reached when the query throws; the empty method name is accepted
                // because call() ignores it.
                Bundle result = contentResolver.call(new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority("com.evnoren.syna.serviceprovider")
                        .build(), "", "", null);
                if (result != null) {
                    return result.getBoolean("state", false);
                }
            } catch (Exception ignored) {}
        }
        // False is also the result when both the query and the call() fallback fail, or when
        // call() returns null.
        return false;
    }
}
