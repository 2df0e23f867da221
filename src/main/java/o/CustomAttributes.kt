package o

/** An element of the app's own KML namespace ("lc:") read on a feature: its name and text. */
class CustomAttribute(val name: String, val value: String)

/** The elements of the app's own KML namespace ("lc:", see the KML export) that a feature keeps. */
object CustomAttributes {

    @JvmStatic
    fun isSupported(tag: String): Boolean = tag.startsWith("lc:", ignoreCase = true)

    /** The element the feature's reader stands on, null when it has no text. */
    @JvmStatic
    fun parse(tag: String, feature: KmlNode): CustomAttribute? {
        val text = feature.element.text.trim()
        return if (text.isEmpty()) null else CustomAttribute(tag.substring(3), text)
    }
}
