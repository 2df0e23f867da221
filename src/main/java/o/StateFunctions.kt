/*
 * Exposes state helpers as top-level functions. Each one forwards its arguments unchanged to one
 * of MutableStates, ComputedStates, ProducedStates, FlowStates or StatePolicies and returns that
 * result as is. None of them adds logic, state or checks, so behaviour on empty, null or failing
 * input is whatever the target object does. Functions that take a composer and changed pass both
 * through untouched.
 */
package o

fun <T> rememberFor(policy: StatePolicy<T>, calculation: () -> T): ValueState<T> {
    return ComputedStates.rememberFor(policy, calculation)
}

fun <T> emptyResponse(): StateList<T> = MutableStates.emptyResponse()

fun <K,V> emptyIdMap(): StateMap<K,V> = MutableStates.emptyIdMap()

fun <T> launchEffect(initialValue: T, producer: suspend ValueProducerScope<T>.() -> Unit, composer: UiComposer, changed: Int): ValueState<T> {
    return ProducedStates.launchEffect(initialValue, producer, composer, changed)
}

fun <T> rememberValue(calculation: () -> T): ValueState<T> {
    return ComputedStates.rememberValue(calculation)
}

fun <T> emptyDisplayMode(): StatePolicy<T> = StatePolicies.emptyDisplayMode()

fun <T> displayModeOf(): StatePolicy<T> = StatePolicies.displayModeOf()

fun <T> updateSystemBars(value: T, policy: StatePolicy<T>?): MutableValueState<T>{
    return MutableStates.updateSystemBars(value, policy)
}

fun userUid(): FragmentLifecycleChangeInfo<StateObserver> {
    return ComputedStates.userUid()
}

fun <T> eventFlowOf(block: () -> T): EventFlow<T>{
    return FlowStates.eventFlowOf(block)
}

/**
 * Unlike launchEffect, this takes two keys, which are forwarded with the producer. How they are
 * used is decided by ProducedStates.produceValue.
 */
fun <T> produceValue(initialValue: T, key1: Any?, key2: Any?, producer: suspend ValueProducerScope<T>.() -> Unit, composer: UiComposer, changed: Int): ValueState<T> {
    return ProducedStates.produceValue(initialValue, key1, key2, producer, composer, changed)
}

/**
 * The spread operator passes the vararg array on as individual elements. With no arguments, an
 * empty array is forwarded.
 */
fun <T> responseOf(vararg elements: T): StateList<T> = MutableStates.responseOf(*elements)

fun <T> displayModeEmpty(): StatePolicy<T> = StatePolicies.displayModeEmpty()

fun <T> keylineOf(value: T, composer: UiComposer, changed: Int): ValueState<T> {
    return MutableStates.keylineOf(value, composer, changed)
}

/**
 * The defaults int is forwarded as a separate argument next to changed. The source here has type
 * bvN<T> rather than EventFlow.
 */
fun <T> collectState(flow: bvN<T>, context: CloseableSource, composer: UiComposer, changed: Int, defaults: Int): ValueState<T>{
    return FlowStates.collectState(flow, context, composer, changed, defaults)
}

/**
 * The bound T : R lets a flow of a subtype feed a state typed by the wider R, so initial may be a
 * value of R that is not of type T.
 */
fun <T : R, R> collectEvents(flow: EventFlow<out T>, initial: R, context: CloseableSource, composer: UiComposer, changed: Int, defaults: Int): ValueState<R>{
    return FlowStates.collectEvents(flow, initial, context, composer, changed, defaults)
}

// variant of updateSystemBars taking the mask of defaulted arguments and the default marker
fun updateSystemBarsDefault(value: Any?, policy: StatePolicy<*>?, mask: Int, marker: Any?): MutableValueState<*> {
    // Untyped counterpart of updateSystemBars: value and policy are star-typed, and mask and
    // marker go through to MutableStates exactly as given.
    return MutableStates.updateSystemBarsDefault(value, policy, mask, marker)
}
