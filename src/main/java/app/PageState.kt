package app

/**
 * State of a file manager page, as the page sets it on the screen's page manager
 * (o.PageManager.setState).
 */
class PageState {

    /** What the page found: no alternative app, or its data readable as they are. */
    enum class Action { NO_ALT_APP, ALT_APP_ACCESSIBLE }
}
