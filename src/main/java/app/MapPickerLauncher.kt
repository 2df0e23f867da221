package app

import android.app.Activity
import android.content.Intent

/**
 * Opens the map picker: the maps manager (o.MapManagerActivity, started by class name), which reads
 * the sub-item filter "EXTRA_L_PICK_SUB_ITEM_FROM_TYPES" (MapsManager).
 */
object MapPickerLauncher {

    const val ACTIVITY = "o.MapManagerActivity"

    /**
     * Opens the picker over [caller]; [requestKey] is the sub-item value to pick from, negative for
     * none (then the extra is left out, as MapIntents.startPicker does).
     */
    fun launch(caller: Activity, requestKey: Long) {
        val intent = Intent().setClassName(caller, ACTIVITY)
        if (requestKey >= 0) {
            intent.putExtra("EXTRA_L_PICK_SUB_ITEM_FROM_TYPES", longArrayOf(requestKey))
        }
        caller.startActivity(intent)
    }
}
