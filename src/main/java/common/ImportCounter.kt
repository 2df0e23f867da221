package common

import android.app.Activity
import com.dradenia.locus.core.R
import o.ImportContent
import o.ResourceUtils
import o.Toasts
import o.showProblem

/**
 * Counts of a running data import: points and tracks stored so far.
 */
class ImportCounter {

    var pointsDone = 0
        private set

    var tracksDone = 0
        private set

    fun countPoint() {
        pointsDone++
    }

    fun countTrack() {
        tracksDone++
    }

    /** Short text of the progress, for example "Points: 3, Tracks: 1". */
    fun generateProgressSimple(): CharSequence =
        ResourceUtils.getS(R.string.points) + ": " + pointsDone + ", " +
                ResourceUtils.getS(R.string.tracks) + ": " + tracksDone

    /** Tells the user on [activity] what was imported, in the way [mode] asks. */
    fun prepareDisplay(activity: Activity?, mode: ImportContent.DisplayType) {
        if (mode == ImportContent.DisplayType.NO) {
            return
        }
        if (pointsDone + tracksDone > 0) {
            Toasts.show(generateProgressSimple())
        } else {
            Toasts.showProblem()
        }
    }

    override fun toString(): String = "ImportCounter($pointsDone, $tracksDone)"
}
