package o

/**
 * Trailing part of the clear-selection item.
 */
internal class EmptyCheckHandler(
    private val items: setKeyline<Reflector?>
) : (getSystemGestureInsets, getPreferredLanguageCode, Int) -> Unit {

    override fun invoke(rowScope: getSystemGestureInsets, refresh: getPreferredLanguageCode, value: Int) {
        if ((value and 0x51) == 16 && refresh.addContentView()) {
            refresh.addMenuProvider()
            return
        }

        // The indicator is shown only when no device is selected.
        if (items.IconCompatParcelizer() == null) {
            getDisabledActionModeMenuItems.RemoteActionCompatParcelizer(refresh, 0)
        }
    }
}
