package app

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * A value of a view model that its screen observes while the screen is started (a [MutableLiveData]
 * that always holds a value).
 */
class LiveValue<T>(value: T) : MutableLiveData<T>(value) {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(): T = super.getValue() as T

    /** The value now (as [getValue]). */
    fun current(): T = getValue()

    /** Sets [value] on the main thread (as [setValue]). */
    fun set(value: T) = setValue(value)

    /**
     * Calls [observer] with each new value while [owner] is started; with [withCurrent] false the
     * value held when observing starts is not handed to it, only later ones.
     */
    fun observe(owner: LifecycleOwner, withCurrent: Boolean, observer: (T) -> Unit) {
        var skip = !withCurrent
        observe(owner) {
            if (skip) {
                skip = false
            } else {
                observer(it)
            }
        }
    }
}
