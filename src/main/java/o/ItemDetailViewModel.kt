package o

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

/**
 * View model of the feature screen ([ItemDetailActivity]): it hands the screen the events sent
 * to it ([sendEvent]), such as a value for one of its attribute panels ([UiEvent.Data]).
 */
class ItemDetailViewModel : BaseViewModel() {

    /** The events sent to the screen, as the screen observes them. */
    fun events(): LiveData<Any> = events.asLiveData()
}
