/*
 * Builder for OptionMessage with no setters; both constructors start from OptionMessage's default
 * instance.
 */
package o;

public final class OptionBuilder extends GeneratedBuilder {
    private OptionBuilder() {
        super(OptionMessage.getDefaultInstance());
    }

    OptionBuilder(OptionSwitchMap map) {
        super(OptionMessage.getDefaultInstance());
    }
}
