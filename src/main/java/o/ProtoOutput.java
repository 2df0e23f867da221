package o;

import java.util.Arrays;

/**
 * Growable in-memory writer that mirrors ProtoInput. It uses the same EncodingConfig byte order
 * and charset and the same int length prefix for strings.
 */
public class ProtoOutput extends EncodingConfig {


    /**
     * Scratch space for encoding fixed-size values, in
     * order to avoid dynamic memory allocation.
     */
    private final byte scratch[] = new byte[8];

    /**
     * Output buffer.
     */
    private byte buffer[];

    /**
     * Current write position.
     */
    private int position;

    /**
     * Length of data written so far.
     */
    private int length;


    private int mark;

    /**
     * Creates an octet stream writer with an initial buffer size.
     */
    public ProtoOutput(final int initialSize) {
        super();

        // Check for sanity.
        if (initialSize < 0) {
            throw new IllegalArgumentException("Negative initial size: " + initialSize);
        }

        buffer = new byte[initialSize];

        reset();
    }

    public ProtoOutput() {
        this(256);
    }

    public void reset() {
        synchronized (this) {
            length = 0;
            position = 0;
            mark = 0;
        }
    }

    /**
     * Comparing by subtraction means a minCapacity that overflowed to a negative value still
     * counts as larger and reaches grow.
     */
    private void ensureCapacity(final int minCapacity) {
        // overflow-conscious code
        if ((minCapacity - buffer.length) > 0) {

            grow(minCapacity);
        }
    }

    /**
     * Increases the capacity to ensure that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     */
    private void grow(final int minCapacity) {

        final int oldCapacity = buffer.length;
        // Doubling turns 256 into 512 unless minCapacity is larger. A zero-size buffer stays 0
        // after the shift, so minCapacity is used instead.
        int newCapacity = oldCapacity << 1;
        if ((newCapacity - minCapacity) < 0) {

            newCapacity = minCapacity;
        }
        // Doubling past Integer.MAX_VALUE wraps negative. A negative minCapacity means position +
        // len itself overflowed, so no array could hold it.
        if (newCapacity < 0) {

            if (minCapacity < 0)
            {

                throw new OutOfMemoryError();
            }

            newCapacity = Integer.MAX_VALUE;
        }
        buffer = Arrays.copyOf(buffer, newCapacity);
    }

    /**
     * length only grows to the furthest position reached. A write that ends below length leaves
     * length unchanged.
     */
    private void advance(final int n) {
        final int np = position + n;
        if (np < length) {
            position = np;
        } else {
            length = position = np;
        }
    }


    /**
     * Writes a single byte to the stream.
     */
    public void writeByte(final int b) {
        synchronized (this) {
            ensureCapacity(position + 1);
            buffer[position] = (byte) b;
            advance(1);
        }
    }


    /**
     * Writes the specified byte array to the stream.
     */
    public void writeBytes(final byte[] s) {
        synchronized (this) {
            writeBytes(s, 0, s.length);
        }
    }

    /**
     * Writes a sub array of bytes.
     */
    public void writeBytes(final byte[] s, final int offset, final int len) {
        synchronized (this) {
            // offset + len is compared by subtraction, so a sum that overflows int still fails the
            // check.
            if ((offset < 0) ||
                    (offset > s.length) ||
                    (len < 0) ||
                    ((offset + len) - s.length) > 0) {
                throw new IndexOutOfBoundsException();
            }

            ensureCapacity(position + len);
            System.arraycopy(s, offset, buffer, position, len);

            advance(len);
        }
    }

    /**
     * Writes a boolean. That is, writes a singe byte of
     * value 1 if v is true,
     * otherwise 0.
     */
    public final void writeBoolean(final boolean v) {
        writeByte(v ? 1 : 0);
    }


    /**
     * Writes a 16 bit integer.
     */
    public final void writeShort(final int v) {
        // The byte order here must match ProtoInput.shortAt for the same EncodingConfig settings,
        // or values read back swapped.
        if (getByteOrder() == EncodingConfig.ByteOrder.LITTLE_ENDIAN) {
            writeByte(v & 0xff);
            writeByte((v >>> 8) & 0xff);
        } else {
            writeByte((v >>> 8) & 0xff);
            writeByte(v & 0xff);
        }
    }

    /**
     * Writes a 32 bit integer.
     */
    public final void writeInt(final int v) {
        if (getByteOrder() == EncodingConfig.ByteOrder.LITTLE_ENDIAN) {
            // 0x12345678 is written as 78 56 34 12 here and as 12 34 56 78 in the else branch.
            scratch[0] = (byte) v;
            scratch[1] = (byte) (v >>> 8);
            scratch[2] = (byte) (v >>> 16);
            scratch[3] = (byte) (v >>> 24);
        } else {
            scratch[0] = (byte) (v >>> 24);
            scratch[1] = (byte) (v >>> 16);
            scratch[2] = (byte) (v >>> 8);
            scratch[3] = (byte) v;
        }
        writeBytes(scratch, 0, 4);
    }

    /**
     * Writes a 64 bit integer.
     */
    public final void writeLong(final long v) {
        if (getByteOrder() == EncodingConfig.ByteOrder.LITTLE_ENDIAN) {
            scratch[0] = (byte) v;
            scratch[1] = (byte) (v >>> 8);
            scratch[2] = (byte) (v >>> 16);
            scratch[3] = (byte) (v >>> 24);
            scratch[4] = (byte) (v >>> 32);
            scratch[5] = (byte) (v >>> 40);
            scratch[6] = (byte) (v >>> 48);
            scratch[7] = (byte) (v >>> 56);
        } else {
            scratch[0] = (byte) (v >>> 56);
            scratch[1] = (byte) (v >>> 48);
            scratch[2] = (byte) (v >>> 40);
            scratch[3] = (byte) (v >>> 32);
            scratch[4] = (byte) (v >>> 24);
            scratch[5] = (byte) (v >>> 16);
            scratch[6] = (byte) (v >>> 8);
            scratch[7] = (byte) v;
        }
        writeBytes(scratch, 0, 8);
    }

    /**
     * Writes a 32 bit floating point value.
     */
    public final void writeFloat(final float v) {
        writeInt(Float.floatToIntBits(v));
    }


    /**
     * Writes a 64 bit floating point value.
     */
    public final void writeDouble(final double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    public final void writeString(final String value) {

        // Null and empty both write a zero length, so ProtoInput.readString returns "" for either.
        if (value == null || value.length() == 0) {
            writeInt(0);
            return;
        }

        // retrieve the bytes
        final byte[] utfBits = value.getBytes(getCharset());

        // write the length
        writeInt(utfBits.length);

        // write the bytes
        writeBytes(utfBits, 0, utfBits.length);
    }

    /**
     * Copies only the length bytes written, not the spare capacity.
     */
    public byte[] toByteArray() {
        synchronized (this) {
            return Arrays.copyOf(buffer, length);
        }
    }
}
