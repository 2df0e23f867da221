package o

import java.text.Collator
import java.util.regex.Pattern

/**
 * Class used for all lists which can be sorted based on names.
 */
class SortKey<T>(val value: T, private val name: String) {

    companion object {

        /**
         * The groups are the leading non-digits, the first digit run, and the rest. Example:
         * "Track 12b" gives "Track ", "12", "b".
         */
        private val pattern = Pattern.compile("^(\\D*)(\\d+)(.*)")

        private val collator: Collator = Collator.getInstance(LocaleHelper.getCurrentLocale()).apply {
            // PRIMARY strength ignores case and accent differences, so "a", "A" and "á" compare
            // equal.
            strength = Collator.PRIMARY
        }
    }

    /** Sort parts identifiers. */
    private var sortParts: Array<String>? = null

    /**
     * Compare two instances.
     * @param o instance to compare to
     * @param isReversed `true` to reverse the order
     * @return result of comparison is according [Comparator]
     */
    fun compare(o: SortKey<T>, isReversed: Boolean): Int {

        // load parts
        val items1 = getSortParts()
        val items2 = o.getSortParts()

        // are there any empty items?
        val isEmpty1 = items1.size > 1 && items1[1].isEmpty()
        // An empty prefix means the trimmed name starts with a digit. A name without digits yields
        // a 1-element array and counts as not empty.
        val isEmpty2 = items2.size > 1 && items2[1].isEmpty()

        // if everything is clear
        if (!isEmpty1 && !isEmpty2) {
            // If neither name starts with a digit, the whole trimmed names are compared by the
            // collator.
            return compareStrings(items1[0], items2[0], isReversed)
        }

        // we have some empty item(s)
        if (isEmpty1 && !isEmpty2) {
            // In ascending order, names starting with a number come before all others.
            return if (!isReversed) {
                -1
            } else {
                +1
            }
        }
        if (!isEmpty1) {
            return if (isReversed) {
                -1
            } else {
                +1
            }
        }

        // both names start with a number
        val item1 = StringUtils.parseInt(items1[2])
        // Comparing the numbers keeps "2" before "10", where plain string order would put "10"
        // first.
        val item2 = StringUtils.parseInt(items2[2])
        if (item1 < item2) {
            return if (!isReversed) {
                -1
            } else {
                +1
            }
        } else if (item1 > item2) {
            return if (!isReversed) {
                +1
            } else {
                -1
            }
        }

        // fallback situation
        return compareStrings(items1[3], items2[3], isReversed)
    }

    /**
     * Compares two string values and return compare result.
     */
    private fun compareStrings(str1: String, str2: String, isReversed: Boolean): Int {
        var item = collator.compare(str1, str2)
        if (isReversed) {
            item = -item
        }
        return item
    }

    /**
     * Name decomposed into parts used for sorting.
     *
     * @return string array [fullName, nameWithoutId, Id/weight, addon]
     */
    private fun getSortParts(): Array<String> {
        // The parts are computed once per instance, since name never changes.
        if (sortParts == null) {
            sortParts = name.run {

                // trim white space from beginning and end
                var startTrim = 0
                var endTrim = length - 1
                var startFinished = false
                while (startTrim <= endTrim) {
                    // Characters with code <= ' ' are trimmed from both ends, including control
                    // characters.
                    val sTest = this[if (!startFinished) startTrim else endTrim].code <= ' '.code
                    if (!startFinished) {
                        if (!sTest) startFinished = true else startTrim++
                    } else {
                        if (!sTest) {
                            break
                        } else {
                            endTrim--
                        }
                    }
                }
                val trimmedString = this.substring(startTrim, endTrim + 1)

                // parse if this is an advanced String
                val m = pattern.matcher(trimmedString)
                if (m.find()) {
                    arrayOf(trimmedString, m.group(1)!!, m.group(2)!!, m.group(3)!!)
                } else {
                    arrayOf(trimmedString)
                }
            }
        }
        return sortParts!!
    }

    override fun toString(): String {
        // sortParts prints as "null" until the first compare.
        return "ItemContainer [name: $name, nameForSort: ${sortParts.contentToString()}]"
    }
}
