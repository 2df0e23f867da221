/*
 * Static helpers that set and read an accessibility event's content change types. Both public
 * methods delegate through the nested Impl class, which calls the AccessibilityEvent methods of
 * the same name directly.
 */
package o;

import android.view.accessibility.AccessibilityEvent;

public final class AccessibilityEventCompat {

    public static void setContentChangeTypes(AccessibilityEvent event, int changeTypes) {
        AccessibilityEventCompat.Impl.setContentChangeTypes(event, changeTypes);
    }

    public static int getContentChangeTypes(AccessibilityEvent event) {
        return AccessibilityEventCompat.Impl.getContentChangeTypes(event);
    }
    static class Impl {

        static void setContentChangeTypes(AccessibilityEvent event, int changeTypes) {
            event.setContentChangeTypes(changeTypes);
        }

        static int getContentChangeTypes(AccessibilityEvent event) {
            return event.getContentChangeTypes();
        }
    }
}
