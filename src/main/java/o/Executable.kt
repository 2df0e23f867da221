package o

/** Description of an executable container. */
interface Executable {
    /**
     * Run the executable's code.
     */
    fun run()

    /** Flag if class content is ready and [run] can be called. */
    val isReady: Boolean

    /** Interface for callbacks informing about finished execution.  */
    interface Callback {

        /**
         * @param success indicates if execution has completed successfully
         */
        fun onResult(success: Boolean)
    }
}
