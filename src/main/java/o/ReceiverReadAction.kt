/*
 * Copies the root path and name of the captured theme entry into the builder.
 */
package o

class ReceiverReadAction(private val receiver: LocalThemeManager.ThemeEntry) :
		Function1<LocalThemeManager.ThemeBuilder, Unit> {
	override fun invoke(builder: LocalThemeManager.ThemeBuilder) {
		builder.setRoot(receiver.rootPath)
		builder.setName(receiver.name)
	}
}
