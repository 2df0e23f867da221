/*
 * Passes block and the current state of component, wrapped by AcknowledgeState.create, to the
 * update function, suspending while update does. write(scope, completion) clones the instance
 * through read and enters write(Unit). The later resume lands at label 1 and returns Unit.
 */
package o

internal class StateBlockContinuation(
    private val update: aYS<UpdateBlock, AcknowledgeState, aXL<in Unit>, Any?>,
    private val block: ResetBlock,
    private val component: ComponentState,
    completion: aXL<Any?>?
) : aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    public override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return StateBlockContinuation(update, block, component, completion as aXL<Any?>)
    }

    public override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (read(scope, completion) as StateBlockContinuation).write(Unit)
    }

    public override fun write(result: Any?): Any {
        val coroutine_suspended: Any = aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Label 0 starts the update; label 1 resumes after it suspended.
        when (label) {
            0 -> {
                aWa.read(result)
                // The state is read from component when the step starts, not when update resumes.
                val state: AcknowledgeState = AcknowledgeState.create(component.state())
                // Setting label first keeps a resume from calling update a second time.
                label = 1
                if (update.RemoteActionCompatParcelizer(block, state, this) === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                aWa.read(result)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

}
