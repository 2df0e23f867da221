/*
 * Holds one purchased item: its id, version, subscription period and validity time, with getters,
 * setters and a debug toString. The shorter constructors chain to the full one. A default-built
 * item has ids 0 and -1 for both subscription period and validity. PurchaseHistory fills these
 * through the setters when reading stored data.
 */
package o;

public class StorePurchasedData {

    private long itemId;

    private long versionId;

    private int subsPeriod;

    private long itemValidUntil;

    public StorePurchasedData() {
        // This chains through the three-argument constructor, so subsPeriod also ends up as -1.
        this(0, 0, -1);
    }

    public StorePurchasedData(final long itemId, final long versionId, final long itemValidUntil) {
        // Callers who leave out the period get -1 for subsPeriod.
        this(itemId, versionId, -1, itemValidUntil);
    }

    public StorePurchasedData(final long itemId, final long versionId, final int subsPeriod,
            final long itemValidUntil) {
        this.itemId = itemId;
        this.versionId = versionId;
        this.subsPeriod = subsPeriod;
        this.itemValidUntil = itemValidUntil;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(final long itemId) {
        this.itemId = itemId;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(final long versionId) {
        this.versionId = versionId;
    }

    public int getSubsPeriod() {
        return subsPeriod;
    }

    public void setSubsPeriod(final int subsPeriod) {
        this.subsPeriod = subsPeriod;
    }

    public long getItemValidUntil() {
        return itemValidUntil;
    }

    public void setItemValidUntil(final long itemValidUntil) {
        this.itemValidUntil = itemValidUntil;
    }

    @Override
    public String toString() {
        // The labels keep an m prefix even though the fields don't have one.
        return "StorePurchasedData [mItemId=" + itemId + ", mVersionId="
                + versionId + ", mSubsPeriod=" + subsPeriod 
                + ", mItemValidUntil=" + itemValidUntil + "]";
    }

}
