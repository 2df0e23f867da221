/*
 * Splitting strategy that holds a BaseHolder; each iterator call builds a new DotSplitIterator
 * from itself, the split strategy and the input.
 */
package o;

import java.util.Iterator;

final class SplitterStrategy implements Strategy {
    final BaseHolder holder;

    SplitterStrategy(BaseHolder baseHolder) {
        this.holder = baseHolder;
    }

    @Override
    public final Iterator iterator(SplitStrategy splitStrategy, CharSequence charSequence) {
        return new DotSplitIterator(this, splitStrategy, charSequence);
    }
}
