package o

/**
 * Helpers of the MVP views.
 */
object PresenterUtils {

    /**
     * Presenter class that the view class [viewClass] (or one of its superclasses) names by
     * [PresenterBinding].
     */
    @JvmStatic
    fun <P : Any> getPresenterClass(viewClass: Class<*>): Class<P> {
        var cls: Class<*>? = viewClass
        while (cls != null) {
            cls.getAnnotation(PresenterBinding::class.java)?.let {
                @Suppress("UNCHECKED_CAST")
                return it.presenter.java as Class<P>
            }
            cls = cls.superclass
        }
        throw IllegalStateException("No @PresenterBinding on $viewClass")
    }
}
