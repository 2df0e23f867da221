package o

/**
 * Screen from which an action was started.
 */
enum class ScreenType {
    SCREEN_MAIN,
    SCREEN_DATA_MANAGER,
    MAIN_MENU,
    DASHBOARD,
    INNER_BUTTON,
    QUICK_MAP_SWITCH,
    CLOSE_DIALOG
}
