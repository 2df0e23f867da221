package o

import java.util.Comparator

/**
 * Orders entries by ascending sortKey; compareValues puts a null key first.
 */
class ThemeEntryComparator<T> : Comparator<MapThemeManager3.ThemeEntry> {
	override fun compare(
			a: MapThemeManager3.ThemeEntry,
			b: MapThemeManager3.ThemeEntry,
	) = compareValues(a.sortKey, b.sortKey)
}
