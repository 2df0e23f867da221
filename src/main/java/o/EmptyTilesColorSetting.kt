package o

/**
 * Class for setting up empty tiles color.
 */
class EmptyTilesColorSetting internal constructor(titleResId: Int, adviceResId: Int, key: String, defValue: Int) : ColorSetting(titleResId, adviceResId, key, defValue) {

    override fun onSettingChanged() {
        // The cast throws ClassCastException when the current context is not a MainScreen.
        ScreenRefresher.refresh(AppContext.getCurrent() as MainScreen, 4)
    }
}
