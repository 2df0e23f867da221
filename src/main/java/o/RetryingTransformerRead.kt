package o

/**
 * Stateless, so one shared INSTANCE can be passed wherever this callback is needed.
 */
internal class RetryingTransformerRead : (Any?) -> Unit {

   // Does nothing and returns the unit value.
   override fun invoke(o1: Any?): Unit {
      return Unit
   }

   companion object {
      @JvmField
      val INSTANCE = RetryingTransformerRead()
   }
}
