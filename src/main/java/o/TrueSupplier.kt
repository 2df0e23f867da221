package o

internal class TrueSupplier(
   internal val manager: Function
) : aZr(0), aYG<Any?> {

   override fun read(): Any? {
      return call()
   }

   /**
    * Always returns true after calling the manager; the result never depends on that call.
    */
   fun call(): Boolean {
      manager.`PlaybackStateCompat$CustomAction`()
      return true
   }
}
