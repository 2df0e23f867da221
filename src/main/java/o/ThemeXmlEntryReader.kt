/*
 * For each XML entry in a theme archive, builds theme names from the archive file and the entry.
 * It then resolves them to a theme and appends it to the shared list.
 */
package o

import java.io.File
import java.io.InputStream
import java.util.zip.ZipEntry
import app.Logger4

class ThemeXmlEntryReader(private val file: File, private val baseDir: File, private val themes: ArrayList<LocalThemeManager.MapTheme>) :
		Function2<ZipEntry, InputStream, Unit> {
	override fun invoke(
			entry: ZipEntry,
			input: InputStream,
	) {
		if (StringUtils.matches(FileUtils2.getExtension(entry.name), "xml")) {
			val theme: LocalThemeManager.ThemeNames = LocalThemeManager.ThemeNames(QueueItemEntryAction(file, baseDir, entry))
			val entry: LocalThemeManager.MapTheme? = LocalThemeManager.getTheme(theme.build())
			// Entries that resolve to no theme are skipped without logging.
			if (entry != null) {
				val logger: LogCategory = LogCategory.default
				// The debug message is built only when the default category allows debug priority.
				if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
					Logger4.d(
						null,
						LogFormatter.format(logger, null),
						"getThemes(.), adding: ${entry.title}",
					)
				}
				themes.add(entry)
			}
		}
	}
}
