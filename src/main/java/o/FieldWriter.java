/*
 * Interface of per-field output callbacks, each keyed by a field number. It covers scalars,
 * fixed-width values, strings, bytes, nested messages, groups and lists. Most list variants take a
 * packed flag that chooses between writing the list as one packed field or as one entry per
 * element. The methods whose names start with read also take a value and return nothing, the same
 * shape as the writers, so callers use them the same way.
 */
package o;

import java.util.List;

interface FieldWriter {
   /**
    * Starts a group field. The deprecated group methods are kept for group encoding alongside
    * message encoding.
    */
   @Deprecated
   void writeOptionalGroupStart(int fieldNumber);

   void writeOptionalInt32(int fieldNumber, int value);

   void writeOptionalInt64(int fieldNumber, long value);

   /**
    * Nested values pass their SchemaInfo so the implementation can encode the child's own fields.
    */
   @Deprecated
   void writeOptionalGroup(int fieldNumber, Object value, SchemaInfo schema);

   void writeOptionalInt32List(int fieldNumber, List list, boolean packed);

   void writeOptionalBool(int fieldNumber, boolean value);

   void writeRequiredFixed32(int fieldNumber, int value);

   void writeRequiredFixed64(int fieldNumber, long value);

   void writeRequiredMessage(int fieldNumber, Object value, SchemaInfo schema);

   void writeRequiredString(int fieldNumber, String value);

   void writeRequiredStringList(int fieldNumber, List list, boolean packed);

   void writeRequiredBytesList(int fieldNumber, List list, boolean packed);

   void writeRequiredUInt32(int fieldNumber, int value);

   void writeRequiredMessageList(int fieldNumber, List list, boolean packed);

   void writeRequiredGroupList(int fieldNumber, List list, boolean packed);

   void writeRequiredFixed32List(int fieldNumber, List list, boolean packed);

   void writeRequiredFixed64List(int fieldNumber, List list, boolean packed);

   void writeRequiredEnumList(int fieldNumber, List list, boolean packed);

   void writeRequiredUInt32List(int fieldNumber, List list, boolean packed);

   void writeRequiredSInt32List(int fieldNumber, List list, boolean packed);

   void writeRequiredBoolList(int fieldNumber, List list, boolean packed);

   void writeRepeatedDouble(int fieldNumber, double value);

   void writeRepeatedSInt32(int fieldNumber, int value);

   void writeRepeatedSInt64(int fieldNumber, long value);

   void writeRepeatedDoubleList(int fieldNumber, List list, boolean packed);

   /**
    * Bytes values are passed as the Bytes type rather than a raw array.
    */
   void writeRepeatedBytes(int fieldNumber, Bytes value);

   @Deprecated
   void readGroupStart(int fieldNumber);

   void readFloat(int fieldNumber, float value);

   void readInt32(int fieldNumber, int value);

   void readInt64(int fieldNumber, long value);

   /**
    * Unlike most list methods this one has no packed flag, and writeStringListNoPack likewise
    * always writes one entry per element.
    */
   void readBytesList(int fieldNumber, List list);

   void readInt64List(int fieldNumber, List list, boolean packed);

   void writeInt32(int fieldNumber, int value);

   void writeInt64(int fieldNumber, long value);

   void writeStringListNoPack(int fieldNumber, List list);

   void writeInt32List(int fieldNumber, List list, boolean packed);
}
