package o

/**
 * Sources of images, as the bitmap loader ([app.BitmapLoader]) reads them: a path, a file uri, a
 * resource id or name, or a web address.
 */
object SourceUtils {

    /** A source that can name an image: not blank. */
    fun isValid(source: String?): Boolean = !source.isNullOrBlank()

    /** A web address (http or https). */
    fun isUrl(source: String?): Boolean = source != null &&
            (source.startsWith("http://", true) || source.startsWith("https://", true))
}
