/*
 * Stand-in for the support of custom tile renderers that a map type may name for its offline
 * tiles (a renderer engine that exists nowhere in this app): no custom renderer is installed, so
 * only the default renderer is supported.
 */
package o

/** Which renderers can draw tiles here: only the default one. */
object RendererSupport {
    fun isSupported(info: RendererInfo): Boolean = !info.isCustom()
}
