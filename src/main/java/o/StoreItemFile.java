package o;

/**
 * Data item with given information about file, related to download resource.
 */
public class StoreItemFile extends SerializableBase
{
	
	/** File name. */
	private String fileName;
	/** File size. */
	private long fileSize;
	/** Final file size. */
	private long fileSizeFinal;
	/** MD5 hash as string. */
	private String md5Hash;
	
	/** Destination for this file. */
	private String destination;
	/** Flag for unpacking data. */
	@Deprecated
	private boolean actionUnpack;
	/** Flag for deletion of inner package file. */
	@Deprecated
	private boolean actionDeleteSource;
	/** Flag for action of rebuilding map vector tables in disk storage. */
	@Deprecated
	private boolean actionRefreshMapsVector;
	
	/**
	 * Constructor.
	 */
	public StoreItemFile() {
		// assign default values to all fields, none of them may stay null
		fileName = "";
		// Sizes start at -1 until they are read from the stream.
		fileSize = -1;
		fileSizeFinal = -1;
		md5Hash = "";
		destination = "";
		actionUnpack = false;
		actionDeleteSource = false;
		actionRefreshMapsVector = false;
	}

	/** File as the store's server sends it (the keys are the names of the fields). */
	public StoreItemFile(ValueMap json) {
		this();
		if (json == null) {
			return;
		}
		fileName = json.getString("fileName", "");
		fileSize = json.getLong("fileSize", -1L);
		fileSizeFinal = json.getLong("fileSizeFinal", -1L);
		md5Hash = json.getString("md5Hash", "");
		destination = json.getString("destination", "");
	}

	public ValueMap json() {
		ValueMap json = new ValueMap();
		json.put("fileName", fileName);
		json.put("fileSize", fileSize);
		json.put("fileSizeFinal", fileSizeFinal);
		json.put("md5Hash", md5Hash);
		json.put("destination", destination);
		return json;
	}

	/** Address the file is downloaded from (its name on the store's server). */
	public String url() {
		return fileName;
	}

	/** Folder the file goes to, relative to the app's root. */
	public String path() {
		return destination;
	}

	public long length() {
		return fileSize;
	}

	public long lengthFinal() {
		return fileSizeFinal;
	}

	public String md5() {
		return md5Hash;
	}

	@Override
	protected int getVersion() {
		return 0;
	}
	
	@Override
	protected void writeObject(
   			ByteWriter writer) {
		// The order here must match readObject field for field, because the stream has no field
		// markers.
		writer.writeString(fileName);
		writer.writeLong(fileSize);
		writer.writeLong(fileSizeFinal);
		writer.writeString(md5Hash);
		writer.writeString(destination);
		// The deprecated flags are still written and read; dropping them would shift the layout of
		// existing data.
		writer.writeBoolean(actionUnpack);
		writer.writeBoolean(actionDeleteSource);
		writer.writeBoolean(actionRefreshMapsVector);
	}
	
	@Override
	protected void readObject(
			int version, 
			ByteReader reader) {
		fileName = reader.readString();
		fileSize = reader.readLong();
		fileSizeFinal = reader.readLong();
		md5Hash = reader.readString();
		destination = reader.readString();
		actionUnpack = reader.readBoolean();
		actionDeleteSource = reader.readBoolean();
		actionRefreshMapsVector = reader.readBoolean();
	}
	
	@Override
	public String toString() {
		return "StoreItemFile [mFileName=" + fileName + ", fileSize=" + fileSize
				+ ", fileSizeFinal=" + fileSizeFinal + ", md5Hash=" + md5Hash
				+ ", mDestination=" + destination + ", mActionUnpack="
				+ actionUnpack + ", mActionDeleteSource=" + actionDeleteSource
				+ ", mActionRefreshMapsVector=" + actionRefreshMapsVector + "]";
	}
}
