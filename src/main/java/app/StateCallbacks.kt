package app

/**
 * Callbacks that each receive a [StateOwner].
 */
interface StateCallbacks : StateObserver {

    /**
     * Each callback receives the StateOwner that the event concerns.
     */
    fun onAttach(item: StateOwner)

    fun onShow(item: StateOwner)

    fun onHide(item: StateOwner)

    fun onChange(item: StateOwner)

    fun onStart(item: StateOwner)

    fun onFinish(item: StateOwner)
}
