/*
 * Holds one version of a store item in two forms. One is a JSON ValueMap, read by the ValueMap
 * constructor and produced by json(). The other is a binary layout read and written through
 * ByteReader and ByteWriter. Only the binary form carries the supportedApkTypes map, so an object
 * built from JSON keeps that map empty.
 */
package o;

import java.util.HashMap;
import java.util.Map;

public class StoreItemVersion extends SerializableBase {

	@Override
	public String toString() {
		return "StoreItemVersion [versionId=" + versionId + ", versionName=" + versionName
				+ ", supportedApkTypes=" + supportedApkTypes + ", storeItemFile=" + storeItemFile
				+ ", created=" + created + "]";
	}

	private long versionId = -1L;
	private String versionName = "";
	private Map<Integer, Integer> supportedApkTypes = new HashMap<Integer, Integer>();
	private StoreItemFile storeItemFile = new StoreItemFile();
	private long created = 0L;

	public StoreItemVersion() {
	}

	/** Version as the store's server sends it: its "versionId", "versionName", "created" and "file". */
	public StoreItemVersion(ValueMap json) {
		if (json == null) {
			// A null map keeps every field at its declared default.
			return;
		}
		versionId = json.getLong("versionId", -1L);
		versionName = json.getString("versionName", "");
		created = json.getLong("created", 0L);
		storeItemFile = new StoreItemFile(json.getJsonObject("file"));
	}

	public long version() {
		return versionId;
	}

	public StoreItemFile file() {
		return storeItemFile;
	}

	/** The JSON object that [StoreItemVersion(ValueMap)] reads back. */
	public ValueMap json() {
		ValueMap json = new ValueMap();
		json.put("versionId", versionId);
		json.put("versionName", versionName);
		json.put("created", created);
		json.put("file", storeItemFile.json());
		return json;
	}

	@Override
	protected int getVersion() {
		return 0;
	}

	@Override
	protected void readObject(int version, ByteReader reader) {

		versionId = reader.readLong();
		versionName = reader.readString();
		supportedApkTypes = readMap(reader);
		storeItemFile = new StoreItemFile();
		storeItemFile.read(reader);
		created = reader.readLong();
	}

	@Override
	protected void writeObject(ByteWriter writer) {

		writer.writeLong(versionId);
		writer.writeString(versionName);
		writeMap(writer, supportedApkTypes);
		storeItemFile.write(writer);
		writer.writeLong(created);
	}

	private void writeMap(ByteWriter writer, Map<Integer, Integer> map) {
		// A null map is written as size 0, so readMap restores it as an empty map rather than
		// null.
		int size = map == null ? 0 : map.size();
		writer.writeInt(size);
		if (size == 0)
			return;

		// Each entry is written as two ints, key then value; HashMap iteration order may vary, and
		// readMap does not depend on it.
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			writer.writeInt(entry.getKey());
			writer.writeInt(entry.getValue());
		}
	}

	private Map<Integer, Integer> readMap(ByteReader reader) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		int size = reader.readInt();
		if (size == 0) {
			return map;
		}

		// A size of 2 reads four ints, taking a key and then a value each time round.
		for (int i = 0; i < size; i++) {
			int key = reader.readInt();
			int value = reader.readInt();
			map.put(key, value);
		}

		return map;
	}
}
