package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

import o.Version

/**
 * Reads Version.current() in its own group on each composition.
 */
internal val VersionLambda: @Composable () -> WindowInsets = {

    val version = Version.current()

    version

}
