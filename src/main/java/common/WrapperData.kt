/*
 * Serializable wrapper at version 0 that writes an InnerData and hands reading to
 * SerializableBase.readFrom.
 */
package common

import o.ByteReader
import o.ByteWriter
import o.SerializableBase

class WrapperData : SerializableBase() {

    override fun readObject(version: Int, r: ByteReader) {
        SerializableBase.readFrom(r)
    }

    override fun writeObject(v: ByteWriter) {
        v.writeTo(InnerData())
    }

    override fun getVersion(): Int {
        return 0
    }
}
