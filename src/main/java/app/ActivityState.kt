/*
 * Narrows the StateMap builder, factory and put return types to ActivityState, so building or
 * updating keeps StateLookup available.
 */
package app

interface ActivityState :
    StateMap<AsUserNetwork<Any>, StateHolder<out Any>>,
    StateLookup {
    interface Factory : StateMap.Builder<AsUserNetwork<Any>, StateHolder<out Any>> {
        override fun state(): ActivityState
    }
    override fun factory(): Factory
    override fun put(key: AsUserNetwork<Any>, value: StateHolder<out Any>): ActivityState
}
