/*
 * Builder for PayloadMessage. Each method calls ensureMutable, forwards to a static PayloadMessage
 * helper that sets the payload or mode or clears the size, and returns this.
 */
package o;

public final class PayloadBuilder extends GeneratedBuilder {
    private PayloadBuilder() {
        super(PayloadMessage.getDefaultInstance());
    }

    public final PayloadBuilder setPayload(PayloadInfo q) {
        ensureMutable();
        PayloadMessage.setPayload((PayloadMessage) this.instance, q);
        return this;
    }

    public final PayloadBuilder setMode(ByteSource ui) {
        ensureMutable();
        PayloadMessage.setMode((PayloadMessage) this.instance, ui);
        return this;
    }

    public final PayloadBuilder clearSize(int i) {
        ensureMutable();
        // The argument i is not forwarded; 0 is passed, and PayloadMessage.clearSize resets size
        // to 0 regardless.
        PayloadMessage.clearSize((PayloadMessage) this.instance, 0);
        return this;
    }

    PayloadBuilder(PayloadSwitchMap map) {
        super(PayloadMessage.getDefaultInstance());
    }
}
