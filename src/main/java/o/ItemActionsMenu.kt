package o

/** The menu of actions of a row of a list of maps. */
class ItemActionsMenu {

    /** What the menu of a row offers; handed from the row to the host that shows the menu. */
    class Options
}
