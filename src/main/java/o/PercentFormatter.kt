/*
 * Formats an integer as a percent label: 150 becomes "150 %", with a space.
 */
package o

val PERCENT_FORMATTER: (Int) -> String = {
    "$it %"
}
