/*
 * Orders themes by the natural order of their titles, through compareValues.
 */
package o

import java.util.Comparator

class ThemeEntryComparator<T> : Comparator<LocalThemeManager.MapTheme> {
	override fun compare(
			a: LocalThemeManager.MapTheme,
			b: LocalThemeManager.MapTheme,
	) = compareValues(a.title, b.title)
}
