/*
 * Builds a RenderEffect through the subclass's createEffect on first get and returns that same
 * instance afterwards.
 */
package o

import android.graphics.RenderEffect

abstract class CachedRenderEffect {

	private var cached: RenderEffect? = null

    fun get(): RenderEffect {
        var probe = cached
		if (probe == null) {
			probe = createEffect()
			cached = probe
		}
		return probe
    }

	protected abstract fun createEffect(): RenderEffect
}
