/*
 * Stand-in for the renderer info of the custom tile renderers that a map type may name for its
 * offline tiles (a renderer engine that exists nowhere in this app). No map type names one: the
 * only info is the default renderer's, which is not custom.
 */
package o

/** Renderer a map type names for its tiles: its [getIds], [isCustom] when it is not the default one. */
class RendererInfo(private val ids: IntArray, private val custom: Boolean) {
    fun getIds(): IntArray = ids

    fun isCustom(): Boolean = custom

    companion object {
        /** The default renderer (id 0). */
        @JvmField
        val DEFAULT = RendererInfo(intArrayOf(0), false)
    }
}
