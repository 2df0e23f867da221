/*
 * Field definition with an untyped default whose binary encoding depends on valueType. writeObject
 * emits the version 4 layout: base, extra, a presence flag with the typed default, then tail;
 * readObject reads in the same order and skips sections older versions lack. createExtraField
 * copies the five values into a new non-required ExtraField.
 */
package o

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(strict = false)
class ValueField(
        @field:Element(name = "default", required = false) var defaultValue: Any? = null
) : FieldDefinition() {

    fun createExtraField(): ExtraField {
        val extraInt = ExtraField(required = false)
        extraInt.setFirst(firstValue)
        extraInt.setSecond(secondValue)
        extraInt.setThird(thirdValue)
        extraInt.setFourth(fourthValue)
        extraInt.setFifth(fifthValue)
        return extraInt
    }

    override fun writeObject(v: ByteWriter) {
        writeBase(v)
        writeExtra(v)

        // version #3 - write boolean if value is valid, if yes store it's value
        val defValue = defaultValue
        // Only INTEGER, DOUBLE and STRING write a payload, and the casts require defaultValue to
        // match valueType; other types write just the true flag, which the reader answers with
        // null.
        if (defValue != null) {
            v.writeBoolean(true)
            val type = valueType
            when (type) {
                FieldValueType.INTEGER -> {
                    v.writeInt(defaultValue as Int)
                }
                FieldValueType.DOUBLE -> {
                    v.writeDouble(defaultValue as Double)
                }
                FieldValueType.STRING -> {
                    v.writeString(defaultValue as String)
                }
                else -> {
                }
            }
        } else {
            v.writeBoolean(false)
        }

        writeTail(v)
    }

    override fun readObject(version: Int, r: ByteReader) {
        readBase(version, r)
        if (version >= 2) {
            readExtra(r)
        }

        // version #3
        if (version >= 3) {
            // A false flag, or a stream older than version 3, leaves defaultValue as it was rather
            // than clearing it.
            if (r.readBoolean()) {
                val type = valueType
                defaultValue = when (type) {
                    FieldValueType.INTEGER -> {
                        r.readInt()
                    }
                    FieldValueType.DOUBLE -> {
                        r.readDouble()
                    }
                    FieldValueType.STRING -> {
                        r.readString()
                    }
                    else -> {
                        null
                    }
                }
            }
        }

        // version #4
        if (version >= 4) {
            // Version 4 streams, the ones writeObject produces, carry the tail last.
            readTail(r)
        }
    }

    override fun getVersion(): Int {
        return 4
    }

    override fun toString(): String {
        return "${super.toString()} defaultValue=$defaultValue)"
    }

    companion object {
        const val SIZE = 8
    }
}
