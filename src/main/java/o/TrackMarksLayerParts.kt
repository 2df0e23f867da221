package o

/*
 * Members of the track layer (o/TrackMarksLayer.kt) that its callers (the map's items, the route
 * planner, the track painter) and its parts (o/PathSegmentBuilder.kt, o/PathOverlay.kt,
 * o/DistanceRingLayer.kt) that they call.
 */

/** The line is drawn in one colour: a recording track and a track guided along in the basic style. */
fun TrackMarksLayer.forceSimpleStyle(): Boolean = isRecordingTrack() || isBasicGuideActive()

/** The map the layer draws on and its screen (as [MapObject.mapContext]), for the layers that are no map objects. */
fun MapItemLayer.mapContext(): MapDrawContext {
    val content = getMapContent() ?: MapContent.instance
    return MapDrawContext(content, content.getItemManager().measureState)
}

/** The layer's track is a route of the route planner. */
val TrackMarksLayer.isRoutePlanner: Boolean
    get() = receiverKind == TrackMarksLayer.ReceiverKind.ROUTE_PLANNER

/** Values (slope, altitude, speed...) of the layer's track its line is coloured by. */
fun TrackMarksLayer.slopes(): TrackSlopes = TrackSlopes(track)

/** Layer of [track] as the data and the map files hold it (a TrackRecord): its track as a [Track2] ([Track2.of]). */
fun TrackMarksLayer(track: TrackRecord, withIcons: Boolean = false): TrackMarksLayer =
    TrackMarksLayer(Track2.of(track), withIcons)

/** Layer of [track] as the data holds it, with the styles of its start and end markers. */
fun TrackMarksLayer(track: TrackRecord, startIcon: PolylineStyle?, endIcon: PolylineStyle?): TrackMarksLayer =
    TrackMarksLayer(Track2.of(track), startIcon, endIcon)

/** The layer's track. */
fun TrackMarksLayer.track(): Track2 = track

/** Middle point of the layer's track (as [ActionTools.showTrack] centres it), `null` without points. */
fun TrackMarksLayer.center(): Location2? = track.locations.getOrNull(track.locations.size / 2)

/** Screen x of the track's points as last drawn (without the pan offset). */
val TrackMarksLayer.markerX: DoubleArray
    get() = drawX ?: DoubleArray(0)

/** Screen y of the track's points as last drawn (without the pan offset). */
val TrackMarksLayer.markerY: DoubleArray
    get() = drawY ?: DoubleArray(0)

/** The layer draws the markers of its track (see [TrackMarksLayer.markersMode]). */
val TrackMarksLayer.hasMarkers: Boolean
    get() = markersMode != MarkerDisplay.HIDDEN

/** The track has points drawn on the screen to mark. */
val TrackMarksLayer.hasMarkerPoints: Boolean
    get() = markerX.isNotEmpty()

/** Whether the track with [key] is shown by this layer: for its own track the layer's visibility, [default] for any other. */
fun TrackMarksLayer.isVisible(key: Long, default: Boolean): Boolean = if (key == track.key) isVisible() else default

/** The track or its style changed: the layer takes the track's style and is drawn anew. */
fun TrackMarksLayer.refresh() {
    updatePainter()
    invalidate(true)
}

/** Key of the icon of the track's style, empty when it has none. */
val TrackMarksLayer.iconKey: String
    get() = track.style?.iconUrl ?: ""
