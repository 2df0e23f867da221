/*
 * Carries one of three kinds of payload across a Parcel, chosen by an integer type code: 1 for a
 * list of MapDataItem encoded by PayloadCodec, 2 for a SecondPayload and 3 for a ThirdPayload.
 * writeToParcel writes the type and, for a known type, an int length followed by the payload
 * bytes. readPayload reads the same sequence back through readLength, which rejects lengths the
 * parcel cannot hold. A read that fails with IOException leaves the container with type 0, which
 * writes only the type code.
 */
package locus.api.android.features.mapProvider

import android.os.Parcel
import android.os.Parcelable
import java.io.IOException
import app.MapDataItem
import app.PayloadCodec
import app.SecondPayload
import app.ThirdPayload
import app.Logger4

class MapDataContainer : Parcelable {

    companion object {
        private val logTag = MapDataContainer::class.java.simpleName

        /** Standard parcelable creator  */
        @JvmField
        val CREATOR: Parcelable.Creator<MapDataContainer> = object : Parcelable.Creator<MapDataContainer> {
            override fun createFromParcel(parcel: Parcel): MapDataContainer {
                return MapDataContainer(parcel)
            }

            override fun newArray(size: Int): Array<MapDataContainer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 0 means no payload. For 1, 2 or 3 the matching payload field must be non-null before
     * writeToParcel runs, because it dereferences that field with !!.
     */
    private var dataType: Int = 0
    private var listPayload: List<MapDataItem>? = null
    private var secondPayload: SecondPayload? = null
    private var thirdPayload: ThirdPayload? = null

    /**
     * This is used to regenerate parcelable object. It reads container type and
     * regenerates it by reading payload.
     *
     * @param source parcelable object
     */
    private constructor(source: Parcel) {
        try {
            readPayload(source)
        } catch (e: IOException) {
            // Resetting the type keeps writeToParcel from dereferencing a payload field that was
            // never set; a payload assigned before the failure stays in its field but is no longer
            // written.
            dataType = 0
            Logger4.e(e, logTag, "DataTransporter($source)")
        }
    }

    private fun readPayload(source: Parcel) {
        // read payload type
        dataType = source.readInt()
        // A type code other than 1, 2 or 3 reads nothing more and is kept as it is, so a later
        // writeToParcel writes it back alone.
        when (dataType) {
            // list of items
            1 -> {
                var byteData: ByteArray?
                val itemsListLength = readLength(source)
                byteData = ByteArray(itemsListLength)
                source.readByteArray(byteData)

                listPayload = PayloadCodec.decodeList(MapDataItem::class.java, byteData)
            }

            2 -> {
                // read second payload
                val secondLength = readLength(source)
                val byteData2 = ByteArray(secondLength)
                source.readByteArray(byteData2)
                secondPayload = SecondPayload()
                secondPayload!!.load(byteData2)
            }

            3 -> {
                // read third payload
                val x = readLength(source)
                val byteData = ByteArray(x)
                source.readByteArray(byteData)
                thirdPayload = ThirdPayload()
                thirdPayload!!.load(byteData)
            }
        }
    }

    /**
     * Reads length of following data and checks it against the data left in the parcel.
     */
    private fun readLength(source: Parcel): Int {
        val length = source.readInt()
        // For example, a length of 5000 with only 100 bytes left in the parcel throws, as does any
        // negative value, before a buffer of that size is allocated.
        if (length < 0 || length > source.dataAvail()) {
            throw IOException("Invalid data length: $length")
        }
        return length
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        var byteData: ByteArray?

        // write data type
        dest.writeInt(dataType)

        // write specific data
        when (dataType) {
            1 -> {
                byteData = PayloadCodec.encodeList(listPayload!!)
                writeBytes(dest, byteData!!)
            }

            2 -> {
                // write second payload
                byteData = secondPayload!!.save()
                writeBytes(dest, byteData!!)
            }

            3 -> {
                byteData = thirdPayload!!.save()
                writeBytes(dest, byteData!!)
            }
        }
    }

    /**
     * Writes length of data followed by the data itself.
     */
    private fun writeBytes(dest: Parcel, data: ByteArray) {
        // The explicit length comes before the array so that readLength on the reading side can
        // check it against the remaining data.
        dest.writeInt(data.size)
        dest.writeByteArray(data)
    }
}
