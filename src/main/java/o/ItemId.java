/*
 * Gives an element a string id, keeping its own id when CoordinateValidator.isValid accepts it and
 * otherwise generating "prefix_" plus the first eight UUID hex characters, and derives a long hash
 * from it.
 */
package o;

import java.util.UUID;

public class ItemId {

	private String id;
	private final String prefix;
	private boolean generated;

	protected ItemId(ElementDefinition definition) {
		this(definition.getType(), definition.getAttributes().getValue("id"));
	}

	ItemId(String prefix, String id) {
		this.prefix = prefix;
		generated = false;

		if (CoordinateValidator.isValid(id)) {
			setId(id);
		} else {
			setId(prefix + "_" + UUID.randomUUID().toString().substring(0, 8));
			generated = true;
		}
	}

	public String getId() {
		return id;
	}


	protected void setId(String id) {
		this.id = id == null ? "" : id;
	}

	/**
	 * Generated ids already contain the prefix, so both branches hash the "prefix_id" form.
	 */
	long toLongId() {
		if (generated) {
			return HashUtils.INSTANCE.toLongHash(getId());
		}
		return HashUtils.INSTANCE.toLongHash(getPrefix() + "_" + getId());
	}

	public String getPrefix() {
		return prefix;
	}

	boolean isGenerated() {
		return generated;
	}

}
