/*
 * Holds one contact: id, name, phone, unPhone and phoneType. setPersonItems overwrites an existing
 * instance in place. It is Parcelable, and its five fields are written and read in the same fixed
 * order.
 */
package com.fenlatec.rice.voice.text.models

import android.os.Parcel
import android.os.Parcelable

data class Person(var id: Long = 0,
                  var name: String = "",
                  var phone: String = "",
                  var unPhone: String? = "",
                  var phoneType: String = "") : Parcelable {
    /**
     * Overwrites this instance's fields rather than replacing it, so every holder of this object
     * sees the new values.
     */
    fun setPersonItems(p: Person) {
        this.id = p.id
        this.name = p.name
        this.phone = p.phone
        this.unPhone = p.unPhone
        this.phoneType = p.phoneType
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(phone)
        // unPhone is the only nullable field; writeString accepts null here.
        dest.writeString(unPhone)
        dest.writeString(phoneType)
    }

    companion object CREATOR : Parcelable.Creator<Person> {
        override fun createFromParcel(parcel: Parcel): Person {
            // The order here must match writeToParcel: one long, then name, phone, unPhone and
            // phoneType.
            return Person(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Person?> {
            return arrayOfNulls(size)
        }
    }
}
