// Stand-in for the everything.me Android providers library; not the real library. Reads SMS rows
// through the ContentResolver.
package me.everything.providers.android.telephony;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.List;

public class TelephonyProvider {
    public enum Filter {
        INBOX
    }

    private final Context context;

    public TelephonyProvider(Context context) {
        this.context = context;
    }

    /** The inbox messages, newest first; empty when there is nothing to read. */
    public List<Sms> getSms(Filter filter) {
        List<Sms> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null,
                Telephony.Sms.Inbox.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                Sms sms = new Sms();
                sms.id = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms._ID));
                sms.threadId = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.THREAD_ID));
                sms.address = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS));
                sms.body = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY));
                sms.receivedDate = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE));
                sms.read = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.READ)) != 0;
                list.add(sms);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
