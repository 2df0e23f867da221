/*
 * Writes fields into an Android Parcel as tagged blocks, each starting with a header int that
 * carries a field id in its low 16 bits. Fixed-size values use a short header with the byte length
 * packed into the upper 16 bits. Variable-size values write a 0xFFFF marker in the upper half plus
 * a placeholder length int, write the payload, then seek back to fill in the real length. Callers
 * open an object with beginObjectHeader, write its fields and close it with endObjectHeader,
 * passing the returned offset.
 */
package o;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelUtils {

    /**
     * Starts an object block with a fixed id and returns the offset just after its placeholder
     * length. That offset must be handed to endObjectHeader once all the object's fields are
     * written.
     */
    public static int beginObjectHeader(final Parcel out) {
        return beginHeader(out, 20293);
    }

    /**
     * Backfills the object block's length, so it must be the last call, made after every field of
     * the object is written.
     */
    public static void endObjectHeader(final Parcel out, final int offset) {
        patchSize(out, offset);
    }

    /**
     * Writes a header with a placeholder length and returns the position after it.
     */
    private static int beginHeader(final Parcel out, final int id) {
        // Setting the upper 16 bits to 0xFFFF tells a reader that the length is in the next int
        // rather than in the header. The id must fit in the low 16 bits, because any higher bits
        // are lost under the mask.
        out.writeInt(0xFFFF0000 | id);
        // This placeholder is overwritten by patchSize once the payload size is known.
        out.writeInt(0);
        return out.dataPosition();
    }

    /**
     * Writes a header that packs the length into the upper 16 bits.
     */
    private static void writeHeader(final Parcel out, final int id, final int length) {
        // For example, id 3 with length 4 gives 0x00040003. The length must fit in 16 bits, and
        // the callers here only pass 0, 4 or 8.
        out.writeInt(id | (length << 16));
    }

    /**
     * Fills in the length reserved by {@link #beginHeader(Parcel, int)}.
     */
    private static void patchSize(final Parcel out, final int offset) {
        final int end = out.dataPosition();
        // offset - 4 is the placeholder int written by beginHeader. If beginHeader started at 0,
        // offset is 8; with 12 payload bytes, end is 20, so 12 is written at position 4 and the
        // position returns to 20.
        out.setDataPosition(offset - 4);
        out.writeInt(end - offset);
        out.setDataPosition(end);
    }

    public static void writeIntArray(final Parcel out, final int id, final int[] values,
            final boolean writeIfNull) {
        // A null array writes a zero-length header only when writeIfNull is set; otherwise the
        // field is left out entirely. Every nullable writer here follows this pattern.
        if (values == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        // Variable-size payloads use the long header so their length can be filled in after the
        // payload is written.
        final int offset = beginHeader(out, id);
        out.writeIntArray(values);
        patchSize(out, offset);
    }

    public static void writeBooleanObject(final Parcel out, final int id, final Boolean value,
            final boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        // Fixed-size values use the short header with the length packed in. A Boolean is written
        // as a full 4-byte int, 1 or 0.
        writeHeader(out, id, 4);
        out.writeInt(value ? 1 : 0);
    }

    public static void writeFloatObject(final Parcel out, final int id, final Float value,
            final boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        writeHeader(out, id, 4);
        out.writeFloat(value);
    }

    public static void writeLongObject(final Parcel out, final int id, final Long value,
            final boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        // Longs and doubles declare 8 bytes, matching the width of the value written after the
        // header.
        writeHeader(out, id, 8);
        out.writeLong(value);
    }

    public static void writeBundle(final Parcel out, final int id, final Bundle value,
            final boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        out.writeBundle(value);
        patchSize(out, offset);
    }

    public static void writeBoolean(final Parcel out, final int id, final boolean value) {
        writeHeader(out, id, 4);
        out.writeInt(value ? 1 : 0);
    }

    public static void writeFloat(final Parcel out, final int id, final float value) {
        writeHeader(out, id, 4);
        out.writeFloat(value);
    }

    public static void writeStrongBinder(final Parcel out, final int id, final IBinder value,
            final boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        out.writeStrongBinder(value);
        patchSize(out, offset);
    }

    public static void writeString(final Parcel out, final int id, final String value,
            final boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        out.writeString(value);
        patchSize(out, offset);
    }

    public static void writeDouble(final Parcel out, final int id, final Double value,
            final boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        writeHeader(out, id, 8);
        out.writeDouble(value);
    }

    public static void writeInt(final Parcel out, final int id, final int value) {
        writeHeader(out, id, 4);
        out.writeInt(value);
    }

    public static void writeLong(final Parcel out, final int id, final long value) {
        writeHeader(out, id, 8);
        out.writeLong(value);
    }

    public static <T extends Parcelable> void writeTypedList(final Parcel out, final int id, final List<T> list,
            final boolean writeIfNull) {
        if (list == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        // The element count comes first. Each element is then either int 0 for null, or a length
        // int followed by the parcelable's bytes.
        final int size = list.size();
        out.writeInt(size);
        for (int i = 0; i < size; ++i) {
            final Parcelable item = list.get(i);
            if (item == null) {
                out.writeInt(0);
            } else {
                // Typed lists always pass flags 0, whereas writeTypedArray forwards the caller's
                // parcelableFlags.
                writeParcelableWithLength(out, item, 0);
            }
        }
        patchSize(out, offset);
    }

    public static <T extends Parcelable> void writeTypedArray(final Parcel out, final int id,
            final T[] items, final int parcelableFlags, final boolean writeIfNull) {
        if (items == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        final int length = items.length;
        out.writeInt(length);
        for (int i = 0; i < length; ++i) {
            final T item = items[i];
            if (item == null) {
                out.writeInt(0);
            } else {
                writeParcelableWithLength(out, item, parcelableFlags);
            }
        }
        patchSize(out, offset);
    }

    public static void writeByteArray(final Parcel out, final int id, final byte[] bytes,
            final boolean writeIfNull) {
        if (bytes == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        out.writeByteArray(bytes);
        patchSize(out, offset);
    }

    /**
     * Writes a presence marker, which is then overwritten with the length of the written parcelable.
     */
    private static void writeParcelableWithLength(final Parcel out,
            final Parcelable parcelable, final int parcelableFlags) {
        // start and offset are the same position. The marker int written there is replaced by the
        // number of bytes the parcelable wrote, which excludes the marker itself. For example, 16
        // bytes of data turn the 1 into 16, and the position then moves back to the end.
        final int offset = out.dataPosition();
        final int start = offset;
        out.writeInt(1);
        final int start2 = out.dataPosition();
        parcelable.writeToParcel(out, parcelableFlags);
        final int end = out.dataPosition();
        out.setDataPosition(start);
        out.writeInt(end - start2);
        out.setDataPosition(end);
    }

    public static void writeParcelable(final Parcel out, final int id,
            final Parcelable parcelable, final int parcelableFlags, final boolean writeIfNull) {
        if (parcelable == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        // Unlike typed-list elements, a single parcelable gets no presence int, because the header
        // length already covers its bytes.
        parcelable.writeToParcel(out, parcelableFlags);
        patchSize(out, offset);
    }

    public static void writeStringList(final Parcel out, final int id,
            final List<String> stringList, final boolean writeIfNull) {
        if (stringList == null) {
            if (writeIfNull) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int offset = beginHeader(out, id);
        out.writeStringList(stringList);
        patchSize(out, offset);
    }

}
