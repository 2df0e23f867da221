/*
 * Holds one item request (item and version ids, unique id, count, download flag, subscription
 * period code, voucher code) and serializes it through the ByteReader/ByteWriter hooks of Element.
 * Every constructor chains to the no-arg one, so any field it does not set keeps its default: zero
 * ids, empty strings, count -1, period code -1, flag false. writeObject always emits the full
 * version-2 layout, while readObject also accepts older data by reading fewer trailing fields.
 */
package o;

public class ClientItemRequest
        extends Element {

    private long mItemId = 0;
    private long mVersionId = 0;
    private String mUniqueId = "";
    private int mCount = -1;
    private boolean mContinueInDownload = false;
    private int mSubscriptionPeriodCode = -1;
    private String mVoucherCode = "";

    public ClientItemRequest() {
        super();
    }

    public ClientItemRequest(long itemId, long versionId) {
        this();
        this.mItemId = itemId;
        this.mVersionId = versionId;
        this.mUniqueId = "";
        this.mCount = 1;
    }

    public ClientItemRequest(long itemId, long versionId, String uniqueId, int count) {
        this();
        this.mItemId = itemId;
        this.mVersionId = versionId;
        this.mUniqueId = uniqueId;
        this.mCount = count;
    }

    /**
     * Unlike the two-id constructor, this one leaves mCount at -1 and mUniqueId empty.
     */
    public ClientItemRequest(long itemId, long versionId, int subscriptionPeriodCode) {
        this();
        this.mItemId = itemId;
        this.mVersionId = versionId;
        this.mSubscriptionPeriodCode = subscriptionPeriodCode;
    }

    /**
     * Only the voucher is set, so both ids stay 0 and the count stays -1.
     */
    public ClientItemRequest(String voucherCode) {
        this();
        this.mVoucherCode = voucherCode;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public void setContinueInDownload(
            boolean continueInDownload) {
        this.mContinueInDownload = continueInDownload;
    }

    @Override
    public String toString() {
        return "ClientItemRequest [mItemId=" + mItemId + ", mVersionId="
                + mVersionId + ", mUniqueId=" + mUniqueId + ", mCount="
                + mCount + ", mContinueInDownload=" + mContinueInDownload
                + ", mSubscriptionPeriodCode=" + mSubscriptionPeriodCode
                + ", mVoucherCode=" + mVoucherCode + "]";
    }

    @Override
    protected void readObject(int version, ByteReader aReader) {
        mItemId = aReader.readLong();
        mVersionId = aReader.readLong();
        mUniqueId = aReader.readString();
        mCount = aReader.readInt();
        mContinueInDownload = aReader.readBoolean();
        // Version 0 data ends after the boolean, version 1 adds the period code, and version 2
        // also adds the voucher. A field absent from older data keeps its current value.
        if (version > 0) {
            mSubscriptionPeriodCode = aReader.readInt();
        }
        if (version >= 2) {
            mVoucherCode = aReader.readString();
        }
    }

    @Override
    protected void writeObject(ByteWriter aWriter) {
        // Fields carry no tags, so this order must match readObject step for step.
        aWriter.writeLong(mItemId);
        aWriter.writeLong(mVersionId);
        aWriter.writeString(mUniqueId);
        aWriter.writeInt(mCount);
        aWriter.writeBoolean(mContinueInDownload);
        aWriter.writeInt(mSubscriptionPeriodCode);
        aWriter.writeString(mVoucherCode);
    }

    @Override
    protected int getVersion() {
        // Must stay in step with writeObject, which always writes the version-2 layout.
        return 2;
    }
}
