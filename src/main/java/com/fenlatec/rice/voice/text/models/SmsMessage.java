/*
 * Carries the fields of one SMS (id, address, body, read state, time and folder name), all stored
 * as strings, so it can be passed as a Parcelable. writeToParcel and the Parcel constructor handle
 * the six fields in the same fixed order.
 */
package com.fenlatec.rice.voice.text.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsMessage implements Parcelable {
    public String id;
    public String address;
    public String message;
    public String readState;
    public String time;
    public String folderName;

    /**
     * Rebuilds messages through the protected Parcel constructor when Android unpacks them.
     */
    public static final Creator<SmsMessage> CREATOR = new Creator<SmsMessage>() {
        @Override
        public SmsMessage createFromParcel(Parcel in) {
            return new SmsMessage(in);
        }

        @Override
        public SmsMessage[] newArray(int size) {
            return new SmsMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here (id, address, message, readState, time, folderName) is the order
        // the Parcel constructor reads back.
        parcel.writeString(id);
        parcel.writeString(address);
        parcel.writeString(message);
        parcel.writeString(readState);
        parcel.writeString(time);
        parcel.writeString(folderName);
    }

    /**
     * Reads the six strings in exactly the write order; a field added to one method must be added
     * to the other at the same spot.
     */
    protected SmsMessage(Parcel in){
        id = in.readString();
        address = in.readString();
        message = in.readString();
        readState = in.readString();
        time = in.readString();
        folderName = in.readString();
    }

    /**
     * Leaves every field null; callers fill in the public fields directly.
     */
    public SmsMessage() {}
}
