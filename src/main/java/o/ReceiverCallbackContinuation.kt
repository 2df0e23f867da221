/*
 * Loads a component for the receiving ForecastEventMain and reports its state, suspending while
 * ComponentLoader.loadComponent runs. read copies the captured callbacks, config and block into a
 * new instance, stores the receiver value, and write(Unit) then starts at label 0. If a component
 * comes back, it is started and onAcknowledge gets its state. Otherwise onFallback, if set, gets
 * the state of config.IconCompatParcelizer.
 */
package o

internal class ReceiverCallbackContinuation(
    private val scope: bth,
    private val onAcknowledge: aYE<AcknowledgeState, Unit>,
    private val onFallback: aYE<AcknowledgeState, Unit>?,
    private val config: aZC.MediaDescriptionCompat<ComponentState>,
    private val block: ResetBlock,
    completion: aXL<Any?>?
) : aYe(2, completion),
    aYM<ForecastEventMain, aXL<in Unit>, Any?> {
    internal var label = 0
    private var receiver: Any? = null

    override fun read(
        value: Any?,
        completion: aXL<*>
    ): aXL<Unit> {
        val callback = ReceiverCallbackContinuation(
            this.scope,
            onAcknowledge,
            onFallback,
            config,
            block,
            completion as aXL<Any?>
        )
        // The receiver must be set on the new instance, because write reads it to decide which
        // ForecastEventMain to load from.
        callback.receiver = value
        return callback
    }

    override fun write(scope: ForecastEventMain, completion: aXL<in Unit>): Any? {
        return (this.read(scope, completion) as ReceiverCallbackContinuation).write(Unit)
    }

    override fun write(result: Any?): Any? {
        var outcome = result
        val coroutine_suspended: Any = aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // wh stays null when there is no component and no onFallback, so write then returns null
        // instead of Unit.
        var wh: Unit? = null
        // Label 0 starts loading the component; label 1 resumes with the loaded one.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            aWa.read(result)
        } else {
            aWa.read(result)
            val main = this.receiver as ForecastEventMain?
            label = 1
            // If loadComponent suspends, the resumed call brings the component as result and
            // reaches the code below through the label 1 branch.
            outcome = ComponentLoader.loadComponent(main, null, this, 1, null)
            if (outcome === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        val component = outcome as ComponentState?
        if (component != null) {
            component.start()
            bsC.read(
                scope,
                null,
                null,
                NullCallbackContinuation(block, null),
                3,
                null
            )
            // onAcknowledge runs only after start() and after the cancelling step is handed to
            // bsC.read.
            onAcknowledge.invoke(AcknowledgeState.create(component.state()))
            wh = Unit
        } else {
            // Without a loaded component the fallback reports the previously held one.
            bsC.read(
                scope,
                null,
                null,
                NullBlockContinuation(block, null),
                3,
                null
            )
            val fallback = onFallback
            if (fallback != null) {
                fallback.invoke(AcknowledgeState.create(config.IconCompatParcelizer.state()))
                wh = Unit
            }
        }
        return wh
    }
}
