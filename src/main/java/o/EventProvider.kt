package o

interface EventProvider {

    /**
     * Callers receive interaction-enabled events through the returned callback.
     */
    fun eventFlow(): BaseCallback2<InteractionEnabled>
}
