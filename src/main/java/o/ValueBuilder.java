/*
 * Builder for ValueMessage. After ensureMutable, it writes value directly or sets the payload
 * through ValueMessage.setPayload, which rejects null; both return the builder.
 */
package o;

public final class ValueBuilder extends GeneratedBuilder {
    private ValueBuilder() {
        super(ValueMessage.getDefaultInstance());
    }

    public final ValueBuilder setValue(int i) {
        ensureMutable();
        ((ValueMessage) this.instance).value = i;
        return this;
    }

    public final ValueBuilder setPayload(PayloadInfo q) {
        ensureMutable();
        ValueMessage.setPayload((ValueMessage) this.instance, q);
        return this;
    }

    ValueBuilder(ValueSwitchMap map) {
        super(ValueMessage.getDefaultInstance());
    }
}
