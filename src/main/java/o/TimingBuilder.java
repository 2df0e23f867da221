/*
 * Fluent builder for Response messages. setBits and setTimestamp each call copyOnWrite, store the
 * value through Response's static setters and return this. Both constructors start from
 * Response.DEFAULT_INSTANCE.
 */
package o;

public final class TimingBuilder extends BuilderBase {
    private TimingBuilder() {
        super(Response.DEFAULT_INSTANCE);
    }

    public final TimingBuilder setBits(int i) {
        copyOnWrite();
        Response.setBits((Response) this.instance, i);
        return this;
    }

    public final TimingBuilder setTimestamp(long j) {
        copyOnWrite();
        Response.setTimestamp((Response) this.instance, j);
        return this;
    }

    TimingBuilder(FieldTypeMap fieldTypeMap) {
        super(Response.DEFAULT_INSTANCE);
    }
}
