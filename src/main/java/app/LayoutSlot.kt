package app

/**
 * Slots of the screen layout.
 */
internal enum class LayoutSlot {
    /**
     * Constant order fixes each ordinal; reordering changes ordinal and compareTo results.
     */
    TopBar,

    MainContent,

    Snackbar,

    Fab,

    BottomBar
}
