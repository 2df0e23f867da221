package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.Composer

import o.Version

/**
 * Throws on a null code, and provide runs between the two calls on it.
 */
internal val VersionLambda = { code: Composer?, i: Int ->

    code!!.RemoteActionCompatParcelizer(1629367612)

    val version = Version.provide(code, 8)

    code.MediaDescriptionCompat()

    version

}
