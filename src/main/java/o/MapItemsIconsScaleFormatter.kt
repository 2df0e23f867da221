/*
 * Formats a slider value as a percent label, for example 150 becomes "150 %".
 */
package o

internal object MapItemsIconsScaleFormatter : Function1<Int, String> {
	override fun invoke(progress: Int): String {
		return "$progress %"
	}
}
