package common

import java.util.Locale
import o.MapTypes

/**
 * Lists of an online map's values as one line of a details table.
 */
object ListFormatter {

    /**
     * The [countries] (ISO codes) separated by commas; with [names] each by its name in the
     * user's language. Empty for none.
     */
    fun format(countries: Array<String>?, names: Boolean): String {
        return countries.orEmpty().joinToString(", ") {
            if (names) Locale("", it).displayCountry.ifEmpty { it } else it
        }
    }

    /** The names of the map's kinds of use ([MapTypes.nameForType]) separated by commas. */
    fun format(types: IntArray?): String {
        return types?.joinToString(", ") { MapTypes.nameForType(it) } ?: ""
    }
}
