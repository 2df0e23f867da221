package app

/**
 * The target of app/ActionFragment.kt: a text range; the key whose code is the range's end
 * runs the target (written for the fragment).
 */
interface ActionTarget {

    /** The range of the target, null for none. */
    fun range(): Range?

    /** A range: its start and its length. */
    interface Range {
        fun startOffset(): Int
        fun length(): Int
    }
}
