package app

/** Keyboard modifier state (Android meta-state bits) carried as a plain Int. */
object KeyModifiers {

    /** The modifiers value for the given meta-state bits. */
    fun wrap(metaState: Int): Int = metaState
}
