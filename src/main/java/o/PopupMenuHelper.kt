package o

import android.view.View
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx

/** Shows the tools menu of a result list. */
object PopupMenuHelper {

    /**
     * Shows [menu] for the results in [list] of [screen] (the screen the menu's items act on).
     */
    fun show(list: View, menu: PopupMenuEx, screen: Any?) {
        menu.show()
    }
}
