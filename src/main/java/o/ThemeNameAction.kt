/*
 * Sets only the XML file name, leaving the folder untouched.
 */
package o

class ThemeNameAction(private val name: String) : Function1<LocalThemeManager.ThemeNames, Unit> {
	override fun invoke(builder: LocalThemeManager.ThemeNames) {
		builder.xmlFile = name
	}
}
