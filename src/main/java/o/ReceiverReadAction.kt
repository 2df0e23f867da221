package o

/**
 * Copies the root path and name of an existing entry into a builder.
 */
class ReceiverReadAction(private val receiver: MapThemeManager3.ThemeEntry) :
		Function1<MapThemeManager3.ThemeBuilder, Unit> {
	override fun invoke(builder: MapThemeManager3.ThemeBuilder) {
		builder.setRoot(receiver.rootPath)
		builder.setName(receiver.name)
	}
}
