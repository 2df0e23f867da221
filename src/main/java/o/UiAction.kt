package o

/**
 * Place of the user interface an action (a function of the app) is started from, handed to the
 * action with its start.
 */
enum class UiAction {
    /** An item of the main (side) menu. */
    MAIN_MENU,
    /** The list of functions of the menu. */
    MENU_FUNCTIONS,
    /** The functions panel (the toolbar of the main screen). */
    FUNCTIONS_PANEL,
    /** A button inside a screen or dialog. */
    INNER_BUTTON,
    /** A settings screen. */
    SETTINGS_SCREEN,
    /** The data manager screen (points, tracks and their folders). */
    SCREEN_DATA_MANAGER,
    /** The GPS and compass screen. */
    SCREEN_GPS_COMPASS,
    /** The drawer menu of a GIS project. */
    GIS_PROJECT_DRAWER_MENU,
    /** GPS averaging (the stabilized GPS screen). */
    GPS_AVERAGING,
    /** The NTRIP client screen. */
    NTR_CLIENT,
    /** Started by the app itself, such as the recording started with the app. */
    AUTO_START,
    /** The quick map switch of the main screen. */
    QUICK_MAP_SWITCH,
    /** Opened again from a service's notification (CustomService.resumeTo). */
    SERVICE_RESUME_TO,
    /** Started from a place that is not told apart. */
    UNTRACKABLE
}
