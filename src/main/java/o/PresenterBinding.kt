package o

import kotlin.reflect.KClass

/**
 * Names the presenter class of an MVP view (fragment, dialog, activity); the view's
 * [PresenterHolder] creates it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class PresenterBinding(val presenter: KClass<out Presenter<*>>)
