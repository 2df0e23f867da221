package common

import o.Project

/**
 * Events of the bottom sheet of the main screen.
 */
object SheetEvents {

    /**
     * The part of the map covered by the sheet changed.
     *
     * @param margin covered height in px
     */
    class BottomMarginChanged(val margin: Int)

    /**
     * The sheet with a project changed its state.
     *
     * @param state new state of the sheet
     * @param project project shown in the sheet
     */
    class SheetStateEvent(private val state: SheetState, val project: Project) {

        /**
         * States of the sheet.
         */
        enum class SheetState {
            OPENED,
            CLOSED
        }

        /**
         * @return new state of the sheet
         */
        fun getState(): SheetState = state
    }
}
