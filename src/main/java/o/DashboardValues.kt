package o

/**
 * Values about the drawn geometry the main screen's dashboard items show by default.
 */
object DashboardValues {

    /**
     * Value of the second item, which the user can't change: length of the drawing.
     */
    @JvmStatic
    fun fixedPanel(): DashboardValue = DashboardValueFactory.get(DashboardValueFactory.LENGTH)

    @JvmStatic
    fun primary(): DashboardValue = DashboardValueFactory.get(DashboardValueFactory.AREA)

    @JvmStatic
    fun secondary(): DashboardValue = DashboardValueFactory.get(DashboardValueFactory.PERIMETER)

    @JvmStatic
    fun tertiary(): DashboardValue = DashboardValueFactory.get(DashboardValueFactory.LATITUDE)

    @JvmStatic
    fun quaternary(): DashboardValue = DashboardValueFactory.get(DashboardValueFactory.LONGITUDE)
}
