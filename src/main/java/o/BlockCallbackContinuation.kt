/*
 * Runs one step that cancels the held ResetBlock, finishing with Unit without suspending.
 * write(scope, completion) builds a fresh copy bound to completion through read and drives it with
 * Unit; scope itself is never used.
 */
package o

internal class BlockCallbackContinuation(
    private val block: ResetBlock,
    completion: aXL<Any?>?
) :
    aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return BlockCallbackContinuation(block, completion as aXL<Any?>)
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (this.read(scope, completion) as BlockCallbackContinuation).write(Unit)
    }

    override fun write(result: Any?): Any? {
        aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // This class never raises label, so any nonzero value is refused here.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        aWa.read(result)
        block.cancel()
        return Unit
    }

}
