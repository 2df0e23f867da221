/*
 * Checks whether a byte range is well-formed UTF-8, scanning lead bytes as signed Java bytes.
 * ASCII is skipped in a fast loop, then each multi-byte sequence is checked for valid continuation
 * bytes and for the forms UTF-8 forbids. For {0x41, 0xC3, 0xA9}, 0x41 is skipped, the lead -61
 * starts a two-byte sequence, the next byte -87 is a continuation, the index reaches the limit and
 * 0 is returned.
 */
package o;

final class Utf8Processor extends AbstractUtf8Processor {
    // Returns 0 for valid input, -1 for malformed input, otherwise the state of an incomplete trailing sequence.
    @Override // o.AbstractUtf8Processor
    final int partialIsValidUtf8(int state, byte[] bytes, int index, int limit) {
        // Fast path: non-negative bytes are single-byte ASCII and need no further check.
        while (index < limit && bytes[index] >= 0) {
            index++;
        }
        if (index >= limit) {
            return 0;
        }
        while (index < limit) {
            int next = index + 1;
            byte first = bytes[index];
            if (first < 0) {
                // This branch also catches stray continuation bytes (-128..-65), which fail the
                // -62 test and give -1, as do the overlong leads -64 and -63.
                if (first < -32) {
                    if (next >= limit) {
                        // A two-byte lead at the very end is incomplete, and the lead byte itself
                        // is returned as the state.
                        return first;
                    }
                    if (first >= -62) {
                        index = next + 1;
                        if (bytes[next] <= -65) {
                            continue;
                        }
                    }
                    return -1;
                }
                if (first < -16) {
                    if (next >= limit - 1) {
                        return Utf8.incompleteStateFor(bytes, next, limit);
                    }
                    int thirdPos = next + 1;
                    byte second = bytes[next];
                    // For three-byte sequences the second byte must be a continuation; after lead
                    // -32 it must be at least -96 to reject overlong forms, and after lead -19 it
                    // must stay below -96 to reject surrogates.
                    if (second <= -65 && (first != -32 || second >= -96)) {
                        if (first == -19 && second >= -96) {
                            return -1;
                        }
                        index = thirdPos + 1;
                        if (bytes[thirdPos] <= -65) {
                            continue;
                        }
                    }
                    return -1;
                }
                if (next >= limit - 2) {
                    return Utf8.incompleteStateFor(bytes, next, limit);
                }
                int thirdPos = next + 1;
                byte second = bytes[next];
                if (second > -65) {
                    return -1;
                }
                // One shift-and-add test rejects four-byte leads that are too large as well as
                // lead/second pairs that would be overlong or exceed the Unicode maximum.
                if (((first << 28) + (second + 112)) >> 30 != 0) {
                    return -1;
                }
                int fourthPos = thirdPos + 1;
                if (bytes[thirdPos] > -65) {
                    return -1;
                }
                next = fourthPos + 1;
                if (bytes[fourthPos] > -65) {
                    return -1;
                }
            }
            // A non-negative byte reaching this point is ASCII and advances by one; a complete
            // four-byte sequence has already set next past its last byte.
            index = next;
        }
        return 0;
    }
}
