// Stand-in for the everything.me Android providers library; not the real library. One SMS row.
package me.everything.providers.android.telephony;

public class Sms {
    public long id;
    public int threadId;
    public String address;
    public String body;
    /** Milliseconds since the epoch. */
    public long receivedDate;
    public boolean read;
}
