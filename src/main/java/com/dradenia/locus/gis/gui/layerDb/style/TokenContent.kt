/*
 * Composable content for one Token that emits its title through a single setForceDark call and
 * skips the whole group when the composer reports that nothing changed.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer

import o.aYM
import o.aZr
import o.isAlgorithmicDarkeningAllowed
import o.setForceDark

internal class TokenContent(
    private val token: AddEditRuleDialog.Token
) : aZr(2), aYM<Composer, Int, Unit> {

    /**
     * Example: changed = 2 gives (2 and 0xb) == 2, so a skipping composer emits nothing new.
     * changed = 3 fails the test, so the title is emitted again.
     */
    override fun write(composer: Composer, changed: Int): Unit {
        // nothing changed and the group may be skipped
        if ((changed and 0xb) == 2 && composer.skipping) {
            // Returning here leaves the content that was emitted earlier for this group in place.
            composer.skipToGroupEnd()
            return Unit
        }
        setForceDark.RemoteActionCompatParcelizer(
            isAlgorithmicDarkeningAllowed.IconCompatParcelizer(token.title),
            0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, composer,
            isAlgorithmicDarkeningAllowed.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`, 0,
            4094
        )
        return Unit
    }
}
