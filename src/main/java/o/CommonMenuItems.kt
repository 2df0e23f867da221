package o

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dradenia.locus.core.gis.R

/**
 * Main menu actions of the common libraries, which [GisMenuItems] registers after the core ones:
 * the sensors manager 10706.
 */
object CommonMenuItems {

    /**
     * Hand each action with its ID to [addItem].
     */
    fun forEachItem(addItem: (Long, MainMenuItem) -> Unit) {
        // sensors manager (as app/SensorsManagerMenu.addManagerItem defines it)
        addItem(10706, MainMenuItem(
            "sensors_manager",
            R.string.sen_sensors_manager,
            R.string.sen_sensors_manager_desc,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    actionContext.startActivity(Intent(actionContext, DocumentProvider::class.java))
                }
            }).also {
            it.setIcon(R.drawable.ic_sensors_manager)
        })
    }
}
