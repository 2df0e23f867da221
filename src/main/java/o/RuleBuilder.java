/*
 * Builder for RuleData that starts from its default instance. The ModeIndexMap argument is unused.
 */
package o;

public final class RuleBuilder extends BuilderBase {
    private RuleBuilder() {
        super(RuleData.DEFAULT_INSTANCE);
    }

    RuleBuilder(ModeIndexMap indexMap) {
        super(RuleData.DEFAULT_INSTANCE);
    }
}
