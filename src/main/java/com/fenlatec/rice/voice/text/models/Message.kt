/*
 * Holds one text message with its sender Person, thread and message ids, and receive times. It can
 * be built from plain text, stamped with the current time, or from an Sms row. It is Parcelable:
 * writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that same
 * order.
 */
package com.fenlatec.rice.voice.text.models

import android.os.Parcel
import android.os.Parcelable
import me.everything.providers.android.telephony.Sms
import java.util.Date

data class Message(var text: String = "",
                   var incomingTime: Date? = null,
                   var person: Person = Person(),
                   var threadId: Int = 0,
                   var messageId: Long = 0,
                   var time: Long = 0) : Parcelable {
    /**
     * Constructor that creates a message from the given text, received now
     *
     * @param text the message text
     */
    constructor(text: String): this() {
        this.text = text
        // Only text and incomingTime are set here, so time stays 0, the ids stay 0 and person
        // stays an empty Person.
        this.incomingTime = Date()
    }

    constructor(sms: Sms, person: Person) : this() {
        this.text = sms.body
        // The same receivedDate value is stored twice, once as a Date and once as raw milliseconds
        // in time.
        this.incomingTime = Date(sms.receivedDate)
        this.person = person
        this.threadId = sms.threadId
        this.messageId = sms.id
        this.time = sms.receivedDate
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeSerializable(incomingTime)
        // The Person's fields are written inline at this spot, so createFromParcel reads them back
        // with Person.CREATOR at the same position.
        person.writeToParcel(dest, 0)
        dest.writeInt(threadId)
        dest.writeLong(messageId)
        dest.writeLong(time)
    }

    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            // The reads follow writeToParcel's order exactly; changing either side's order shifts
            // every later field.
            return Message(
                parcel.readString(),
                parcel.readSerializable() as Date?,
                Person.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong()
            )

        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }
}
