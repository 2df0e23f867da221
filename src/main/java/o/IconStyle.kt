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

    /** Sets both scales ([scaleX]). */
    fun setScale(scale: Float) {
        scaleX = scale
    }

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

    // The image drawn for the icon (a Bitmap once attached), its size in px, the scale it is drawn at
    // (fitted to the configured icon size) and its colour (KML IconStyle color); none are stored.
    private var imageData: Any? = null
    private var imageW = 0
    private var imageH = 0
    private var scaleNow = 1.0f
    private var iconColor = -1

    fun getImage(): Any? = imageData

    fun setImage(image: Any?) {
        imageData = image
    }

    fun getImageWidth(): Int = imageW

    fun setImageWidth(width: Int) {
        imageW = width
    }

    fun getImageHeight(): Int = imageH

    fun setImageHeight(height: Int) {
        imageH = height
    }

    fun getScaleCurrent(): Float = scaleNow

    fun setScaleCurrent(scale: Float) {
        scaleNow = scale
    }

    fun getColor(): Int = iconColor

    fun setColor(color: Int) {
        iconColor = color
    }
}
