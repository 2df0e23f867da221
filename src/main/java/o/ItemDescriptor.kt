/*
 * Holds an item's texts, flags, location and attachments, and serializes them in one fixed field
 * order. readObject must consume exactly the sequence that writeObject produces. getVersion tells
 * readers whether the trailing lastAccess value is present.
 */
package o

class ItemDescriptor : SerializableBase() {

	var description = ""

	var title = ""
	var subtitle = ""

	var label = ""

	var enabled = false

	var timestamp = -1L

	var location = Location2()

	var attachments = AttachmentCategoryHolder()
		private set

	var index = -1
		private set

	var position = -1L
		private set

	/**
	 * Has no accessor: only readObject sets it, and writeObject stores it back.
	 */
	private var lastAccess = -1L

	var prefix = "P_"
		private set

	var visible = true
		private set
	var hidden = false
		private set
	var active = true
		private set
	var queued = true
		private set
	var wrapped = true
		private set
	var customAction = true
		private set
	var rated = true
		private set
	var shown = false
		private set
	var contentAdded = false
		private set
	var configListening = false
		private set
	var treeInit = false
		private set

	/**
	 * Mirrors writeObject's order, so a swapped or missing read shifts every later field. With
	 * distanz 0 the data ends after treeInit, so lastAccess stays -1.
	 */
	override fun readObject(distanz: Int, w: ObjectReader) {
		description = w.readString()
		title = w.readString()
		subtitle = w.readString()
		label = w.readString()
		enabled = w.readBoolean()
		timestamp = w.readLong()
		location = w.readStorable(Location2::class.java) as Location2
		attachments = w.readStorable(AttachmentCategoryHolder::class.java) as AttachmentCategoryHolder
		index = w.readInt()
		position = w.readLong()
		prefix = w.readString()
		visible = w.readBoolean()
		hidden = w.readBoolean()
		active = w.readBoolean()
		queued = w.readBoolean()
		wrapped = w.readBoolean()
		customAction = w.readBoolean()
		rated = w.readBoolean()
		shown = w.readBoolean()
		contentAdded = w.readBoolean()
		configListening = w.readBoolean()
		treeInit = w.readBoolean()


		// stored since version 1
		if (distanz > 0) {
			lastAccess = w.readLong()
		}
	}

	override fun writeObject(v: ObjectWriter) {
		v.writeString(description)
		v.writeString(title)
		v.writeString(subtitle)
		v.writeString(label)
		v.writeBoolean(enabled)
		v.writeLong(timestamp)
		v.writeStorable(location)
		v.writeStorable(attachments)
		v.writeInt(index)
		v.writeLong(position)
		v.writeString(prefix)

		v.writeBoolean(visible)
		v.writeBoolean(hidden)
		v.writeBoolean(active)
		v.writeBoolean(queued)
		v.writeBoolean(wrapped)
		v.writeBoolean(customAction)
		v.writeBoolean(rated)
		v.writeBoolean(shown)
		v.writeBoolean(contentAdded)
		v.writeBoolean(configListening)
		v.writeBoolean(treeInit)


		// Always written, matching getVersion's 1; readObject reads it only when distanz is above
		// 0.
		v.writeLong(lastAccess)
	}

	/**
	 * Raising this needs a matching distanz check in readObject for any newly appended field.
	 */
	override fun getVersion(): Int {
		return 1
	}

}
