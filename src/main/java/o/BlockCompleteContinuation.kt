/*
 * Wraps a single call to block.cancel() as a step that completes at once with Unit. Each start
 * goes through read, which makes a new instance for the given completion, and then calls
 * write(Unit) on that instance.
 */
package o

internal class BlockCompleteContinuation(
    private val block: ResetBlock,
    completion: aXL<Any?>?
) :
    aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    public override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return BlockCompleteContinuation(block, completion as aXL<Any?>)
    }

    public override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (read(scope, completion) as BlockCompleteContinuation).write(Unit)
    }

    override fun write(result: Any?): Any? {
        aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Only label 0 is valid, because the step never suspends and so never advances label.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        aWa.read(result)
        block.cancel()
        return Unit
    }

}
