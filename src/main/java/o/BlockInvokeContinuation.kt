/*
 * Drives block.run as a step that may suspend. write(scope, completion) makes a copy through read
 * and calls write(Unit), which runs block.run with the copy as its continuation. If the block
 * suspends, the suspended marker is returned. The copy is later called again with the block's
 * result and finishes with Unit.
 */
package o

internal class BlockInvokeContinuation(
    private val block: ResetBlock,
    completion: aXL<Any?>?
) :
    aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return BlockInvokeContinuation(block, completion as aXL<Any?>)
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (this.read(scope, completion) as BlockInvokeContinuation).write(Unit)
    }

    override fun write(result: Any?): Any? {
        val coroutine_suspended: Any = aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Label 0 starts the call; label 1 resumes after it suspended.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            aWa.read(result)
        } else {
            aWa.read(result)
            // label is set before run so that a later resume takes the label 1 branch instead of
            // running the block twice.
            label = 1
            if (block.run(this) === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        return Unit
    }

}
