/*
 * Declares read, write and handle operations on a long value, each returning a Boolean.
 */
package o

import androidx.versionedparcelable.VersionedParcel

interface LongChannel {
    fun handle(value: Long, error: VersionedParcel.ParcelException): Boolean
    fun read(value: Long): Boolean
    fun read(value: Long, error: VersionedParcel.ParcelException): Boolean
    fun write(value: Long): Boolean
}
