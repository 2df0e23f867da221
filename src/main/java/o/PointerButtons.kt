/*
 * Inline value class that wraps one packed Int for pointer button state.
 */
package o

@JvmInline
internal value class PointerButtons(val packedValue: Int) {
}
