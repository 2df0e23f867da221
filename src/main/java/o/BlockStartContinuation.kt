/*
 * Starts block.run under a resumable two-state step. A call to write(scope, completion) makes a
 * new instance bound to completion and enters write(Unit) at label 0. If run returns the suspended
 * marker, that marker is passed up, and the later resume arrives at label 1, which checks the
 * result and returns Unit.
 */
package o

internal class BlockStartContinuation(
    private val block: ResetBlock,
    completion: aXL<Any?>?
) :
    aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return BlockStartContinuation(block, completion as aXL<Any?>)
    }

    public override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (read(
            scope,
            completion
        ) as BlockStartContinuation).write(Unit)
    }

    public override fun write(result: Any?): Any? {
        val coroutine_suspended: Any = aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Label 0 starts the call; label 1 resumes after it suspended.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            aWa.read(result)
        } else {
            aWa.read(result)
            // Raising label before calling run means the resume after a suspension skips the run
            // call.
            label = 1
            if (block.run(this) === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        return Unit
    }

}
