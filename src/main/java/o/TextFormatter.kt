/*
 * Contract for splitting an input into formatted strings and registering a listener.
 */
package o

interface TextFormatter {

    fun write(input: String): List<String>

    fun register(listener: FormatterListener)
}
