/*
 * Static helpers that fill in omitted arguments and then delegate to a LazyListItemScope method.
 * Bit 0 of mask marks the second argument as omitted, and any non-null superMarker is rejected
 * with an exception.
 */
package o;

public final class DefaultArguments {
    public static ComposeModifier fillParentMaxSize(LazyListItemScope scope, ComposeModifier modifier, float fraction, int mask, java.lang.Object superMarker) {
        if (superMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fillParentMaxSize");
        }
        // When bit 0 is set, the fraction falls back to 1.0f. For example, mask 1 with fraction
        // 0.5f still passes 1.0f, while mask 0 passes 0.5f.
        return scope.fillParentSize(modifier, (mask & 1) != 0 ? 1.0f : fraction);
    }

    public static ComposeModifier animateItemPlacement(LazyListItemScope scope, ComposeModifier modifier, PlacementAnimationSpec spec, int mask, java.lang.Object superMarker) {
        if (superMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: animateItemPlacement");
        }
        if ((mask & 1) != 0) {
            // An omitted spec is replaced by a spring whose threshold comes from the pixel-offset
            // visibility threshold, so the caller's spec value is ignored.
            spec = (PlacementAnimationSpec) SpringSpecs.createSpring(0.0f, 400.0f, PixelOffset.wrap(PixelOffsetThresholds.getVisibilityThreshold(PixelOffset.COMPANION)), 1, null);
        }
        return scope.animatePlacement(modifier, spec);
    }
}
