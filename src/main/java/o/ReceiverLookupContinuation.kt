/*
 * Resolves a ComponentState for the receiving ForecastEventMain by calling
 * ComponentLoader.loadComponent, suspending if that call does. read makes a new instance for
 * completion and stores the receiver value, and write(scope, completion) runs it with Unit. The
 * loader's result, or the resumed result after a suspension, is returned as is and may be null.
 */
package o

internal class ReceiverLookupContinuation(completion: aXL<Any?>?) :
    aYe(2, completion),
    aYM<ForecastEventMain, aXL<in ComponentState>, Any?> {
    private var receiver: Any? = null
    internal var label = 0

    public override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        val lookup = ReceiverLookupContinuation(completion as aXL<Any?>)
        // write reads the receiver from this field, so it has to be set before write runs.
        lookup.receiver = value
        return lookup
    }

    public override fun write(scope: ForecastEventMain, completion: aXL<in ComponentState>): Any? {
        return (read(scope, completion) as ReceiverLookupContinuation).write(Unit)
    }

    public override fun write(result: Any?): Any? {
        var outcome = result
        val coroutine_suspended: Any = aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        // Label 0 starts loading the component; label 1 resumes with the loaded one.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            aWa.read(result)
        } else {
            aWa.read(result)
            val main = receiver as ForecastEventMain?
            label = 1
            outcome = ComponentLoader.loadComponent(main, null, this, 1, null)
            if (outcome === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        // outcome is the loader's direct result at label 0, or the resumed result at label 1.
        return outcome
    }

}
