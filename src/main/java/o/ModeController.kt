package o

interface ModeController {

    /**
     * Check if in associated object is selected valid mode
     */
    fun checkMode(restart: ModeTarget, converter: ModeSelection): ModeError? {
        // Null means the selected mode is valid; otherwise the result is error 12501 naming the
        // mode and window.
        if (!restart.supportedModes().contains(converter.mode()))
            return ModeError(12501, "T: Mode "
                    + converter.mode() + " not supported for " + restart.windowName())
        return null
    }

    /**
     * Items to process for the given selection
     */
    fun pick(restart: ModeTarget, i: Int, converter: ModeSelection): Array<SelectedItem>

    /**
     * Check user selection
     */
    fun checkSelection(converter: ModeSelection): ModeError?

    companion object Factory {

        /**
         * Create new controller for proper instance
         * @param child kind of object
         * @return object controller
         */
        fun create(child: ModeKind): ModeController {
            // The when is exhaustive over ModeKind, so a new kind will not compile until it gets a
            // controller here.
            return when (child) {
                ModeKind.BASIC -> BasicModeController()
                ModeKind.OPTIMIZE -> OptimizeModeController()
                ModeKind.ROUND -> RoundModeController()
            }
        }
    }
}
