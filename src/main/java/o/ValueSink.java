/*
 * Declares the write calls a serializer makes, one per field kind, each keyed by an int field
 * number. Most list writes take a packed flag; writeMessage and writeLegacyGroup also receive a
 * ValueSchema for the nested value, while writeMessageLite takes a LiteMessage alone. Three
 * methods are deprecated.
 */
package o;

import java.util.List;

interface ValueSink {
    /**
     * Takes only a field number and no value, as does the deprecated writeLegacy.
     */
    @Deprecated
    void writeEmpty(int fieldNumber);

    void writeInt32(int fieldNumber, int value);

    void writeInt64(int fieldNumber, long value);

    void writeInt32List(int fieldNumber, List value, boolean packed);

    void writeDouble(int fieldNumber, double value);

    void writeEnum(int fieldNumber, int value);

    void writeFixed64(int fieldNumber, long value);

    void writeString(int fieldNumber, String value);

    /**
     * Takes no packed flag, unlike writeStringListUtf8 and writeBytesListUtf8.
     */
    void writeStringList(int fieldNumber, List value);

    void writeStringListUtf8(int fieldNumber, List value, boolean packed);

    void writeBytesList(int fieldNumber, List value, boolean packed);

    void writeGroupList(int fieldNumber, List value, boolean packed);

    void writeFixed32(int fieldNumber, int value);

    void writeMessageList(int fieldNumber, List value, boolean packed);

    void writeSint64List(int fieldNumber, List value, boolean packed);

    void writeSint32List(int fieldNumber, List value, boolean packed);

    void writeBoolList(int fieldNumber, List value, boolean packed);

    void writeFloatList(int fieldNumber, List value, boolean packed);

    void writeDoubleList(int fieldNumber, List value, boolean packed);

    void writeFixed64List(int fieldNumber, List value, boolean packed);

    @Deprecated
    void writeLegacy(int fieldNumber);

    void writeFloat(int fieldNumber, float value);

    void writeUInt32(int fieldNumber, int value);

    void writeUInt64(int fieldNumber, long value);

    @Deprecated
    void writeLegacyGroup(int fieldNumber, java.lang.Object value, ValueSchema schema);

    void writeEnumList(int fieldNumber, List value, boolean packed);

    /**
     * Unlike writeMessage, no schema is passed, and the value's type is LiteMessage rather than
     * Object.
     */
    void writeMessageLite(int fieldNumber, LiteMessage messageLite);

    void writeSFixed32(int fieldNumber, int value);

    void writeSFixed64(int fieldNumber, long value);

    void writeFixed32List(int fieldNumber, List value, boolean packed);

    void writeSInt32(int fieldNumber, int value);

    void writeSInt64(int fieldNumber, long value);

    void writeMessage(int fieldNumber, java.lang.Object value, ValueSchema schema);

    /**
     * Takes a plain list with neither a packed flag nor a schema, like writeStringList.
     */
    void writeObjectList(int fieldNumber, List value);

    void writeBytesListUtf8(int fieldNumber, List value, boolean packed);

    void writeBool(int fieldNumber, boolean value);
}
