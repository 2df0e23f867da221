package o;

abstract class Utf8Processor2 {
    /**
     * A result of 0 means complete and valid. Subclasses define the other values.
     */
    abstract int partialIsValidUtf8(int state, byte[] bytes, int index, int limit);

    Utf8Processor2() {
    }

    /**
     * Only a fully valid range passes; a truncated trailing sequence counts as invalid.
     */
    final boolean isValidUtf8(byte[] bytes, int index, int limit) {
        return partialIsValidUtf8(0, bytes, index, limit) == 0;
    }
}
