package o;

/**
 * Written for the first commit's StoreDataItemDetail and the store's map page: a store item as the
 * store server sends it (its ID, name, icon, price in LoCoins, flags, area), with only the fields
 * that its subclass reads and writes and the members the map page calls.
 */
public abstract class StoreItemBase extends SerializableBase {

	protected DataId dataId = new DataId();
	protected String name = "";
	protected String iconUrl = "";
	protected double loCoins = 0.0;
	protected boolean managed = false;
	protected boolean featured = false;
	protected double rating = 0.0;
	protected int itemType = -1;
	protected String providerName = "";
	protected long activeVersionId = -1L;
	protected String itemArea = "";
	protected double extra = 0.0;

	public DataId getId() {
		return dataId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return iconUrl;
	}

	/** Area the item covers, as WKT; empty for none. */
	public String getItemArea() {
		return itemArea;
	}
}
