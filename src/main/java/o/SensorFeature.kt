package o

/**
 * A value a dashboard cell can show (GNSS, sensor and track values of [SensorFeatureCatalog]): its
 * [id], its [label] (the cell's title) and its icon [iconId]. `app.DashboardItems` names it
 * DashboardField.
 */
class SensorFeature(private val id: Int, private val label: CharSequence, private val iconId: Int) {

    fun id(): Int = id

    fun title(): CharSequence = label

    fun label(): CharSequence = label

    fun iconRes(): Int = iconId

    /** The row of the choose-item dialog's list that stands for this value. */
    fun toCell(): SpinnerItem = SpinnerItem(id) {
        title = label
        icon = iconId
    }
}
