/*
 * Zero-argument lambda that invokes manager, discards its result and always returns true.
 */
package o

import kotlin.jvm.internal.Lambda

internal class TrueSupplier(
   internal val manager: Function0<*>
) : Lambda<Any?>(0), Function0<Any?> {

   override fun invoke(): Any? {
      return call()
   }

   fun call(): Boolean {
      manager.invoke()
      return true
   }
}
