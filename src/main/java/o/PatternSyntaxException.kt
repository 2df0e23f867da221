package o

import android.content.Intent
import android.os.Bundle

/**
 * Final class holding a point together with the action to perform at start.
 */
class PatternSyntaxException(
    /** Point held by this state. */
    var point: Track? = null
) {

    // SPECIFIC ACTION AT START

    // true if the point is a new temporary point
    var isNewTempPoint = false

    // action to perform after start
    var action: BadPaddingException.Action = BadPaddingException.Action.NO_ACTION

    // callback stored together with this state
    var backCallback: String = ""

    /** Replaces the held point. */
    fun updatePoint(point: Track?) {
        this.point = point
    }

    /** Checks if instance has valid point. */
    fun hasValidPoint(): Boolean {
        // No point held means not valid, before any coordinate check.
        val p = point ?: return false
        return AttributeUtil.isValid(AttributeUtil.coordinates(p))
    }

    // RESTORING METHODS

    fun writeTo(bundle: Bundle) {
        // A null point writes no "point" entry, so restoring later yields a null point.
        point?.let { TrackBundles.putTrack(bundle, "point", it) }
        BundleUtil.put(bundle, "actionAfterStart", action.ordinal)
        BundleUtil.put(bundle, "isNewTempPoint", isNewTempPoint)
        BundleUtil.put(bundle, "backCallback", backCallback)
    }

    companion object Restorer {

        const val SIZE = 8

        fun fromIntent(intent: Intent): PatternSyntaxException {
            return PatternSyntaxException(
                point = TrackBundles.getTrack(intent, "point")
            ).apply {
                // Ordinal saved by writeTo is mapped back through values(), so reordering Action
                // constants changes what saved states restore to.
                action = BadPaddingException.Action.values()[intent.getIntExtra("actionAfterStart", 0)]
                isNewTempPoint = intent.getBooleanExtra("isNewTempPoint", false)
                // A missing extra keeps the default empty callback rather than null.
                backCallback = intent.getStringExtra("backCallback") ?: backCallback
            }
        }

        /**
         * Reads the keys written by writeTo; a point absent from the bundle restores as null.
         */
        fun fromBundle(bundle: Bundle): PatternSyntaxException {
            return PatternSyntaxException(
                point = TrackBundles.getTrack(bundle, "point")
            ).apply {
                action = BadPaddingException.Action.values()[bundle.getInt("actionAfterStart", 0)]
                isNewTempPoint = bundle.getBoolean("isNewTempPoint", false)
                backCallback = bundle.getString("backCallback") ?: backCallback
            }
        }
    }
}
