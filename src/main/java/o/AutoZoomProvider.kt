package o

/**
 * Returns a fresh AutoZoomPref on each call; no instance is cached.
 */
internal fun init_AutoZoom(): Any {
	return AutoZoomPref()
}
