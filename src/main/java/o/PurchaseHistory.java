/*
 * Serializes a device's purchase state through SerializableBase, covering device id and model,
 * balance, purchase count, purchased items, signature, note and pull providers. The purchase list
 * is stored column-wise: a count, then every item's id and version, then every item's subscription
 * period and validity. For example, two items give int 2, id1, ver1, id2, ver2, then period1,
 * until1, period2, until2. readObject takes version gates into account: subscription data needs
 * version 1, signature 2, note 3 and providers 4. writeObject always emits everything for version
 * 4. purchaseCount is stored on its own and is not derived from the list size.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistory extends SerializableBase {

    private String deviceId = "";

    private String deviceModel = "";

    private float balance = 0.0f;

    private int purchaseCount = 0;

    private List<StorePurchasedData> purchases = new ArrayList<StorePurchasedData>();

    private String signature = "";

    private String note = "";

    private List<PullProvider> providers = new ArrayList<PullProvider>();

    @Override
    public String toString() {
        // The text form is delegated to Serializer.INSTANCE rather than built from the fields
        // here.
        return Serializer.INSTANCE.format(this);
    }

    public float getBalance() {
        return balance;
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    public List<StorePurchasedData> getPurchases() {
        return purchases;
    }

    public List<PullProvider> getProviders() {
        return providers;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Reads ids and versions of all items first, then (since version 1) their subscription data.
     */
    private List<StorePurchasedData> readPurchases(final int version, final ByteReader objectReader) {
        int size = objectReader.readInt();
        if (size == 0) {
            // With a count of 0 the list is returned as it is, and no subscription data is read.
            return purchases;
        }
        int i;
        for (i = 0; i < size; i++) {
            StorePurchasedData storePurchasedData = new StorePurchasedData();
            storePurchasedData.setItemId(objectReader.readLong());
            storePurchasedData.setVersionId(objectReader.readLong());
            purchases.add(storePurchasedData);
        }
        // Version 0 data has no subscription columns, so items keep the no-arg defaults of -1 for
        // both period and validity.
        if (version > 0) {
            for (i = 0; i < size; i++) {
                // The second pass walks the list by the same indices as the first, so the columns
                // line up with the items created above.
                StorePurchasedData storePurchasedData = purchases.get(i);
                storePurchasedData.setSubsPeriod(objectReader.readInt());
                storePurchasedData.setItemValidUntil(objectReader.readLong());
            }
        }
        return purchases;
    }

    private byte[] serializePurchases(final List<StorePurchasedData> value) {
        ByteWriter objectWriter = new ByteWriter();
        int size = value.size();
        objectWriter.writeInt(size);
        // An empty list writes only the count, which matches the early return in readPurchases.
        if (size == 0) {
            return objectWriter.toByteArray();
        }
        int i;
        for (i = 0; i < size; i++) {
            StorePurchasedData storePurchasedData = value.get(i);
            objectWriter.writeLong(storePurchasedData.getItemId());
            objectWriter.writeLong(storePurchasedData.getVersionId());
        }
        // The subscription columns are written after all ids, in the same item order, because
        // readPurchases reads them in a second pass.
        for (i = 0; i < size; i++) {
            StorePurchasedData storePurchasedData = value.get(i);
            objectWriter.writeInt(storePurchasedData.getSubsPeriod());
            objectWriter.writeLong(storePurchasedData.getItemValidUntil());
        }
        return objectWriter.toByteArray();
    }

    @Override
    protected void readObject(final int version, final ByteReader objectReader) {
        deviceId = objectReader.readString();
        deviceModel = objectReader.readString();
        balance = objectReader.readFloat();
        purchaseCount = objectReader.readInt();
        // These purchase fields must stay between purchaseCount and signature, where writeObject
        // places them.
        purchases = readPurchases(version, objectReader);
        if (version >= 2) {
            signature = objectReader.readString();
        }
        if (version >= 3) {
            note = objectReader.readString();
        }
        if (version >= 4) {
            // Data older than version 4 keeps the empty providers list from the initializer.
            providers = objectReader.readList(PullProvider.class);
        }
    }

    @Override
    protected void writeObject(final ByteWriter objectWriter) {
        objectWriter.writeString(deviceId);
        objectWriter.writeString(deviceModel);
        objectWriter.writeFloat(balance);
        objectWriter.writeInt(purchaseCount);
        // The purchases block is built in its own ByteWriter and passed on as a byte array.
        objectWriter.writeBytes(serializePurchases(purchases));
        objectWriter.writeString(signature);
        objectWriter.writeString(note);
        objectWriter.writeList(providers);
    }

    @Override
    protected int getVersion() {
        return 4;
    }

}
