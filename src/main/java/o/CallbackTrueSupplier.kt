/*
 * Zero-argument callback that sends a value built from config through
 * MembersSetProfileErrorException.write to the function state returns, then returns true.
 */
package o

internal class CallbackTrueSupplier(
   internal val state: getStrokeColor,
   internal val config: MembersSuspendErrorException
) : aZr(0), aYG<Any?> {

   override fun read(): Any? {
      return call()
   }

   fun call(): Boolean {
      state.MediaMetadataCompat()
            .invoke(MembersSetProfileErrorException.write(config.RemoteActionCompatParcelizer()))
      return true
   }
}
