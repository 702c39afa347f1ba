package com.fenlatec.rice.voice.text;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's contacts and SMS inbox: three contacts with a phone (John Smith 801 555 0147, Jane
 * Smith 801 555 0199, Bob Jones 801 555 1224) and the inbox rows a test puts in {@link #INBOX}.
 */
public class TestContent extends ContentProvider {
    public static final List<Object[]> INBOX = new ArrayList<>();

    /** Registers both authorities; call before FlowManager is first touched. */
    public static void register() {
        INBOX.clear();
        Robolectric.setupContentProvider(TestContent.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(TestContent.class, "sms");
    }

    /** An unread inbox row: id, sender, body, time received. */
    public static void addUnread(long id, String address, String body, long date) {
        INBOX.add(new Object[]{id, id, address, body, date, 0});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL});
            cursor.addRow(new Object[]{1, "John Smith", "(801) 555-0147", Phone.TYPE_MOBILE, null});
            cursor.addRow(new Object[]{2, "Jane Smith", "801-555-0199", Phone.TYPE_MOBILE, null});
            cursor.addRow(new Object[]{3, "Bob Jones", "801 555 1224", Phone.TYPE_HOME, null});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{Telephony.Sms._ID, Telephony.Sms.THREAD_ID,
                Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.READ});
        for (Object[] row : INBOX) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
