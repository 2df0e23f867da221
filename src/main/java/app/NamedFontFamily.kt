package app

/**
 * Font family identified by a name; [toString] returns the font family name.
 */
class NamedFontFamily(val name: String, private val fontFamilyName: String) : BaseFontFamily(null) {

    /**
     * Returns the font family name, not [name]. The two values are stored separately.
     */
    override fun toString(): String {
        return fontFamilyName
    }
}
