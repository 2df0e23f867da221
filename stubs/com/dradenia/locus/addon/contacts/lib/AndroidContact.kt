// Stand-in for the contacts add-on's library (com.dradenia.locus.addon.contacts.lib, the contact class its
// service hands over; the add-on is another app, not in this build): a contact's name, postal address and photo.
package com.dradenia.locus.addon.contacts.lib

import android.os.Parcel
import android.os.Parcelable

/**
 * A contact of the device as the contacts add-on's service ([o.GetContactsService]) hands it over:
 * its name and its postal address ([description]); [image] is its photo once loaded
 * ([NO_IMAGE] when it has none).
 */
class AndroidContact(
    val name: String,
    val description: String
) : Parcelable {

    /** The contact's photo, null until loaded. */
    var image: ByteArray? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** A contact without a photo. */
        @JvmField
        val NO_IMAGE = ByteArray(0)

        @JvmField
        val CREATOR = object : Parcelable.Creator<AndroidContact> {
            override fun createFromParcel(source: Parcel): AndroidContact =
                AndroidContact(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<AndroidContact?> = arrayOfNulls(size)
        }
    }
}
