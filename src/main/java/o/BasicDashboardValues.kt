package o

/**
 * Basic values of the main screen's dashboard: what the first item shows and the coordinates of
 * the last point.
 */
object BasicDashboardValues {

    /**
     * Value of the first item, which the user can't change: points count of the drawing.
     */
    @JvmStatic
    fun fixedPanel(): DashboardValue = DashboardValueFactory.get(DashboardValueFactory.POINTS)

    /**
     * Value the user may choose for an item: coordinates of the last point.
     */
    @JvmStatic
    fun selectable(): DashboardValue = DashboardValueFactory.get(DashboardValueFactory.COORDINATES)
}
