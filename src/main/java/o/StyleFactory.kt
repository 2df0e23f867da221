package o

/**
 * Styles of tracks.
 */
object StyleFactory {

    /**
     * Style for [track] that has none set: the style it is shown with, the default track style.
     */
    @JvmStatic
    fun create(track: TrackRecord?): GeoDataStyle = track?.style ?: StyleDefaults.getDefaultStyle()

    /** This factory, as StyleResolver.kt reaches it. */
    @JvmField
    val instance: StyleFactory = this

    /** Key of the stored style of the style ID [styleId] (a track's ID, or [MapItemManager.getDefaultId]). */
    fun keyOf(styleId: Long): Long = styleId

    /**
     * Stored style of [key]: the own style of the stored track (its "extra_style", written by
     * TrackDatabase.setTrackStyle), for the default ID the style of the default tracks folder.
     */
    fun build(key: Long): GeoDataStyle? {
        if (key == DEFAULT_STYLE_ID) {
            return TrackDatabases.DATABASE.getRecorder().getFolderStyle(DefaultFolderSettings.defaultFolderId)
        }
        FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase().rawQuery(
                "SELECT extra_style FROM tracks WHERE _id = ?",
                arrayOf(key.toString())).use {
            return if (it.moveToFirst() && !it.isNull(0)) GeoDataStyle().apply { parse(it.getBlob(0)) } else null
        }
    }

    /** Style ID of the default style group (the default tracks folder); no stored track has it. */
    internal const val DEFAULT_STYLE_ID = -1L
}

/** The stored styles of [StyleFactory.build], by style ID. */
class TrackStyleCache {

    /** @return `true` when a style is stored for [styleId] */
    fun has(styleId: Long): Boolean = StyleFactory.build(StyleFactory.keyOf(styleId)) != null

    companion object {
        @JvmField
        val instance = TrackStyleCache()
    }
}

/** Style of the track being recorded: its own, else the default track style. */
class RecordingStyles {

    fun recordStyle(): GeoDataStyle =
        TrackDatabases.DATABASE.getRecorder().find(TrackRecordSession.RECORDED_TRACK_ID, false)?.style
            ?: StyleDefaults.getDefaultStyle()

    companion object {
        @JvmField
        val instance = RecordingStyles()
    }
}

/** Style of a track that has no valid one: the default track style. */
object EmptyStyles {
    fun style(): GeoDataStyle = StyleDefaults.getDefaultStyle()
}

/** @return `true` when this track has a style of its own (set, or stored for it) */
fun TrackRecord.hasOwnStyle(): Boolean = style != null || TrackStyleCache.instance.has(id)

/** Style ID of the default style group, which the track "TODAY" uses. */
fun MapItemManager.Companion.getDefaultId(): Long = StyleFactory.DEFAULT_STYLE_ID
