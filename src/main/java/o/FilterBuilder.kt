/*
 * Builds a filter string for a column and item; Empty returns an empty string.
 */
package o

interface FilterBuilder {

    fun build(column: String, item: Item): String


    class Empty : FilterBuilder {
        override fun build(column: String, item: Item): String {
            return ""
        }

    }
}
