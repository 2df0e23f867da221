package o

/**
 * Text checks and texts for messages, under the name these callers use; the checks are the ones of
 * [StringUtils].
 */
object Texts {

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = StringUtils.isNotEmpty(text)

    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = StringUtils.isValid(text)

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = StringUtils.hasText(text)

    /** The string resource [resId]. */
    @JvmStatic
    fun resource(resId: Int): String = ResourceUtils.getString(resId)

    /** A message text given as it is (texts marked "T:" are not translated). */
    @JvmStatic
    fun write(text: String): String = text

    /** The text to show for a configured string. */
    @JvmStatic
    fun fromString(text: String): CharSequence = text
}

/**
 * True if this text has a visible character (see [StringUtils.hasText]).
 */
fun CharSequence?.hasText(): Boolean = StringUtils.hasText(this)
