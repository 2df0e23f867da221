/*
 * Serializes a voucher's code, coin value, item names and store data items through
 * SerializableBase at version 1. writeObject always writes all four fields in order. readObject
 * reads the store data items only for version 1 and above, so version 0 data leaves that list
 * empty. loCoins defaults to -1 until data is read.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public class StoreVoucherDetail extends SerializableBase {

    private String voucherCode = "";

    private float loCoins = -1;

    private List<String> itemNames = new ArrayList<String>();

    private List<StoreDataItem> storeDataItems = new ArrayList<StoreDataItem>();

    @Override
    public String toString() {
        return "StoreVoucherDetail [mVoucherCode=" + voucherCode + ", mLoCoins="
                + loCoins + ", mItemNames=" + itemNames 
                + ", mStoreDataItems=" + storeDataItems + "]";
    }

    @Override
    protected void readObject(final int version, final ByteReader objectReader) {
        voucherCode = objectReader.readString();
        loCoins = objectReader.readFloat();
        itemNames = objectReader.readStringList();
        // Version 0 records end after the item names, so the read must stop there to keep the
        // stream position correct.
        if (version > 0) {
            storeDataItems = objectReader.readList(StoreDataItem.class);
        }
    }

    @Override
    protected void writeObject(final ByteWriter objectWriter) {
        objectWriter.writeString(voucherCode);
        objectWriter.writeFloat(loCoins);
        objectWriter.writeStringList(itemNames);
        objectWriter.writeList(storeDataItems);
    }

    @Override
    protected int getVersion() {
        // Raising this number requires a matching version check in readObject for any field added
        // at the end.
        return 1;
    }

}
