/*
 * Shows, as a composable item, the name of the source held in gnssSource, or a fixed internal-GNSS
 * label when none is set. That text goes to setForceDarkBehavior along with fixed icon values.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda

/**
 * gnssSource is read through setWebChromeClient.write each time the inner text lambda runs, so a
 * new selection shows on the next recomposition.
 */
class ResultReceiverWrapperLambda(private val gnssSource: setKeyline<Reflector>) : Function3<setOnConstraintsChanged, Composer, Int, Unit> {
    override fun invoke(scope: setOnConstraintsChanged, composer: Composer, changed: Int) {
        // Skip when nothing changed since the last composition
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$CustomActionResultReceiver`(), composableLambda(composer, 2118834684, true, { c: Composer, i: Int ->
                if ((i and 11) == 2 && c.skipping) {
                    c.skipToGroupEnd()
                } else {
                    // A set source is named by reflector.RemoteActionCompatParcelizer() and
                    // wrapped by isAlgorithmicDarkeningAllowed.read, while the fallback label goes
                    // through the resource-based IconCompatParcelizer.
                    val reflector = setWebChromeClient.write(gnssSource)
                    // Without a selected source the internal GNSS is shown
                    setForceDark.RemoteActionCompatParcelizer(if (reflector != null) isAlgorithmicDarkeningAllowed.read(reflector.RemoteActionCompatParcelizer()) else isAlgorithmicDarkeningAllowed.IconCompatParcelizer(com.dradenia.locus.core.gis.R.string.pref_gnss_internal), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, c, isAlgorithmicDarkeningAllowed.write, 0, 4094)
                }
            }) as Function2<Composer, Int, Unit>, setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.read(), null, 0.0f, false, null, composer, 438, 120)
        }
    }
}
