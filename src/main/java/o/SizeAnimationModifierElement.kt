package o

/**
 * Declares no members of its own beyond those of ValueSpec<V>.
 */
interface SizeAnimationModifierElement<V : SpecValue> : ValueSpec<V>
