package com.dradenia.locus.gis.gui.layerDb.style

import o.Version
import o.aYM
import o.aZr
import o.getPreferredLanguageCode

internal object VersionProvider : aZr(2), aYM<getPreferredLanguageCode, Int, Version> {

    override fun write(composer: getPreferredLanguageCode, changed: Int): Version {
        // This call and the one after the read bracket it. Keep them paired.
        composer.RemoteActionCompatParcelizer(-1341167973)
        val noteData = Version.write.`MediaBrowserCompat$CustomActionResultReceiver`(composer, 8)
        composer.MediaDescriptionCompat()
        return noteData
    }
}
