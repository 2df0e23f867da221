/*
 * Sets the folder to the directory relative to base and the XML name to the file's name.
 */
package o

import java.io.File

class ThemeFileAction(private val dir: File, private val base: File, private val file: File) : Function1<LocalThemeManager.ThemeNames, Unit> {
	override fun invoke(builder: LocalThemeManager.ThemeNames) {
		builder.folder = dir.toRelativeString(base)
		builder.xmlFile = file.name
	}
}
