package o

import com.dradenia.locus.gui.fragments.MainCloseDialog

/**
 * Adds the project's own items to the items of the close dialog.
 */
fun interface CloseItemsProvider {

    /**
     * Append own items after the built-in ones.
     *
     * @param items items of the close dialog
     */
    fun addItems(items: MutableList<MainCloseDialog.CloseItem>)
}
