/*
 * Validates UTF-8 by reading bytes as signed Java values, so ASCII bytes are non-negative and lead
 * and continuation bytes are negative. Each multi-byte sequence is checked against the ranges of
 * the UTF-8 standard for its lead byte. The result is 0 for a range ending on a complete,
 * well-formed sequence, -1 for a malformed one, and another non-zero value when the range stops
 * mid-sequence.
 */
package o;

final class SafeUtf8Processor extends AbstractUtf8Processor {
    SafeUtf8Processor() {
    }

    /**
     * Scans bytes from index up to but not including limit.
     */
    @Override // o.AbstractUtf8Processor
    final int partialIsValidUtf8(int state, byte[] bytes, int index, int limit) {
        int i = index;
        // Skip the leading ASCII bytes.
        while (i < limit && bytes[i] >= 0) {
            i++;
        }
        // If the ASCII scan reached limit, the loop is skipped and 0 is returned.
        if (i < limit) {
            while (i < limit) {
                int index2 = i + 1;
                byte lead = bytes[i];
                // Non-negative bytes are ASCII and only advance the position.
                if (lead < 0) {
                    // lead below -32 covers 0x80..0xDF, meaning two-byte leads and stray
                    // continuation bytes.
                    if (lead < -32) {
                        // The range ends right after the lead, so the negative lead itself is
                        // returned as the incomplete state.
                        if (index2 >= limit) {
                            return lead;
                        }
                        // Leads below -62 (0x80..0xC1) fail as continuations or overlong forms;
                        // the following byte must be at most -65, meaning 0x80..0xBF, to count as
                        // a continuation.
                        if (lead >= -62) {
                            i = index2 + 1;
                            if (bytes[index2] <= -65) {
                                continue;
                            }
                        }
                        return -1;
                    } else if (lead < -16) {
                        // Fewer than two bytes follow the lead, so Utf8.incompleteStateFor
                        // computes the carry-over state.
                        if (index2 >= limit - 1) {
                            return Utf8.incompleteStateFor(bytes, index2, limit);
                        }
                        int index3 = index2 + 1;
                        byte second = bytes[index2];
                        // 0xE0 (-32) needs a second byte of at least 0xA0 (-96) to exclude
                        // overlong forms, and 0xED (-19) needs one below 0xA0 to exclude
                        // surrogates.
                        if (second <= -65 && (lead != -32 || second >= -96) && (lead != -19 || second < -96)) {
                            i = index3 + 1;
                            if (bytes[index3] <= -65) {
                                continue;
                            }
                        }
                        return -1;
                    } else if (index2 >= limit - 2) {
                        return Utf8.incompleteStateFor(bytes, index2, limit);
                    } else {
                        int index4 = index2 + 1;
                        int second = bytes[index2];
                        // The shift test rejects leads above 0xF4 and out-of-range second bytes.
                        // For lead 0xF0 (-16), -16<<28 is 0: second byte 0x90 (-112) adds 0 and
                        // passes, while 0x8F adds -1 and -1>>30 is -1, so it fails. For 0xF4
                        // (-12), -12<<28 is 0x40000000: 0x8F gives 0x3FFFFFFF>>30 = 0, while 0x90
                        // gives 1.
                        if (second > -65 || (((lead << 28) + (second + 112)) >> 30) != 0) {
                            return -1;
                        }
                        int index5 = index4 + 1;
                        if (bytes[index4] > -65) {
                            return -1;
                        }
                        // index2 ends one past the fourth byte, so the shared i = index2 skips the
                        // whole sequence.
                        index2 = index5 + 1;
                        if (bytes[index5] > -65) {
                            return -1;
                        }
                    }
                }
                i = index2;
            }
        }
        return 0;
    }
}
