package com.dradenia.locus.gis.gui.layerDb.style

/**
 * Typed text is dropped; the mode changes through StyleFragmentModeClick instead.
 */
internal object StyleFragmentModeTextChange : (String) -> Unit {
    // text changes are ignored
    override fun invoke(text: String) {}
}
