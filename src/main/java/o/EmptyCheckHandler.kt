package o

import androidx.compose.runtime.Composer

/**
 * Trailing part of the clear-selection item.
 */
internal class EmptyCheckHandler(
    private val items: setKeyline<Reflector?>
) : (getSystemGestureInsets, Composer, Int) -> Unit {

    override fun invoke(rowScope: getSystemGestureInsets, refresh: Composer, value: Int) {
        if ((value and 0x51) == 16 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }

        // The indicator is shown only when no device is selected.
        if (items.IconCompatParcelizer() == null) {
            getDisabledActionModeMenuItems.RemoteActionCompatParcelizer(refresh, 0)
        }
    }
}
