package o

interface Windowed<out T> {

    val size: Int

    fun window(index: Int): Window<T>

    fun forEachWindow(
        startIndex: Int,
        endIndex: Int,
        callback: (Window<T>) -> Unit
    )

    class Window<out T>(

        /**
         * Index to start from
         */
        val startIndex: Int,

        /**
         * Number of items, starting from [startIndex]
         */
        val size: Int,

        /**
         * Value of the window
         */
        val value: T
    ) {
        // Windows are never empty: construction throws IllegalArgumentException for a negative
        // start or a size below one, such as 0.
        init {
            require(startIndex >= 0) {
                "startIndex should be >= 0, but was $startIndex"
            }
            require(size > 0) {
                "size should be >0, but was $size"
            }
        }
    }

}
