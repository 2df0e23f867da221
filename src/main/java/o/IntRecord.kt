/*
 * Defines a read-only auto-numbering field with a starting value and a versioned binary form.
 * writeObject always writes the base data and then both extra blocks. readObject reads them back
 * in the same order, skipping blocks that versions below 1 or 2 lack.
 */
package o

import org.simpleframework.xml.Root

@Root(strict = false)
class IntRecord(val initValue: Int = 1) : FieldDefinition(type = FieldType.AUTONUMBERING, readOnly = true) {

    override fun getVersion(): Int {
        return 2
    }

    override fun readObject(version: Int, sr: ByteReader) {
        readBaseObject(version, sr)
        if (version > 0) {
            read_1001(sr)
        }

        if (version >= 2) {
            read_1002(sr)
        }
    }

    override fun writeObject(dw: ByteWriter) {
        writeBaseObject(dw)
        write_1001(dw)
        write_1002(dw)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(super.toString())
        sb.append(" initValue=")
        sb.append(initValue)
        sb.append(")")
        return sb.toString()
    }

}
