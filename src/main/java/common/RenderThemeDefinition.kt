package common

import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Where a render theme's XML is read from: its stream, the folder its relative resources are
 * resolved in, and whether it ships inside the app.
 */
interface RenderThemeDefinition {

    /** Folder of the theme file, or null when it has none. */
    fun getParentPath(): String?

    /** A new stream of the theme's XML. */
    @Throws(FileNotFoundException::class)
    fun openInputStream(): InputStream

    /** Prefix put before paths that the theme names relative to itself. */
    fun getRelativePathPrefix(): String

    /** True when the theme is bundled in the app rather than read from a file. */
    fun isEmbedded(): Boolean
}
