package app

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.window.extensions.layout.FoldingFeature
import androidx.window.extensions.layout.WindowLayoutInfo

/**
 * Converts window extension layout data into display feature items.
 */
public object DisplayFeatureConverter {

    /**
     * convert given platform FoldingFeature to [DisplayFeatureItem]
     */
    public fun toDisplayFeature(
        windowBounds: WindowBoundsSource,
        feature: FoldingFeature
    ): DisplayFeatureItem? {
        // Only folds and hinges are kept; any other feature type yields null, and fromLayoutInfo
        // then drops it.
        val kind: DisplayFeatureImpl.Kind = when (feature.type) {
            FoldingFeature.TYPE_FOLD -> DisplayFeatureImpl.Kind.fold()
            FoldingFeature.TYPE_HINGE -> DisplayFeatureImpl.Kind.hinge()
            else -> return null
        }

        // An unrecognized state also yields null instead of falling back to a default state.
        val state: DisplayFeatureItem.State = when (feature.state) {
            FoldingFeature.STATE_FLAT -> DisplayFeatureItem.State.Flat
            FoldingFeature.STATE_HALF_OPENED -> DisplayFeatureItem.State.HalfOpened
            else -> return null
        }

        // The same feature.bounds is checked and then stored, so every returned item has passed
        // isValidFold.
        return if (isValidFold(windowBounds, FeatureBounds(feature.bounds))) {
            DisplayFeatureImpl(FeatureBounds(feature.bounds), kind, state)
        } else {
            null
        }
    }

    /**
     * Presents the set of display features for the window of the given [context].
     * Requires Android R or later, or Android Q with an Activity context.
     */
    public fun windowFeatures(context: Context, info: WindowLayoutInfo): DisplayFeatureList {
        // API 30 and later accept any context, API 29 needs an Activity, and anything else throws
        // UnsupportedOperationException.
        return if (Build.VERSION.SDK_INT >= 30) {
            fromLayoutInfo(WindowBoundsSources.fromContext(context), info)
        } else if (Build.VERSION.SDK_INT >= 29 && context is Activity) {
            fromLayoutInfo(WindowBoundsSources.fromActivity(context as Activity), info)
        } else {
            throw UnsupportedOperationException(
                "Display Features are only supported after Q. " +
                    "Display features for non-Activity contexts are not expected to be " +
                    "reported on devices running Q."
            )
        }
    }

    /**
     * Collects the valid folding features reported in [info].
     */
    public fun fromLayoutInfo(windowBounds: WindowBoundsSource, info: WindowLayoutInfo): DisplayFeatureList {
        // Non-folding features and rejected folds are filtered out, so the list is empty when none
        // remain.
        return DisplayFeatureList(
            info.displayFeatures.mapNotNull { displayFeature ->
                if (displayFeature is FoldingFeature) {
                    toDisplayFeature(windowBounds, displayFeature)
                } else {
                    null
                }
            }
        )
    }

    /**
     * For a 1080x2340 window, a 1080x40 feature is valid, 500x40 fails, and 1080x2340 fails
     * because it covers everything.
     */
    private fun isValidFold(windowBounds: WindowBoundsSource, featureBounds: FeatureBounds): Boolean {
        val rect = windowBounds.bounds()

        // Check if the feature bounds have no extent in either dimension
        if (featureBounds.width() == 0 && featureBounds.height() == 0) {
            return false
        }

        // Check if the feature bounds span the window either horizontally or vertically
        if (!(featureBounds.width() == rect.width() || featureBounds.height() == rect.height())) {
            return false
        }

        // Reject features smaller than the window in both dimensions
        if (featureBounds.width() < rect.width() && featureBounds.height() < rect.height()) {
            return false
        }

        // Reject features that cover the whole window
        return featureBounds.width() != rect.width() || featureBounds.height() != rect.height()
    }
}
