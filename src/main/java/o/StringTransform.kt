package o

/**
 * A ground overlay of a KML file as the package entries ([PackageMatcher]) list it: the map item
 * that draws its image and the alpha (0 to 255) it is drawn with.
 *
 * (o/StringTransform.java, the parser's ground overlay, stays out of the build: it is written on
 * a KML reader that exists nowhere.)
 */
class StringTransform(
    id: String,
    label: String,
    parent: Transformer?,
    private val mapItem: StyledItem
) : Transformer(id, label, parent), StyleItem {

    private var alphaValue = 255

    override fun getItem(): StyledItem = mapItem

    override fun getAlpha(): Int = alphaValue

    /** Sets the alpha and draws the item with it. */
    override fun setAlpha(alpha: Int) {
        alphaValue = alpha
        mapItem.setOpacity(alpha / 255f)
    }
}
