package o;

/**
 * Written for the first commit's StoreDataItemDetail: the ID of a store item, read and written
 * first in its data.
 */
public class DataId {

	private long id = -1L;

	public void read(ByteReader reader) {
		id = reader.readLong();
	}

	public void write(ByteWriter writer) {
		writer.writeLong(id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataId && ((DataId) o).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
