/*
 * Looks up the system AccessibilityManager once, at construction; the !! throws there if the
 * context returns no service.
 */
package o

import android.content.Context
import android.view.accessibility.AccessibilityManager

class AccessibilityHelper(context: Context) : AccessibilityAware {
    private val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE)!! as AccessibilityManager

    private companion object

}
