/*
 * Builds a BytesMessage, not a DetailState: it starts from BytesMessage's default instance, and
 * each setter first calls the inherited MediaBrowserCompat$SearchResultReceiver(), then changes
 * the message in this.write and returns this for chaining.
 */
package o;

public final class DetailStateBuilder extends UF {
    private DetailStateBuilder() {
        super(BytesMessage.getDefaultInstance());
    }

    DetailStateBuilder(BytesModeOrdinals ordinals) {
        this();
    }

    public final DetailStateBuilder setMode(Ui byteSource) {
        MediaBrowserCompat$SearchResultReceiver();
        ((BytesMessage) this.write).mode = byteSource;
        return this;
    }

    public final DetailStateBuilder setPayload(ItemConfig itemConfig) {
        MediaBrowserCompat$SearchResultReceiver();
        BytesMessage.setPayload((BytesMessage) this.write, itemConfig);
        return this;
    }
}
