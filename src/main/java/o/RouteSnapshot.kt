/*
 * Holds a named list of track records with an optional style and bitmap, which can be set only by
 * reading a serialized stream. Writing and reading must keep the same field order: name, style
 * flag then style, bitmap, track list.
 */
package o

import android.graphics.Bitmap

class RouteSnapshot : SerializableBase() {
	private val trackList = mutableListOf<ProfileRecord>()

	var name = ""
		private set
	var style: GeoDataStyle? = null
		private set
	var bitmap: Bitmap? = null
		private set
	val tracks: Array<ProfileRecord>
		get() = trackList.toTypedArray()

	override fun getVersion(): Int {
		return 0
	}

	override fun readObject(i: Int, dataInput: ObjectReader) {
		name = dataInput.readString()
		// The flag tells whether a style follows; when it is false, any style already held is
		// kept.
		if (dataInput.readBoolean()) {
			val geoDataStyle = GeoDataStyle()
			geoDataStyle.read(dataInput)
			style = geoDataStyle
		}
		bitmap = BitmapCodec.read(dataInput)
		trackList.clear()
		val records = dataInput.readList(ProfileRecord::class.java)
		trackList.addAll(records)
	}

	override fun writeObject(dataOutput: ObjectWriter) {
		dataOutput.writeString(name)
		val style = this.style
		if (style == null) {
			dataOutput.writeBoolean(false)
		} else {
			dataOutput.writeBoolean(true)
			dataOutput.writeStorable(style)
		}
		BitmapCodec.write(dataOutput, bitmap, Bitmap.CompressFormat.PNG)
		dataOutput.writeList(trackList)
	}
}
