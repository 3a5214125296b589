/*
 * A stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. The tests register it with Robolectric.setupContentProvider and insert contacts and
 * phone numbers; it keeps them in an in-memory database and answers the two queries that
 * Contacts makes: one contact by its URI, and the phone numbers of a contact.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT = 2;
    private static final int PHONES = 3;

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        mUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        mUriMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        mDatabase.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (mUriMatcher.match(uri)) {
            case CONTACT:
                return mDatabase.query("contacts", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case PHONES:
                return mDatabase.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = (mUriMatcher.match(uri) == CONTACTS) ? "contacts" : "phones";
        return ContentUris.withAppendedId(uri, mDatabase.insert(table, null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null in this stub, whereas Android's contacts provider returns a MIME type for its
        // URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 here, unlike Android's contacts provider, which removes
        // matching rows; update below likewise changes nothing.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
