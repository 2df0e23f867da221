package com.dradenia.locus.gui.fragments

import o.ScreenConfig

/**
 * Sets a base screen whose content is a recycler view for the map list.
 */
internal object ListLayoutConfigurer : (ScreenConfig) -> Unit {
    override fun invoke(ctx: ScreenConfig) {
        with(ctx) {
            // sets the type of view
            type = ScreenConfig.Type.BASE
            screenFlag = true
            // recycler view for list of items
            content = ScreenConfig.Content.RECYCLER_VIEW
        }
    }
}
