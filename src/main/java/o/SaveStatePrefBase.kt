/*
 * Boolean setting under a caller-given key; each click makes GpsSourceManager reload its settings.
 */
package o

internal class SaveStatePrefBase(
	categoryTitles: Int,
	categorySummary: Int,
	key: String,
	defaultValue: Boolean
) : BooleanPrefBase(categoryTitles, categorySummary, key, defaultValue) {

	override fun onClick() {
		GpsSourceManager.instance.onSettingsChanged()
	}
}
