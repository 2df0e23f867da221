package o

/** Shows an error ([ErrorResult]) as an item of a list: its message as the title. */
class ErrorFormatter private constructor(private val error: ErrorResult) {

    fun format(): SpinnerItem = SpinnerItem.create(error.message)

    companion object {

        @JvmStatic
        fun create(error: ErrorResult): ErrorFormatter = ErrorFormatter(error)
    }
}
