/*
 * Sets the shared flag when a zip entry has a theme extension, lies outside the given prefix, and
 * reads as version V3, V3_EXTENDED, V4 or FUTURE.
 */
package o

import java.io.InputStream
import java.util.zip.ZipEntry
import kotlin.jvm.internal.Ref

class ThemeVersionReader(private val prefix: String, private val flagHolder: Ref.BooleanRef) : Function2<ZipEntry, InputStream, Unit> {
	override fun invoke(
			entry: ZipEntry,
			stream: InputStream,
	) {
		if (!FileExtensionSets.hasExtension(entry.name, FileExtensionSets.getThemeExtensions())) {
			return
		}
		if ((entry.name.startsWith(prefix))) {
			return
		}
		// Any other version leaves the flag as it was, so one matching entry is enough to set it.
		when (LocalThemeManager.readVersion(stream)) {
			LocalThemeManager.ThemeVersion.V3,
			LocalThemeManager.ThemeVersion.V3_EXTENDED,
			LocalThemeManager.ThemeVersion.V4,
			LocalThemeManager.ThemeVersion.FUTURE,
			-> flagHolder.element = true
			else -> {}
		}
	}
}
