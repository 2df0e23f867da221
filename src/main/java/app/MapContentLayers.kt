package app

import o.MapContent
import o.MapFileBase
import o.MapLayer
import o.MapLayerLocal
import o.OnlineMapLayer
import o.OnlineMapProvider

/**
 * Layer of this map content showing the online map of [provider], `null` when there is no
 * provider. The layer loads its tiles as it is drawn, so [async] changes nothing here.
 */
fun MapContent.createLayer(provider: OnlineMapProvider?, async: Boolean): MapLayer? =
    provider?.let { OnlineMapLayer(this, it) }

/** Layer of this map content showing the local map [file]. */
fun MapContent.createFileLayer(file: MapFileBase): MapLayer = MapLayerLocal(this).also { it.mapFile = file }
