package o

interface SingleGeneratedAdapterObserver {

    fun read(
        page: Int,
        targetPage: Int,
        delta: Float,
        size: Int,
        spacing: Int
    ): Int

    companion object {

        /**
         * Create a new instance for the given number of pages [n].
         */
        fun write(n: Int): SingleGeneratedAdapterObserver {
            // Zero pages is accepted. A negative count throws IllegalArgumentException with this
            // message.
            require(n >= 0) {
                "pages should be greater than or equal to 0. You have used $n."
            }

            return SavedStateHandleController(n)
        }
    }
}
