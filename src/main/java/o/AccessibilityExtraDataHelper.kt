/*
 * Sets the extra-data keys an accessibility node advertises, replacing its previous list.
 */
package o

import android.view.accessibility.AccessibilityNodeInfo

object AccessibilityExtraDataHelper {

    fun setAvailableExtraData(info: AccessibilityNodeInfo, list: List<String>) {
        info.availableExtraData = list
    }
}
