/*
 * Holds an identifier made of three strings and a numeric item id. It compares and hashes by all
 * four values and writes them to a byte stream in a fixed order.
 */
package o;

/**
 * Data structure used to keep Id data.
 */
public class StoreDataId extends SerializableBase {

    private String regionId = "";
    private String usageId = "";
    private String providerId = "";
    /**
     * Stays -1 until readObject loads a value; no other shown code sets these fields.
     */
    private long itemId = -1;


    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof StoreDataId))
            return false;

        StoreDataId ss = (StoreDataId) obj;
        return (regionId.equals(ss.regionId) && usageId.equals(ss.usageId)
                && providerId.equals(ss.providerId) && itemId == ss.itemId);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal ids hash alike. The last
        // sum is taken in long and then cut to its low 32 bits, so item ids that differ only above
        // bit 31 give the same hash.
        int result = 7;
        result = 41 * result + regionId.hashCode();
        result = 41 * result + usageId.hashCode();
        result = 41 * result + providerId.hashCode();
        result = (int) (41 * result + itemId);
        return result;
    }

    public String toString() {
        return "StoreDataId[regionId:" + regionId + ", usageId:" + usageId +
                ", providerId:" + providerId + ", itemId:" + itemId + "]";
    }

    /**
     * Get item id.
     *
     * @return item id
     */
    public long getItemId() {
        return itemId;
    }

    @Override
    protected void readObject(int version, ByteReader stream) {
        // Reads in exactly the order writeObject writes; the version argument is ignored.
        regionId = stream.readString();
        usageId = stream.readString();
        providerId = stream.readString();
        itemId = stream.readLong();
    }

    @Override
    protected void writeObject(ByteWriter stream) {
        stream.writeString(regionId);
        stream.writeString(usageId);
        stream.writeString(providerId);
        stream.writeLong(itemId);
    }

    @Override
    protected int getVersion() {
        return 0;
    }
}
