/*
 * Formats any value with toString, turning null into an empty string.
 */
package o

internal object PlainFormatter : (Any?, FormatOptions?) -> String {
    override fun invoke(value: Any?, options: FormatOptions?) = value?.toString().orEmpty()
}
