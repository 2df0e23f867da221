/*
 * Keeps one Long computed from text settings and recomputes it only when an input is no longer
 * equal. TextMinSizeModifier creates it once per composition and calls update on every pass, and
 * its measure step reads value.
 */
package app

import o.DeleteFileRequestErrorException
import o.RelinquishFileMembershipErrorException
import o.setMinOffset
import o.setPanelSlideListener
import o.setZoomTransitionDuration

/**
 * Holds a size computed from the text settings and recomputes it when any of them changes.
 */
internal class TextSizeCache(
    private var density: setMinOffset,
    private var fontFamilyResolver: setZoomTransitionDuration,
    private var layoutDirection: RelinquishFileMembershipErrorException.CustomActionResultReceiver,
    private var constraints: DeleteFileRequestErrorException,
    private var typefaceRequest: Any?
) {
    /**
     * Property initialisers run after the constructor parameters are stored, so computeValue
     * already sees them here.
     */
    private var cachedValue = computeValue()

    fun value(): Long = cachedValue

    fun update(
        density: setMinOffset,
        fontFamilyResolver: setZoomTransitionDuration,
        layoutDirection: RelinquishFileMembershipErrorException.CustomActionResultReceiver,
        constraints: DeleteFileRequestErrorException,
        typefaceRequest: Any?
    ) {
        // Any single differing input triggers a recompute; a null typefaceRequest counts as equal
        // to another null.
        if (
            density != this.density ||
            fontFamilyResolver != this.fontFamilyResolver ||
            layoutDirection != this.layoutDirection ||
            constraints != this.constraints ||
            typefaceRequest != this.typefaceRequest
        ) {
            // All five fields are replaced before computeValue, so it reads the new values.
            this.density = density
            this.fontFamilyResolver = fontFamilyResolver
            this.layoutDirection = layoutDirection
            this.constraints = constraints
            this.typefaceRequest = typefaceRequest
            cachedValue = computeValue()
        }
    }

    /**
     * Only constraints, fontFamilyResolver and layoutDirection feed this computation; density and
     * typefaceRequest decide only whether it runs again.
     */
    private fun computeValue(): Long = setPanelSlideListener.write(
        constraints,
        fontFamilyResolver,
        layoutDirection,
        null,
        0,
        24,
        null
    )
}
