/*
 * Extends MutableLiveData so getValue and the lambda observer substitute the constructor default
 * for null; the lambda observe can also drop the first delivery.
 */
package app

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

open class DefaultValueObserver<T : Any>(private val defaultValue: T): MutableLiveData<T>() {

    override fun getValue(): T = super.getValue() ?: defaultValue

    /****************************/

    /**
     * Easy observe of stream.
     */
    fun observe(owner: LifecycleOwner, ignoreFirst: Boolean = false, onChange: (T) -> Unit) {
        this.observe(owner, object : Observer<T?> {
            // Per-observer flag set once the first value has been dropped; each observe call gets
            // its own.
            private var skipFirst = false

            override fun onChanged(o: T?) {
                if (ignoreFirst && !skipFirst) {
                    skipFirst = true
                    return
                }

                onChange.invoke(o ?: defaultValue)
            }
        })
    }
}
