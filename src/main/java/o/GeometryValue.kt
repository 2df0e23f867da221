package o

import org.json.JSONArray

/** Bounds of a map as a stored value: [min lon, min lat, max lon, max lat]. */
class GeometryValue(bounds: GeoBounds) :
    JSONArray(listOf(bounds.minLon, bounds.minLat, bounds.maxLon, bounds.maxLat))
