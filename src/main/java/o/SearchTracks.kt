/*
 * Builds a ProfileRecord from a search trigger's name and one catalog item, records it, styles
 * point and line results, and then attaches the catalog.
 */
package o

fun create(search: SearchTrigger, catalog: TrackRecord, index: Int): ProfileRecord {
    val track = ProfileRecord(search.name(), catalog.item(index))
    RecordStore.record(track)
    CoursePointUtils.apply(track, 62.toByte())
    // Point and line kinds take identical steps; any other kind leaves setStyle uncalled.
    when (search.kind()) {
        SearchType.POINT -> {
            val style: GeoDataStyle? = GeoDataStyleFactory.styleFactory.createStyle(search.styleKey(), false)
            if (style != null) {
                // Flags are set only when the factory returns a style, but a null style is still
                // passed to setStyle.
                style.setFlags(2)
            }
            track.setStyle(style)
        }
        SearchType.LINE -> {
            val style: GeoDataStyle? = GeoDataStyleFactory.styleFactory.createStyle(search.styleKey(), false)
            if (style != null) {
                style.setFlags(2)
            }
            track.setStyle(style)
        }
        else -> {
        }
    }

    track.setCatalog(catalog)
    track.addEntry("warning", track)
    return track
}
