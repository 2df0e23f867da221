package o

/** How point icons are sized: [getSize] is the size in px an icon of scale 1 is drawn at. */
class IconConfig(private val sizePx: Int) {

    fun getSize(): Int = sizePx
}
