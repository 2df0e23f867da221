package o

class IconStyle : SerializableBase() {
    var tag: Any? = null

    var url: String? = null

    var heading = 0f

    var iconId = -1

    // a zero scale is ignored; a valid one also resets scaleY
    var scaleX = 1.0f
        set(value) {
            if (value != 0f) {
                field = value
                scaleY = value
            }
        }
    var scaleY = 1.0f

    var palette = -1

    var shape = -1

    var source = GeoDataStyle.defaultHotSpot()

    override fun getVersion(): Int = 0

    override fun readObject(i: Int, r: ObjectReader) {
        iconId = r.readInt()
        // This goes through the setter, so scaleY follows it, and a stored zero leaves both scales
        // unchanged.
        scaleX = r.readFloat()
        heading = r.readFloat()

        url = r.readString()
        source = IconSource.read(r)
    }

    /**
     * tag, palette, shape and scaleY are never written.
     */
    override fun writeObject(w: ObjectWriter) {
        w.writeInt(iconId)
        w.writeFloat(scaleX)
        w.writeFloat(heading)

        w.writeString(url)
        source.write(w)
    }
}
