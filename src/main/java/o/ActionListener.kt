package o

/**
 * Interface for action listener.
 */
interface ActionListener : ActionDownloadHgt {

    /**
     * Holder of delivered action.
     */
    companion object Holder {

        /**
         * Action to be triggered.
         */
        var action: ((ActionListener) -> Unit)? = null
            /**
             * Only code in this module can assign the action; everything else can only read it.
             */
            internal set
    }
}
