/*
 * Keeps a list of active events of three kinds, each added by one event type and removed by its
 * matching end event, with the newest entry treated as current. onEvent updates that list and,
 * only when the newest entry changes, launches an animation of widthAnimator in the given scope.
 * The target is an inset read from keyline, or 0 when the list empties. apply reads the animated
 * value and, while it is above 0, scales totalAmountMicros by it and draws through
 * component11.write, clipping first in horizontal mode.
 */
package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AnimatedStateTracker(
    private val horizontal: Boolean,
    private val keyline: setKeyline<IBRouterService>
) {
    /**
     * Entries may repeat, since add does not check for them; remove drops only the first match.
     */
    private val items = mutableListOf<setInteractionEnabled>()
    /**
     * Starts at 0, so apply draws nothing until an animation raises the value.
     */
    private val widthAnimator = setOnQueryTextFocusChangeListener.IconCompatParcelizer(0f)
    private var current: setInteractionEnabled? = null

    fun onEvent(
        event: setInteractionEnabled,
        scope: CoroutineScope
    ) {
        when (event) {
            is setScene.CustomActionResultReceiver -> items.add(event)
            is setScene.write -> items.remove(event.read())
            is setDelayedApplicationOfInitialState.read -> items.add(event)
            is setDelayedApplicationOfInitialState.CustomActionResultReceiver -> items.remove(event.read())
            is setVerticalStyle.CustomActionResultReceiver -> items.add(event)
            is setVerticalStyle.write -> items.remove(event.`MediaBrowserCompat$CustomActionResultReceiver`())
            is setVerticalStyle.IconCompatParcelizer -> items.remove(event.IconCompatParcelizer())
            else -> return
        }

        val next = items.lastOrNull()
        // An unchanged newest entry launches no new animation, for example when an older entry is
        // removed.
        if (next == current) return

        if (next != null) {
            // The inset depends on the event just received, not on next. When a removal reveals an
            // older entry, the else branch animates toward 0.
            val inset = when (event) {
                is setScene.CustomActionResultReceiver -> keyline.IconCompatParcelizer().RemoteActionCompatParcelizer()
                is setDelayedApplicationOfInitialState.read -> keyline.IconCompatParcelizer().write()
                is setVerticalStyle.CustomActionResultReceiver -> keyline.IconCompatParcelizer().vertical()
                else -> 0f
            }
            val animator = addSource(next)
            scope.launch { widthAnimator.write(inset, animator) }
        } else {
            // With the list empty, the animator is picked from the entry that was current until
            // now.
            val animator = read(current)
            scope.launch { widthAnimator.write(0f, animator) }
        }
        current = next
    }

    fun apply(
        calculator: VoucherDetail,
        lineWidthDp: Float,
        totalAmountMicros: Long
    ) {
        // NaN stands for no given width, so the default size is used instead.
        val inset = if (lineWidthDp.isNaN()) {
            IBRouterService.Default.read(calculator, horizontal, calculator.defaultSize())
        } else {
            calculator.read(lineWidthDp)
        }
        val lineRatio = widthAnimator.MediaMetadataCompat()
        // At 0 nothing is drawn, and 0 is where every emptied list is animated to.
        if (lineRatio > 0f) {
            // For example, 1,000,000 micros at a ratio of 0.5 passes about 500,000 on.
            val remainingAmount = getRefundedLoCoinMicros.scaleMicros(totalAmountMicros, lineRatio)
            if (horizontal) {
                val lineWidth = UserProfileDto.read(calculator.defaultSize())
                val inFrontThickness = UserProfileDto.RemoteActionCompatParcelizer(calculator.defaultSize())
                val radius = getStartMillis.refreshRate.write()
                // state is saved before the draw and restored after it
                val purchase = calculator.IconCompatParcelizer()
                val previousSize = purchase.read()
                purchase.RemoteActionCompatParcelizer().IconCompatParcelizer()
                purchase.IconCompatParcelizer().write(0f, 0f, lineWidth, inFrontThickness, radius)
                component11.write(calculator, remainingAmount, inset)
                purchase.RemoteActionCompatParcelizer().`MediaBrowserCompat$CustomActionResultReceiver`()
                purchase.IconCompatParcelizer(previousSize)
                return
            }
            component11.write(calculator, remainingAmount, inset)
        }
    }
}
