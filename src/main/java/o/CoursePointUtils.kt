package o

/**
 * Type of a stored item (a course point, a track), kept among its parameters.
 */
object CoursePointUtils {

    /** Parameter key under which the type is stored. */
    const val PARAM_TYPE = 56

    /** Parameter key of the id of the KML style the record was read with (its styleUrl). */
    const val PARAM_STYLE_URL = 108

    /** Id of the KML style [record] was read with, null when none. */
    @JvmStatic
    fun getStyleUrl(record: RecordBase?): String? = record?.getParameter(PARAM_STYLE_URL)

    @JvmStatic
    fun setStyleUrl(record: RecordBase, styleUrl: String?) {
        record.setParameter(PARAM_STYLE_URL, styleUrl)
    }

    /** Type of [record], 0 when none is set. */
    @JvmStatic
    fun getType(record: RecordBase?): Int =
        record?.getParameter(PARAM_TYPE)?.toIntOrNull() ?: 0

    /** Sets the type of [record]. */
    @JvmStatic
    fun setType(record: RecordBase, type: Byte) {
        record.setParameter(PARAM_TYPE, type.toInt().toString())
    }

    /** Sets the type of the map point [entry] (its field [PARAM_TYPE], as [setType] does for a record). */
    @JvmStatic
    fun read(entry: EntryBuilder, type: Byte) {
        entry.setString(PARAM_TYPE, type.toInt().toString())
    }

    /** @return `true` when [record] is of [type] */
    @JvmStatic
    fun isType(record: RecordBase?, type: Byte): Boolean = getType(record) == type.toInt()

    /** Parameter key under which the reach radius of a track's point is stored. */
    const val PARAM_RADIUS = 57

    /** Radius (metres) a point counts as reached within on [track]: its stored one, else 100. */
    @JvmStatic
    fun radiusOf(track: RecordBase?): Int =
        track?.getParameter(PARAM_RADIUS)?.toIntOrNull() ?: 100

    /** Mode of [track]: its stored mode, else its type. */
    @JvmStatic
    fun getMode(track: TrackRecord?): Int = when {
        track == null -> 0
        track.mode != 0 -> track.mode
        else -> getType(track)
    }

    /** Gives a new point [record] the defaults of a point of [type]: the type itself. */
    @JvmStatic
    fun setDefaults(record: RecordBase, type: Int) {
        setType(record, type.toByte())
    }

    // Values a waypoint of a track keeps among its parameters, as the track operations use them.

    /** Parameter key of the index of the track point a waypoint sits at. */
    const val PARAM_POINT_INDEX = 100

    /** Parameter key of the distance to the next navigation point (metres), as guidance reads it. */
    const val PARAM_DISTANCE_TO_NEXT = 101

    /** Parameter key of the turn instruction (the [TurnDirection] id). */
    const val PARAM_TURN = 104

    /** Parameter key of the item type of a waypoint. */
    const val PARAM_ITEM_TYPE = 105

    /** Parameter key of the category (route type) of a track; 100 is the default (unset). */
    const val PARAM_CATEGORY = 106

    /** Parameter key of the ids of the routes a track was made from. */
    const val PARAM_ROUTE_IDS = 107

    /** Index of the track point [record] sits at, -1 when none. */
    @JvmStatic
    fun pointIndex(record: RecordBase?): Int =
        record?.getParameter(PARAM_POINT_INDEX)?.toIntOrNull() ?: -1

    /** Turn instruction of [record], UNDEFINED when none. */
    @JvmStatic
    fun turnDirection(record: RecordBase?): TurnDirection =
        record?.getParameter(PARAM_TURN)?.toIntOrNull()?.let { TurnDirection.fromId(it) } ?: TurnDirection.UNDEFINED

    @JvmStatic
    fun setTurn(record: RecordBase, turn: TurnDirection) {
        record.setParameter(PARAM_TURN, if (turn == TurnDirection.UNDEFINED) null else turn.id.toString())
    }

    /** Distance from [record] to the next navigation point (metres), 0 when unknown. */
    @JvmStatic
    fun distanceToNext(record: RecordBase?): Double =
        record?.getParameter(PARAM_DISTANCE_TO_NEXT)?.toDoubleOrNull() ?: 0.0

    @JvmStatic
    fun setDistanceToNext(record: RecordBase, distance: Double) {
        record.setParameter(PARAM_DISTANCE_TO_NEXT, distance.toString())
    }

    /** Item type of [record], null when none. */
    @JvmStatic
    fun itemType(record: RecordBase?): String? = record?.getParameter(PARAM_ITEM_TYPE)

    @JvmStatic
    fun setItemType(record: RecordBase, type: String?) {
        record.setParameter(PARAM_ITEM_TYPE, type)
    }

    /** Category of [record], 100 (the default) when none is set. */
    @JvmStatic
    fun categoryId(record: RecordBase?): Int =
        record?.getParameter(PARAM_CATEGORY)?.toIntOrNull() ?: 100

    @JvmStatic
    fun setCategoryId(record: RecordBase, category: Int) {
        record.setParameter(PARAM_CATEGORY, category.toString())
    }

    /** Ids of the routes [record] was made from, null when none. */
    @JvmStatic
    fun routeIds(record: RecordBase?): String? = record?.getParameter(PARAM_ROUTE_IDS)

    @JvmStatic
    fun setRouteIds(record: RecordBase, ids: String?) {
        record.setParameter(PARAM_ROUTE_IDS, ids)
    }

    /** Marks [record] with the type [flag] (as [setType]). */
    @JvmStatic
    fun applyFlag(record: RecordBase, flag: Byte) = setType(record, flag)

    /** Sets the item type name of [record] (as [setItemType]); "" removes it. */
    @JvmStatic
    fun setName(record: RecordBase, name: String) {
        record.setParameter(PARAM_ITEM_TYPE, name)
    }

    /** Adds the web link [url], titled [text], to the contacts of [record]. */
    @JvmStatic
    fun addLink(record: RecordBase, url: String, text: String?) {
        val contacts = record.contacts ?: Contacts().also { record.contacts = it }
        contacts.links.add(ExtraData.Link(text, url))
    }

    /** Attaches the image file [path] (absolute or under the app's root) to the point [record]; [label] is not kept. */
    @JvmStatic
    fun addImageAttachment(record: RecordBase, path: String, label: String?) = addAttachment(record, path)

    /** Attaches the audio file [path] to the point [record], as [addImageAttachment]. */
    @JvmStatic
    fun addAudioAttachment(record: RecordBase, path: String, label: String?) = addAttachment(record, path)

    /** Attaches the video file [path] to the point [record], as [addImageAttachment]. */
    @JvmStatic
    fun addVideoAttachment(record: RecordBase, path: String, label: String?) = addAttachment(record, path)

    /** Attaches the file [path] of another kind to the point [record], as [addImageAttachment]. */
    @JvmStatic
    fun addOtherAttachment(record: RecordBase, path: String, label: String?) = addAttachment(record, path)

    // a point keeps its attached files of every kind in one list (the point screen's attachments page); a track keeps none
    private fun addAttachment(record: RecordBase, path: String) {
        val point = record as? ProfileRecord ?: return
        (point.getAttachments() ?: AttachmentCategoryHolder().also { point.setAttachments(it) }).add(path)
    }
}
