/*
 * Boolean field definition whose default flag maps to the XML "default" element and seeds the base
 * value; binary form is base, flag, extra, tail.
 */
package o

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(strict = false)
class BooleanField(
        @field:Element(name = "default") var defaultValue: Boolean = false
) : FieldDefinition(
        valueType = FieldValueType.BOOLEAN, value = defaultValue) {

    override fun writeObject(v: ByteWriter) {
        writeBase(v)
        v.writeBoolean(defaultValue)
        writeExtra(v)
        writeTail(v)
    }

    override fun readObject(version: Int, r: ByteReader) {
        readBase(version, r)
        defaultValue = r.readBoolean()
        // Version 0 stops after the flag, version 1 adds extra, and version 2, which writeObject
        // emits, adds the tail.
        if (version > 0) {
            readExtra(r)
        }
        if (version >= 2) {
            readTail(r)
        }
    }

    override fun getVersion(): Int {
        return 2
    }

    override fun toString(): String {
        return "${super.toString()} defaultValue=$defaultValue)"
    }

    companion object {
        const val SIZE = 8
    }

}
