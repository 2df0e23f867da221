/*
 * Performs block.reset() as a single step that finishes with Unit without suspending. write(scope,
 * completion) first makes a new instance for completion through read and then runs it with Unit.
 */
package o

internal class BlockRunContinuation(
    private val block: ResetBlock,
    completion: aXL<Any?>?
) : aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    public override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return BlockRunContinuation(block, completion as aXL<Any?>)
    }

    public override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (read(scope, completion) as BlockRunContinuation).write(Unit)
    }

    public override fun write(result: Any?): Any? {
        aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Only an instance still at label 0 proceeds, and this step never changes label.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        aWa.read(result)
        block.reset()
        return Unit
    }

}
