package o

import app.Logger4
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Installs data bundled in the app's assets into the app's folders.
 */
object AppProviderSDCard {

    /**
     * Unpack the zipped asset [assetPath] into [destDir] as [filename] (the archive's entry of
     * that name, else its first file).
     *
     * @return `true` when the file was written
     */
    @JvmStatic
    fun installVarious(assetPath: String, destDir: File, filename: String): Boolean {
        val written = try {
            AppContext.get().assets.open(assetPath).use { unzip(it, destDir, filename) }
        } catch (e: Exception) {
            Logger4.w(e, "installVarious($assetPath, $destDir, $filename)")
            false
        }
        if (written) {
            AssetState.markInstalled()
        }
        return written
    }

    /**
     * Unpack the zip archive read from [input] into [destDir] as [filename] (the archive's entry
     * of that name, else its first file).
     *
     * @return `true` when the file was written
     */
    @JvmStatic
    fun unzip(input: InputStream, destDir: File, filename: String): Boolean {
        FileUtils.createDirectory(destDir)
        val dest = File(destDir, filename)
        var written = false
        var found = false
        val zip = ZipInputStream(input)
        var entry = zip.nextEntry
        while (entry != null && !found) {
            if (!entry.isDirectory) {
                // the first file is kept until the entry of the wanted name turns up
                found = File(entry.name).name == filename
                if (found || !written) {
                    written = FileUtils.copy(zip, dest)
                }
            }
            entry = zip.nextEntry
        }
        return written
    }

    /**
     * Unpack the zipped asset [assetPath] into [destDir] as [filename] (as [unzip]).
     *
     * @return `true` when the file was written
     */
    @JvmStatic
    fun extract(assetPath: String, destDir: File, filename: String): Boolean = try {
        AppContext.get().assets.open(assetPath).use { unzip(it, destDir, filename) }
    } catch (e: Exception) {
        Logger4.w(e, "extract($assetPath, $destDir, $filename)")
        false
    }

    /** Text (UTF-8) of the asset [assetPath], empty if it can't be read. */
    @JvmStatic
    fun readText(assetPath: String): String =
        ResourceLoader.read(assetPath)?.toString(Charsets.UTF_8) ?: ""
}
