/*
 * Sets theme names for a zip entry: the folder relative to the base directory, and the XML name
 * from the entry's full name.
 */
package o

import java.io.File
import java.util.zip.ZipEntry

class QueueItemEntryAction(
		private val file: File,
		private val baseDir: File,
		private val entry: ZipEntry,
) : Function1<LocalThemeManager.ThemeNames, Unit> {
	override fun invoke(builder: LocalThemeManager.ThemeNames) {
		builder.folder = file.toRelativeString(baseDir)
		builder.xmlFile = entry.name
	}
}
