/*
 * Fluent builder over FlagMessage2: every method calls copyOnWrite() and then the matching
 * FlagMessage2 static helper on the builder's instance, returning this for chaining.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class LabelBuilder extends GeneratedMessageLite.Builder<FlagMessage2, LabelBuilder> {
    private LabelBuilder() {
        super(FlagMessage2.getDefaultInstance());
    }

    /**
     * The argument is ignored; FlagMessage2.dynamicMethod calls this constructor with null.
     */
    LabelBuilder(EnumMapping tag) {
        super(FlagMessage2.getDefaultInstance());
    }

    public final LabelBuilder clearDurationMillis() {
        // copyOnWrite must come first so a message already returned by build() is not changed by
        // later builder calls.
        copyOnWrite();
        FlagMessage2.clearDurationMillis(instance);
        return this;
    }

    public final LabelBuilder setName(String value) {
        copyOnWrite();
        // A null value throws NullPointerException from FlagMessage2.setName, after copyOnWrite
        // has already run.
        FlagMessage2.setName(instance, value);
        return this;
    }

    public final LabelBuilder clearLabel() {
        copyOnWrite();
        FlagMessage2.clearLabel(instance);
        return this;
    }

    public final LabelBuilder setTimestamp(long value) {
        copyOnWrite();
        FlagMessage2.setTimestamp(instance, value);
        return this;
    }

    public final LabelBuilder setDurationMillis(long value) {
        copyOnWrite();
        FlagMessage2.setDurationMillis(instance, value);
        return this;
    }

    public final LabelBuilder setLabel(String value) {
        copyOnWrite();
        FlagMessage2.setLabel(instance, value);
        return this;
    }

    public final LabelBuilder clearScore() {
        copyOnWrite();
        FlagMessage2.clearScore(instance);
        return this;
    }

    public final LabelBuilder setScore(double value) {
        copyOnWrite();
        FlagMessage2.setScore(instance, value);
        return this;
    }
}
