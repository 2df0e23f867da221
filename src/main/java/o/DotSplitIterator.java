/*
 * Separator strategy for SplitIterator in which each separator is exactly one character long.
 */
package o;

// Splits the input at '.' characters.
final class DotSplitIterator extends SplitIterator {
    final SplitterStrategy splitter;

    DotSplitIterator(SplitterStrategy splitterStrategy, SplitStrategy splitStrategy, CharSequence charSequence) {
        this.splitter = splitterStrategy;
        super(splitStrategy, charSequence);
    }

    @Override
    final int separatorEnd(int i) {
        // The next piece starts just past the one-character separator, e.g. a dot at index 3 gives
        // 4.
        return i + 1;
    }

    @Override
    final int findSeparator(int i) {
        CharSequence charSequence = this.toSplit;
        int length = charSequence.length();
        // Rejects a start index outside 0..length; an index equal to length is allowed and returns
        // -1.
        Checks.checkPositionIndex(i, length, "index");
        while (i < length) {
            if (charSequence.charAt(i) == '.') {
                return i;
            }
            i++;
        }
        // -1 means there is no further dot, e.g. for "a.b" starting from index 2.
        return -1;
    }
}
