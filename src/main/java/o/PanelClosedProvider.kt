/*
 * Builds and returns a new VectorWorldMapPref instance, typed as Any, on each call.
 */
package o

internal fun init_PanelClosed(): Any {
	return VectorWorldMapPref()
}
