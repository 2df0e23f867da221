/*
 * Holds an optional receiver block taking ImmersiveModeParams and an Int.
 */
package app

class ImmersiveModeHolder<P> {
    private var block: (P.(ImmersiveModeParams, Int) -> Unit)? = null

    fun content(): (P.(ImmersiveModeParams, Int) -> Unit)? {
        return block
    }
}
