/*
 * Cancels the held ResetBlock in one step that returns Unit without suspending.
 * ReceiverCallbackContinuation passes an instance to bsC.read when a component was loaded.
 */
package o

internal class NullCallbackContinuation(
    private val block: ResetBlock,
    completion: aXL<Any?>?
) :
    aYi(2, completion),
    aYM<bth, aXL<in Unit>, Any?> {
    internal var label = 0

    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return NullCallbackContinuation(block, completion as aXL<Any?>)
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (this.read(scope, completion) as NullCallbackContinuation).write(Unit)
    }

    override fun write(result: Any?): Any? {
        aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // label stays 0 for this class, so any other value throws.
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        aWa.read(result)
        block.cancel()
        return Unit
    }

}
