package o

sealed class ValueHolder<S> {
    /**
     * Starts as false until setChanging is called.
     */
    private val mIsChanging = MutableFlow(false)

    /** Marks whether the value is currently changing. */
    fun setChanging(changing: Boolean) {
        mIsChanging.value = changing
    }

    abstract fun first(): S

    abstract fun second(): S
}
