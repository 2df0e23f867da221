/*
 * Calls the composer with a fixed key, reads a Version through Version.write using the composer,
 * makes one more composer call, and returns that Version.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer

import o.Version
import o.aYM
import o.aZr

internal object VersionProvider : aZr(2), aYM<Composer, Int, Version> {

    override fun write(composer: Composer, changed: Int): Version {
        composer.RemoteActionCompatParcelizer(-1341167973)
        val noteData = Version.write.`MediaBrowserCompat$CustomActionResultReceiver`(composer, 8)
        composer.MediaDescriptionCompat()
        return noteData
    }
}
