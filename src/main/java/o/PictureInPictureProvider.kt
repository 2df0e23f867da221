/*
 * Builds and returns a new MapLoPointIconSizePreference, typed as Any, on each call.
 */
package o

internal fun init_PictureInPicture(): Any {
	return MapLoPointIconSizePreference()
}
