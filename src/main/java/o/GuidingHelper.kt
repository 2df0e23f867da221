package o

import app.CustomSnackbar.Notify as Toaster

/**
 * Starts the guidance to a point.
 */
object GuidingHelper {

    /**
     * Guides to [point]; [extra] is not used, [silent] starts it without telling the user.
     */
    @JvmStatic
    fun start(point: ProfileRecord, extra: Any?, silent: Boolean) {
        val guide = PointGuide(point.name, point.location)
        val bearing = GuideUtils.angleTo(point.location, true, true)
        AppContext.guidance.startGuidance(guide, GuidanceAngleInfo(guide.distance(), bearing.toFloat(), Double.NaN, point.name))
        if (!silent) {
            Toaster.showInfo(point.name)
        }
    }
}
