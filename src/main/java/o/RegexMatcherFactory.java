/*
 * Adapts a compiled java.util.regex.Pattern to MatcherFactory: each matcher call wraps a new
 * Matcher in a MatcherHolder, and toString returns the pattern's source text.
 */
package o;

import java.io.Serializable;
import java.util.regex.Pattern;

final class RegexMatcherFactory extends MatcherFactory implements Serializable {
    private final Pattern pattern;

    RegexMatcherFactory(Pattern pattern) {
        // A null pattern is rejected at construction, so matcher and toString can use the field
        // without checking it.
        if (pattern == null) {
            throw new NullPointerException();
        }
        this.pattern = pattern;
    }

    @Override
    public final MatchState matcher(CharSequence charSequence) {
        return new MatcherHolder(this.pattern.matcher(charSequence));
    }

    @Override
    public final String toString() {
        return this.pattern.toString();
    }
}
