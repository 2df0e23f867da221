package o

import app.SensorsManagerMenu

/**
 * Main menu actions of the common libraries, which [GisMenuItems] registers after the core ones:
 * the sensors manager 10706 ([SensorsManagerMenu]).
 */
object CommonMenuItems {

    /**
     * Hand each action with its ID to [addItem].
     */
    fun forEachItem(addItem: (Long, MainMenuItem) -> Unit) = SensorsManagerMenu.addManagerItem(addItem)
}
