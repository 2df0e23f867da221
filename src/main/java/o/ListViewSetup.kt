package o

/**
 * Fills an [ItemList].
 */
object ListViewFactory {

    /**
     * Gives [list] the rows [items] ([lines]: text lines a row shows, [clickable]: rows react to
     * taps; the rows' own view decides both).
     */
    @JvmStatic
    fun setup(list: ItemList, items: List<ListItem>, lines: Int, clickable: Boolean) {
        list.setItems(items)
    }

    /** Gives the list [list] the rows [items]. */
    @JvmStatic
    fun bind(list: app.ListDialog, items: List<ListItem>) {
        list.setItems(items)
    }
}
