/*
 * Clickable span that forwards a click to an accessibility node as an action, passing its stored
 * span id in a Bundle.
 */
package o;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int spanId;
    private final AccessibilityNodeInfoCompat handler;
    private final int action;

    public AccessibilityClickableSpan(int originalClickableSpanId, AccessibilityNodeInfoCompat handler,
            int action) {
        spanId = originalClickableSpanId;
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        Bundle args = new Bundle();
        // The clicked View is ignored; this one key in the Bundle is the action's only argument.
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID",
                spanId);
        handler.performAction(action, args);
    }
}
