package o

import java.io.File

class ThemeFileAction(private val dir: File, private val base: File, private val file: File) : Function1<MapThemeManager3.ThemeBuilder, Unit> {
	override fun invoke(builder: MapThemeManager3.ThemeBuilder) {
		// The root is dir relative to base; the name is the bare file name.
		builder.setRoot(dir.toRelativeString(base))
		builder.setName(file.name)
	}
}
