/*
 * Value class wrapping an integer mask, printed as NodeKind with that mask.
 */
package o

inline class SearchTypeSelectionViewModel<T>(val mask: Int) {

    override fun toString(): String = "NodeKind(mask=$mask)"
}
