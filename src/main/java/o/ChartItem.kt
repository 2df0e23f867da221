package o

/**
 * An entry of a track chart's menu of values ([TrackChart.getMenuItemsFor]): the ID of the value,
 * its title and whether the track holds data for it; [setup] fills it in.
 */
class ChartItem(val id: Long, setup: (ChartItem) -> Unit) {

    private var titleText: CharSequence = ""
    private var enabled = false

    val title: CharSequence
        get() = titleText

    val value: Boolean
        get() = enabled

    init {
        setup(this)
    }

    fun setTitle(titleRes: Int) {
        titleText = ResourceUtils.getString(titleRes)
    }

    fun setTitle(text: CharSequence) {
        titleText = text
    }

    fun setValue(value: Boolean) {
        enabled = value
    }
}
