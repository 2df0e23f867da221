package com.dradenia.locus.gui.fragments

import o.AppCore
import o.MapSourceFilter as NearbyMapsRequest
import o.getMapContentBase
import o.setCenter
import o.setIncludeHidden
import o.setRange
import o.settings

/**
 * Function for building the configuration of the [NearbyMapsRequest].
 */
internal object NearbyMapsConfigurer : (NearbyMapsRequest) -> Unit {
    /**
     * Configures the nearby map search around the map content location, excluding hidden maps.
     */
    override fun invoke(ctx: NearbyMapsRequest) {
        with(ctx) {
            // disable showing hidden maps
            setIncludeHidden(false)

            // set center to location of the map content
            setCenter(AppCore.getMapContentBase().settings.location, NearbyMapsRequest.Mode.AROUND)

            // set range
            setRange(Pair(728.1779626166099, Double.MAX_VALUE))
        }
    }
}
