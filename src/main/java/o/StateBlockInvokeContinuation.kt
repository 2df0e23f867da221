/*
 * Hands block and an AcknowledgeState built from component.state() to
 * update.RemoteActionCompatParcelizer, and returns the suspended marker if that call suspends.
 * Each use starts with write(scope, completion), which makes a copy for completion via read and
 * calls write(Unit) on it; scope itself is not passed on.
 */
package o

internal class StateBlockInvokeContinuation(
    private val update: aYS<UpdateBlock, AcknowledgeState, aXL<in Unit>, Any?>,
    private val block: ResetBlock,
    private val component: ComponentState,
    completion: aXL<Any?>?
) : aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return StateBlockInvokeContinuation(update, block, component, completion as aXL<Any?>)
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (this.read(scope, completion) as StateBlockInvokeContinuation).write(Unit)
    }

    override fun write(result: Any?): Any {
        val coroutine_suspended: Any = aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Label 0 starts the update; label 1 resumes after it suspended.
        when (label) {
            0 -> {
                aWa.read(result)
                // component.state() is sampled once here at label 0, and a resume at label 1 does
                // not read it again.
                val state: AcknowledgeState = AcknowledgeState.create(component.state())
                label = 1
                // update gets this instance as its continuation, so a suspension later resumes
                // write with label 1.
                if (this.update.RemoteActionCompatParcelizer(block, state, this) === coroutine_suspended) {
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
