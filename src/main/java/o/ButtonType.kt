package o

/**
 * Where an action was started from (a button, menu, intent or event).
 */
enum class ButtonType {
    API_EVENT,
    FILLED,
    INTENT,
    KEY_EVENT,
    MAIN_LEFT_FRAGMENT,
    MAIN_MENU,
    NOTIFICATION,
    QUICK_MAP_SWITCH,
    SETTINGS_SCREEN,
    WEB_SERVICES
}
