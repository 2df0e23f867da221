package o

/**
 * This builder step sets only the file name.
 */
class ThemeNameAction(private val name: String) : Function1<MapThemeManager3.ThemeNames, Unit> {
	override fun invoke(builder: MapThemeManager3.ThemeNames) {
		builder.xmlFile = name
	}
}
