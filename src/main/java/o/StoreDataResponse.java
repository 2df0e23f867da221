/*
 * A named data sequence with an icon URL that holds a tree of nested responses and item records
 * and serializes it through ByteWriter and ByteReader. writeObject emits the id, name, icon URL
 * and a child count, then a type tag and body per child: 1 for a nested response, 2 for an item
 * record. readObject reads the same layout back, recursing for nested responses. Equality and
 * hashing use only dataId.
 */
package o;

import java.util.ArrayList;

public class StoreDataResponse extends DataSequence
{
	/**
	 * Data items related to current data sequence.
	 */
	private ArrayList<DataSequence> dataItems;
	
	/**
	 * Constructor.
	 */
	public StoreDataResponse() {
		dataItems = new ArrayList<DataSequence>();
	}
	
	@Override
	protected void writeObject(
			ByteWriter writer) {
		// write inner parameters
		dataId.write(writer);
		writer.writeString(name);
		writer.writeString(iconUrl);
		// write inner elements
		writer.writeInt(dataItems.size());
		for (int i = 0; i < dataItems.size(); i++) {
			if (dataItems.get(i) instanceof StoreDataResponse) {
				writer.writeInt(1);
				dataItems.get(i).write(writer);
			} else if (dataItems.get(i) instanceof StoreItemRecord) {
				writer.writeInt(2);
				dataItems.get(i).write(writer);
			}
		}
	}
	
	@Override
	protected void readObject(
			int version, 
			ByteReader reader) {
		// read inner parameters
		dataId = new StoreDataId();
		dataId.read(reader);
		name = reader.readString();
		iconUrl = reader.readString();
		// read inner elements
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			int type = reader.readInt();
			// Tags must match writeObject: 1 builds a nested StoreDataResponse whose read recurses
			// through this method, 2 reads a StoreItemRecord.
			if (type == 1) {
				StoreDataResponse response = new StoreDataResponse();
				response.read(reader);
				dataItems.add(response);
			} else if (type == 2) {
				StoreItemRecord item = new StoreItemRecord();
				item.read(reader);
				dataItems.add(item);
			} else {
				// unknown element type, skip it
				SerializableBase.Companion.skip(reader);
			}
		}
	}
	
	@Override
	public boolean equals(java.lang.Object o) {
		// fast reference check
		if (o == this) {
			return true;
		}
		// instanceof check
		if (!(o instanceof StoreDataResponse)) {
			return false;
		}
		// object check
		StoreDataResponse sdr = (StoreDataResponse) o;
		// Two responses with the same dataId are equal whatever their name, icon or children,
		// which agrees with hashCode.
		return this.dataId.equals(sdr.dataId);
	}

    /**
     * Return hash code for object.
     */
    @Override
    public int hashCode() {
        return dataId.hashCode();
    }
	
	@Override
	public String toString() {
		return "StoreDataResponse["
        		+ "dataId:" + dataId
        		+ ", name:" + name
        		+ ", dataItems:" + dataItems.size()
        		+ ", iconUrl:" + iconUrl + "]";
	}

	@Override
	protected int getVersion() {
		return 0;
	}
}
