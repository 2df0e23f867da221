package locus.api.android.objects

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable

/**
 * Wraps a raw byte array for passing through a Parcel.
 */
class ParcelableContainer : Parcelable {

    private var data: ByteArray? = null

    /** standard parcelable creator  */
    companion object CREATOR : Parcelable.Creator<ParcelableContainer> {

        override fun createFromParcel(parcel: Parcel): ParcelableContainer {
            return ParcelableContainer(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableContainer?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Initialize container from parcel.
     * @param source source parcel
     */
    private constructor(source: Parcel) {
        readFromParcel(source)
    }

    /**
     * Here to deserialize data from binder
     *
     * @param source source parcel
     */
    private fun readFromParcel(source: Parcel) {
        // read information about data length
        val length = source.readInt()
        // Not caught here, so the exception reaches the caller of createFromParcel.
        if (length < 0 || length > source.dataAvail()) {
            throw BadParcelableException("Invalid data length: $length")
        }
        data = ByteArray(length)

        // finally read all data
        source.readByteArray(data!!)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // first write length of data
        dest.writeInt(data!!.size)

        // finally write all data
        dest.writeByteArray(data)
    }
}
