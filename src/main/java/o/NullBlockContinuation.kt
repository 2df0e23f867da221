/*
 * Resets the held ResetBlock in one step that returns Unit and never suspends. read gives a fresh
 * instance tied to the completion, and write(scope, completion) runs that instance with Unit.
 */
package o

internal class NullBlockContinuation(private val block: ResetBlock, completion: aXL<Any?>?) :
    aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return NullBlockContinuation(block, completion as aXL<Any?>)
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (this.read(scope, completion) as NullBlockContinuation).write(Unit)
    }

    override fun write(result: Any?): Any? {
        aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Any label other than 0 is refused, since this step has no resume point.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        aWa.read(result)
        block.reset()
        return Unit
    }
}
