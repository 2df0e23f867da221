package o;

/**
 * Copies float values into a native buffer, the way a buffer copy strategy does it.
 */
interface BufferCopier {

    /**
     * Writes all of [from] into [to].
     */
    void copy(float[] from, NativeFloatBuffer to);
}
