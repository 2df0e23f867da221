package o

/**
 * A running overlay service as the notification of [OverlayInfo] lists it: its title, the text
 * shown when it is the current one, its icon (a drawable resource id) and its parameters
 * ([OverlayItemParams]).
 */
class OverlayItem(
    private val title: CharSequence,
    private val text: CharSequence? = null,
    private val icon: Any? = null,
    private val extra: Any? = null
) {
    fun title(): CharSequence = title

    fun text(): CharSequence? = text

    fun icon(): Any? = icon

    fun extra(): Any? = extra
}
