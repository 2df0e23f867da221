package o

/**
 * Icons of the navigation points of a route by their turn instruction ([NavPointUtils]).
 */
object NavPointIcons {

    /** Turn instruction named [name] (see [TurnType.fromString]), UNDEFINED for any other text. */
    fun parseTurnType(name: String?): TurnType = TurnType.fromString(name)

    /**
     * Icon name of a point with the turn [type]: "navig:<code>" (as texts write turns); "" for
     * UNDEFINED, so the point keeps its icon.
     */
    fun getIconName(type: TurnType): String =
        if (type == TurnType.UNDEFINED) "" else "navig:" + type.code

    /** Icon the marker of a point with the turn [type] is made from: the icon of [getIconName]. */
    fun getIconSource(type: TurnType): String = getIconName(type)

    /**
     * Readies a point made up for the start of a route (GUESS: named as the start point, as the
     * made-up end point is named as the end point).
     */
    fun initPoint(point: ProfileRecord) {
        point.name = ResourceUtils.getString(NavPointUtils.START_POINT_STRING)
    }
}
