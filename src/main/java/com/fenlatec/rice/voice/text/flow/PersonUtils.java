package com.fenlatec.rice.voice.text.flow;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.fenlatec.rice.voice.text.models.Person;

import java.util.ArrayList;

public final class PersonUtils {

    private static final String[] PROJECTION = new String[]{
            Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL
    };

    /**
     * One Person per stored phone number, sorted by name. Needs the contacts permission.
     */
    public static ArrayList<Person> getPeople(Context context) {
        ArrayList<Person> people = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null,
                Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return people;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                String type = Phone.getTypeLabel(context.getResources(), cursor.getInt(3), cursor.getString(4)).toString();
                people.add(new Person(cursor.getLong(0), name == null ? "" : name, AppUtils.keepDigits(number), number, type));
            }
        } finally {
            cursor.close();
        }
        return people;
    }
}
