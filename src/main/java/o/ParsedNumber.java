/*
 * Parses a run of decimal or hexadecimal digits from the slice [begin, end) of a string and
 * returns the value with the index just past the last digit, so callers can resume scanning from
 * getEnd(). Parsing stops at the first non-digit. Null means an empty slice, no digits, or a value
 * out of range.
 */
package o;

class ParsedNumber {

    private long value;
    private int end;

    ParsedNumber(final long value,
            final int end) {
        this.value = value;
        this.end = end;
    }

    int getEnd() {
        return end;
    }

    static ParsedNumber parseInt(final String chars,
            int begin,
            final int end,
            final boolean negAllowed) {
        if (begin >= end) {
            return null;
        }
        boolean negative = false;
        if (negAllowed) {
            final char ch = chars.charAt(begin);
            if (ch == '+') {
                begin++;
            } else if (ch == '-') {
                negative = true;
                begin++;
            }
        }
        long sum = 0;
        int i = begin;
        while (i < end) {
            final int ch = chars.charAt(i);
            if (ch < '0' || ch > '9') {
                break;
            }
            // Negative values are accumulated downward so "-2147483648" can reach
            // Integer.MIN_VALUE. For example, "-12x" with begin 0 and end 4 gives -12 with end 3.
            if (negative) {
                sum = (sum * 10) - (ch - '0');
                if (sum < Integer.MIN_VALUE) {
                    return null;
                }
            } else {
                sum = (sum * 10) + (ch - '0');
                if (sum > Integer.MAX_VALUE) {
                    return null;
                }
            }
            i++;
        }
        // A lone sign such as "+" advances begin, so no digit follows and null is returned.
        if (i == begin) {
            return null;
        }
        return new ParsedNumber(sum, i);
    }

    public int intValue() {
        return (int) value;
    }

    static ParsedNumber parseHex(final String chars,
            int begin,
            final int end) {
        if (begin >= end) {
            return null;
        }
        long sum = 0;
        int i = begin;
        while (i < end) {
            final int ch = chars.charAt(i);
            if (ch >= '0' && ch <= '9') {
                sum = (sum << 4) + (ch - '0');
            } else if (ch >= 'A' && ch <= 'F') {
                sum = (sum << 4) + (ch - 'A') + 10;
            } else if (ch >= 'a' && ch <= 'f') {
                sum = (sum << 4) + (ch - 'a') + 10;
            } else {
                break;
            }
            // Caps the value at the unsigned 32-bit range; intValue then keeps the low 32 bits, so
            // "FFFFFFFF" yields -1.
            if (sum > 0xFFFF_FFFFL) {
                return null;
            }
            i++;
        }
        if (i == begin) {
            return null;
        }
        return new ParsedNumber(sum, i);
    }

}
