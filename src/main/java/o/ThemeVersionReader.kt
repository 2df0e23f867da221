package o

import java.io.InputStream
import java.util.zip.ZipEntry
import kotlin.jvm.internal.Ref

class ThemeVersionReader(private val prefix: String, private val flagHolder: Ref.BooleanRef) : Function2<ZipEntry, InputStream, Unit> {
	override fun invoke(
			entry: ZipEntry,
			stream: InputStream,
	) {
		// Only entries with a theme extension whose names do not start with prefix are read.
		if (!FileExtensionSets.hasExtension(entry.name, FileExtensionSets.getThemeExtensions())) {
			return
		}
		if ((entry.name.startsWith(prefix))) {
			return
		}
		// Any recognised version sets the flag; nothing here resets it to false.
		when (MapThemeManager3.readVersion(stream)) {
			MapThemeManager3.ThemeVersion.V3,
			MapThemeManager3.ThemeVersion.V3_EXTENDED,
			MapThemeManager3.ThemeVersion.V4,
			MapThemeManager3.ThemeVersion.FUTURE,
			-> flagHolder.element = true
			else -> {}
		}
	}
}
