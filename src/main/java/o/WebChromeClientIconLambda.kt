/*
 * Renders one composable item whose text is the vrms label followed by the value held in
 * vrmsState, parsed as a double and formatted in the current length unit.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda

/**
 * vrmsState must hold text that java.lang.Double.parseDouble accepts; anything else, such as
 * 'n/a', throws NumberFormatException during composition.
 */
class WebChromeClientIconLambda(private val vrmsState: setKeyline<String>) : Function3<setOnConstraintsChanged, Composer, Int, Unit> {
    override fun invoke(scope: setOnConstraintsChanged, composer: Composer, changed: Int) {
        // Skip when nothing changed since the last composition
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            setForceDarkBehavior.`MediaBrowserCompat$CustomActionResultReceiver`(setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.MediaMetadataCompat(), composableLambda(composer, -1898195368, true, { c: Composer, i: Int ->
                if ((i and 11) == 2 && c.skipping) {
                    c.skipToGroupEnd()
                } else {
                    // trimIndent drops the blank first and last lines and the shared indentation,
                    // so the text ends up on one line as label, ': ' and formatted value; with
                    // vrmsState '0.012', the number 0.012 goes to the formatter and its result
                    // follows the label directly.
                    setForceDark.RemoteActionCompatParcelizer(isAlgorithmicDarkeningAllowed.read(("\n                                " + readVariable.`MediaBrowserCompat$SearchResultReceiver`(com.dradenia.locus.core.gis.R.string.vrms) + ": " + ExtractorFactory.ElementMapExtractor.`MediaBrowserCompat$CustomActionResultReceiver`(UnitSettings.lengthUnit.`MediaBrowserCompat$ItemReceiver`() as ExtractorFactory.ElementMapExtractor, java.lang.Double.parseDouble(setWebChromeClient.`MediaBrowserCompat$CustomActionResultReceiver`(vrmsState)), false, 2, null) + "\n                            ").trimIndent()), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, c, isAlgorithmicDarkeningAllowed.read.RemoteActionCompatParcelizer, 0, 4094)
                }
            }) as Function2<Composer, Int, Unit>, setDownloadListener.`MediaBrowserCompat$CustomActionResultReceiver`.RemoteActionCompatParcelizer(), null, 0.0f, false, null, composer, 438, 120)
        }
    }
}
