package o

/**
 * Helper methods that run suspending producers against a remembered value holder.
 */
internal object EffectHelpers {

    /**
     * Remembers a value holder initialised with [state] and launches [effect] once,
     * giving it a scope that writes into that holder.
     *
     * @param state initial value of the holder
     * @param effect a suspend function that produces values for the holder
     */
    fun <T> effect(
        state: T,
        effect: suspend ValueProducerScope<T>.() -> Unit,
        composer: ComposeContext,
        changed: Int
    ): ObservableValue<T> {
        // Group keys are fixed, so the remembered slot is found again on each call.
        composer.startGroup(10454275)
        composer.startGroup(-492369756)
        var remembered = composer.rememberedValue()
        // The empty marker means nothing is remembered yet. The holder is created once, so later
        // values of state are ignored.
        if (remembered === ComposeContext.empty) {
            remembered = mutableValueOf(state)
            composer.updateRememberedValue(remembered)
        }
        // The inner group is closed before launching, so the remembered holder sits in its own
        // group.
        composer.endGroup()
        val holder = remembered as MutableObservableValue<T>
        // Keyed on Unit, the effect is launched once and writes through the same holder.
        launchEffect(Unit, {
            effect(ValueProducerScopeImpl(holder, coroutineContext))
        }, composer, 70)
        composer.endGroup()
        // Callers get the holder only as a read-only value.
        return holder as ObservableValue<T>
    }

    /**
     * Remembers a value holder initialised with [state] and launches [effect],
     * relaunching it whenever [input] or [key2] changes.
     *
     * @param state initial value of the holder
     * @param input first key of the launched [effect]
     * @param key2 second key of the launched [effect]
     * @param effect a suspend function that produces values for the holder
     */
    fun <T> effectWithKeys(
        state: T,
        input: Any?,
        key2: Any?,
        effect: suspend ValueProducerScope<T>.() -> Unit,
        composer: ComposeContext,
        changed: Int
    ): ObservableValue<T> {
        composer.startGroup(-1703169085)
        composer.startGroup(-492369756)
        var remembered = composer.rememberedValue()
        if (remembered === ComposeContext.empty) {
            remembered = mutableValueOf(state)
            composer.updateRememberedValue(remembered)
        }
        composer.endGroup()
        val holder = remembered as MutableObservableValue<T>
        // A change of input or key2 relaunches the effect, but the holder keeps its last value
        // instead of resetting to state.
        launchEffectWithKeys(input, key2, {
            effect(ValueProducerScopeImpl(holder, coroutineContext))
        }, composer, 584)
        composer.endGroup()
        return holder as ObservableValue<T>
    }
}
