/*
 * Gives SplitIterator its separator positions from a regex matcher held in matchState, which must
 * be a MatcherHolder. separatorEnd reads the end of the last find, so it only holds right after
 * separatorStart returns a non-negative index.
 */
package o;

final class RegexSplitIterator extends SplitIterator {
    final MatchState matchState;

    RegexSplitIterator(SplitterStrategy2 splitter, SplitStrategy toSplit, CharSequence regex, MatchState pattern) {
        super(toSplit, regex);
        this.matchState = pattern;
    }

    @Override
    public final int separatorStart(int start) {
        if (((MatcherHolder) this.matchState).matcher.find(start)) {
            return ((MatcherHolder) this.matchState).matcher.start();
        }

        return -1;
    }

    @Override
    public final int separatorEnd(int separatorPosition) {
        return ((MatcherHolder) this.matchState).matcher.end();
    }
}
