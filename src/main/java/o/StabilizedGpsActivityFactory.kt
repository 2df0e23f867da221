/*
 * Builds a new StabilizedGpsActivity on each call, usable as a no-argument function.
 */
package o

import com.dradenia.locus.feature.stabilizedGps.StabilizedGpsActivity

object StabilizedGpsActivityFactory : Function0<StabilizedGpsActivity> {
    override fun invoke() = StabilizedGpsActivity()
}
