package com.dradenia.locus.features.mainActivity.panelHelper

/**
 * Controller of a side panel of the main screen, as [PanelHelper] hands it the height that the
 * panels leave free and the flags of the screen's lock.
 */
interface PanelController {

    /** Height in px that the panels leave free to the side panel. */
    fun setAvailableHeight(height: Int)

    /** Flags of the screen ([PanelHelper.LOCK_FLAG] while the screen is locked). */
    fun setFlags(flags: Int)

    /** Lays the side panel out again. */
    fun refresh()
}

/**
 * A part of the main screen that [PanelHelper] tells when the bounds left free by the panels
 * change.
 */
fun interface PanelCapability {

    /** The bounds left free by the panels changed. */
    fun onBoundsChanged()
}
