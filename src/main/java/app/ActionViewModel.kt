package app

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The model of app/ActionFragment.kt (written for it): its handler takes the targets whose key
 * was pressed and hands them on as [handled].
 */
class ActionViewModel : ViewModel() {

    /** Handles a target. */
    fun interface Handler {
        fun handle(target: ActionTarget)
    }

    private val handledTarget = MutableLiveData<ActionTarget>()

    /** The last target handled. */
    val handled: LiveData<ActionTarget>
        get() = handledTarget

    private val handler = Handler { handledTarget.value = it }

    /** The handler of the targets. */
    fun handler(): Handler = handler
}
