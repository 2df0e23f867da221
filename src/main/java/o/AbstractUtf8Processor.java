/*
 * Validates UTF-8 byte ranges: a subclass scans from a state, and a whole range counts as valid
 * only when a scan from state 0 ends at 0.
 */
package o;

abstract class AbstractUtf8Processor {
    abstract int partialIsValidUtf8(int state, byte[] bytes, int index, int limit);

    AbstractUtf8Processor() {
    }

    final boolean isValidUtf8(byte[] bytes, int index, int limit) {
        return partialIsValidUtf8(0, bytes, index, limit) == 0;
    }
}
