package app

/**
 * Pusher of one of a [SensorHandler]'s values: started again when the handler closes or
 * connects; the handler is ready once every active pusher is done.
 */
interface Pusher<T> {

    fun isActive(): Boolean

    fun isDone(): Boolean

    fun start()
}
