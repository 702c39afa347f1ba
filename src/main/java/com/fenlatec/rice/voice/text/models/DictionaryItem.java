/*
 * Holds one dictionary rule, a match string and its replacement, with an id, and can travel as a
 * Parcel or through Java serialization. Parceling writes the id, then the match, then the
 * replacement, and the Parcel constructor reads them back in that same order.
 */
package com.fenlatec.rice.voice.text.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DictionaryItem implements Parcelable, Serializable {

    /**
     * Android uses this creator to rebuild items from a Parcel; it sends each read to the
     * protected Parcel constructor.
     */
    public static final Creator<DictionaryItem> CREATOR = new Creator<DictionaryItem>() {
        @Override
        public DictionaryItem createFromParcel(Parcel in) {
            return new DictionaryItem(in);
        }

        @Override
        public DictionaryItem[] newArray(int size) {
            return new DictionaryItem[size];
        }
    };

    /**
     * Leaves id at its default Long.MIN_VALUE, so items built this way can be told apart from ones
     * given an id.
     */
    public DictionaryItem(String match, String replace){
        this.match = match;
        this.replace = replace;
    }

    public DictionaryItem(long id, String match, String replace){
        this.id = id;
        this.match = match;
        this.replace = replace;
    }

    public DictionaryItem(){}

    /**
     * Long.MIN_VALUE stays here unless the id constructor or a Parcel sets it.
     */
    public long id = Long.MIN_VALUE;
    public String match;
    public String replace;

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Fields must be read in the order writeToParcel writes them (long, string, string); changing
     * one side without the other mixes up fields.
     */
    protected DictionaryItem(Parcel in) {
        id = in.readLong();
        match = in.readString();
        replace = in.readString();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(match);
        dest.writeString(replace);

    }
}
