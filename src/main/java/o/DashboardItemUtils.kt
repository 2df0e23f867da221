package o

/**
 * Setting up of dashboard items ([DashboardItemView]).
 */
object DashboardItemUtils {

    /**
     * Give [view] a new item of size level [sizeLevel] (1 to 3), set up by [setup].
     */
    @JvmStatic
    fun initItem(view: DashboardItemView, sizeLevel: Int, setup: (DashboardItem) -> Unit) {
        val item = DashboardItem()
        item.sizeLevel = sizeLevel
        setup(item)
        view.setItem(item)
    }

    /**
     * Default look of an item: icon on the left, editable, no icon.
     */
    @JvmStatic
    fun applyDefaults(item: DashboardItem) {
        item.side = DashboardItem.Side.LEFT
        item.editable = true
        item.setIcon(null)
    }

    /**
     * Show [value] in [view], formatted with its units by [formatter].
     */
    @JvmStatic
    fun showValue(view: DashboardItemView, formatter: ExtractorFactory.ElementMapExtractor, value: Double) {
        view.setValue(formatter.formatStyled(value))
    }

    /**
     * Lay [view] out again by its item.
     */
    @JvmStatic
    fun bind(view: DashboardItemView) {
        view.bind()
    }
}
