package o

import java.util.Comparator

/**
 * Orders entries by ascending sortKey; compareValues puts a null key first.
 */
class ThemeEntryComparator<T> : Comparator<MapThemeManager3.MapTheme> {
	override fun compare(
			a: MapThemeManager3.MapTheme,
			b: MapThemeManager3.MapTheme,
	) = compareValues(a.title, b.title)
}
