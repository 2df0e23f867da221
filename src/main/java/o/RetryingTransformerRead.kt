package o

/**
 * Stateless, so one shared INSTANCE can be passed wherever this callback is needed.
 */
internal class RetryingTransformerRead : aZr(1), aYE<Any?, aWh> {

   // Does nothing and returns the unit value.
   override fun invoke(o1: Any?): aWh {
      return aWh.IconCompatParcelizer
   }

   companion object {
      @JvmField
      val INSTANCE = RetryingTransformerRead()
   }
}
