package o

import kotlin.reflect.KClass

/**
 * Names who uses the marked class: the class that calls it ([value]), the activity that opens it
 * ([activity]), the callback that receives its results ([callback]) or the settings store that its
 * options are written to ([settings]). Unused members are [Any].
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Caller(
    val value: KClass<*> = Any::class,
    val activity: KClass<*> = Any::class,
    val callback: KClass<*> = Any::class,
    val settings: KClass<*> = Any::class
)
