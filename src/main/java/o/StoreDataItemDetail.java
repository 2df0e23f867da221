/*
 * Store item detail that adds description, terms, versions, image URLs and subscriptions to the
 * base item fields. It serialises all of them through a ByteReader and ByteWriter in a fixed field
 * order. Writing always emits the newest layout. Reading takes the stored format version and skips
 * the trailing fields that older layouts lack, so those fields keep their defaults.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public class StoreDataItemDetail extends StoreItemBase {

	@Override
	public String toString() {
		return "StoreDataItemDetail [itemAlias=" + itemAlias + ", canBeWelcomePresent="
				+ canBeWelcomePresent + ", description=" + description + ", terms=" + terms
				+ ", storeItemVersions=" + storeItemVersions + ", imgUrls=" + imgUrls
				+ ", storeItemSubscriptions=" + storeItemSubscriptions + ", loCoins=" + loCoins
				+ ", managed=" + managed + ", featured=" + featured + ", rating=" + rating
				+ ", itemType=" + itemType + ", providerName=" + providerName + ", activeVersionId="
				+ activeVersionId + ", itemArea=" + itemArea + ", dataId=" + dataId + ", name="
				+ name + ", iconUrl=" + iconUrl + "]";
	}

	@Deprecated
	private String itemAlias = "";
	private boolean canBeWelcomePresent = false;
	/**
	 * Stays -1 until readObject supplies a status.
	 */
	private int status = -1;
	private String description = "";
	private String terms = "";
	private List<StoreItemVersion> storeItemVersions = new ArrayList<StoreItemVersion>();
	private List<String> imgUrls = new ArrayList<String>();
	private List<StoreItemSubscription> storeItemSubscriptions = new ArrayList<StoreItemSubscription>();

	@Override
	protected void readObject(int version, ByteReader reader) {

		// Reads must follow exactly the order writeObject writes in, because the stream carries no
		// field names; swapping two reads shifts every later value.
		dataId = new DataId();
		dataId.read(reader);
		name = reader.readString();
		iconUrl = reader.readString();
		loCoins = reader.readDouble();
		managed = reader.readBoolean();
		featured = reader.readBoolean();
		rating = reader.readDouble();
		itemType = reader.readInt();
		providerName = reader.readString();
		activeVersionId = reader.readLong();
		itemAlias = reader.readString();
		canBeWelcomePresent = reader.readBoolean();
		status = reader.readInt();
		description = reader.readString();
		storeItemVersions = reader.readList(StoreItemVersion.class);
		imgUrls = reader.readStringList();

		// Later fields are only present in data written by newer versions
		if (version > 0) {
			storeItemSubscriptions = reader.readJsonList(StoreItemSubscription.class);
		}

		// The version gates add up: data at version 2 reads subscriptions and itemArea but keeps
		// the empty terms default and the base value of extra.
		if (version >= 2) {
			itemArea = reader.readString();
		}
		if (version >= 3) {
			terms = reader.readString();
		}

		if (version >= 4) {
			extra = reader.readDouble();
		}
	}

	@Override
	protected void writeObject(ByteWriter writer) {

		// This order defines the stream layout that readObject mirrors; a new field goes at the
		// end, together with a higher getVersion and a matching gate in readObject.
		dataId.write(writer);
		writer.writeString(name);
		writer.writeString(iconUrl);
		writer.writeDouble(loCoins);
		writer.writeBoolean(managed);
		writer.writeBoolean(featured);
		writer.writeDouble(rating);
		writer.writeInt(itemType);
		writer.writeString(providerName);
		writer.writeLong(activeVersionId);
		writer.writeString(itemAlias);
		writer.writeBoolean(canBeWelcomePresent);
		writer.writeInt(status);
		writer.writeString(description);
		writer.writeList(storeItemVersions);
		writer.writeStringList(imgUrls);
		writer.writeJsonList(storeItemSubscriptions);
		// Version 2
		writer.writeString(itemArea);
		// Version 3
		writer.writeString(terms);
		// Version 4
		writer.writeDouble(extra);

	}

	@Override
	protected int getVersion() {
		// Layout number for what writeObject emits; 4 covers every gated block up to extra.
		return 4;
	}

}
