/*
 * Hands out reusable byte and char arrays by buffer type, keeping at most one spare array of each
 * kind per type in atomic slots. Acquire empties the slot atomically, so concurrent acquires
 * cannot both take the same stored array. It allocates a new array when the slot is empty or its
 * array is too short. Release puts an array back into its slot.
 */
package o;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Pool of reusable byte and char buffers, one slot per buffer type.
 */
public class BufferPool {
    // // // Default minimum buffer sizes per buffer type

    private final static int[] BYTE_SIZES = {
            8000,
            8000,
            2000,
            2000
    };

    private final static int[] CHAR_SIZES = {
            4000,
            4000,
            200,
            200
    };

    protected final AtomicReferenceArray<byte[]> byteBuffers;

    protected final AtomicReferenceArray<char[]> charBuffers;

    /**
     * Creates a pool with four byte and four char buffer slots.
     */
    public BufferPool() {
        this(4, 4);
    }

    /**
     * Slot counts above four still fail on types past 3, because the size tables have four
     * entries.
     */
    protected BufferPool(int byteBufferCount, int charBufferCount) {
        byteBuffers = new AtomicReferenceArray<>(byteBufferCount);
        charBuffers = new AtomicReferenceArray<>(charBufferCount);
    }

    public final byte[] acquire(int bufferType) {
        return acquire(bufferType, 0);
    }

    public byte[] acquire(int bufferType, int bufferMinLen) {
        // Did we get a minimum?
        int size = byteSize(bufferType);
        // The request is raised to the type's default, e.g. type 2 asking for 500 gets 2000, while
        // asking for 3000 stays 3000.
        if (bufferMinLen < size) {
            bufferMinLen = size;
        }
        byte[] result = byteBuffers.getAndSet(bufferType, null);
        // A pooled array that is too short is dropped here, and the slot stays empty until a
        // release.
        if (result == null || result.length < bufferMinLen) {
            result = newByteArray(bufferMinLen);
        }
        return result;
    }

    public void release(int bufferType, byte[] buffer) {
        // A plain set overwrites the slot, so only the last released array is kept.
        byteBuffers.set(bufferType, buffer);
    }

    public final char[] acquireChars(int bufferType) {
        return acquireChars(bufferType, 0);
    }

    public char[] acquireChars(int bufferType, int bufferMinLen) {
        // Did we get a minimum?
        int size = charSize(bufferType);
        if (bufferMinLen < size) {
            bufferMinLen = size;
        }
        char[] result = charBuffers.getAndSet(bufferType, null);
        if (result == null || result.length < bufferMinLen) {
            result = newCharArray(bufferMinLen);
        }
        return result;
    }

    public void releaseChars(int bufferType, char[] buffer) {
        charBuffers.set(bufferType, buffer);
    }

    protected int byteSize(int bufferType) {
        return BYTE_SIZES[bufferType];
    }

    protected int charSize(int bufferType) {
        return CHAR_SIZES[bufferType];
    }

    protected byte[] newByteArray(int size) {
        return new byte[size];
    }

    protected char[] newCharArray(int size) {
        return new char[size];
    }
}
